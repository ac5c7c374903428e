/*
 * Declares the Room queries for the ActeTransfer table. Every read selects the same six named
 * columns, filtered by primary id, by uniqueId or by webserviceState. Writes are a full-row
 * update, an insert that replaces on conflict, and two single-column updates keyed by id.
 */
package com.privoria.phone2phone.model.dbhelpers

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.privoria.phone2phone.model.ActeTransfer

@Dao
interface ActeTransferDAO{
    @Query("SELECT id, uniqueId, webserviceToken, webserviceState, encrypted, acteAuthor FROM ActeTransfer")
    fun getActes(): List<ActeTransfer>

    /**
     * A nullable return type lets Room return null when no row matches, rather than throwing.
     */
    @Query("SELECT id, uniqueId, webserviceToken, webserviceState, encrypted, acteAuthor FROM ActeTransfer WHERE id = (:id)")
    fun getActeById(id:Long): ActeTransfer?

    @Query("SELECT id, uniqueId, webserviceToken, webserviceState, encrypted, acteAuthor FROM ActeTransfer WHERE uniqueId = (:uniqueId)")
    fun getActeByUniqueSourceId(uniqueId:String): ActeTransfer?

    @Query("SELECT id, uniqueId, webserviceToken, webserviceState, encrypted, acteAuthor FROM ActeTransfer WHERE webserviceState = (:state)")
    fun getActesByState(state: String): List<ActeTransfer>

    @Update
    fun update(acteTransfer:ActeTransfer)

    /**
     * On a key clash, REPLACE removes the existing row and inserts this one. The returned Long is
     * the row id that is then used to link categories.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(acteTransfer:ActeTransfer):Long

    /**
     * If no row has this id, nothing changes and no error is raised.
     */
    @Query("UPDATE ActeTransfer SET webserviceState = :webserviceState WHERE id=:id")
    fun updateWebserviceState(webserviceState: String, id: Long)

    @Query("UPDATE ActeTransfer SET webserviceToken = :token WHERE id=:id")
    fun updateWebserviceToken(token: String, id: Long)
}
