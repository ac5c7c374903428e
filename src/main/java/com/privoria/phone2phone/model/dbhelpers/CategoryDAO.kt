/*
 * Declares Room access to Categorie rows, each linked to an acte through actetransferId. It offers
 * a read by acte, bulk insert, bulk update, and a targeted update matched by category type and
 * acte id.
 */
package com.privoria.phone2phone.model.dbhelpers

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.privoria.phone2phone.model.Categorie

@Dao
interface CategoryDAO {
    @Query("SELECT id, actetransferId, categortype, count, countRestored, filter, importable, result, error FROM Categorie WHERE actetransferId = :acteId")
    fun getCategoriesByActeId(acteId: Long): List<Categorie>?

    @Insert
    fun insertCategories(categories: MutableList<Categorie>): List<Long>?

    @Update
    fun updateCategories(categories: MutableList<Categorie>)

    /**
     * Every row with this type under this acte gets the same values. If no row matches, nothing
     * changes.
     */
    @Query("UPDATE Categorie SET countRestored = :nbRestored, result = :result, error = :nbUnexportedElements WHERE categortype = :catType AND actetransferId = :acteId")
    fun updateCategory(catType: String, acteId: Long, nbRestored: Int, result: Boolean, nbUnexportedElements: Int)
}
