/*
 * Wraps the DAOs of ActeTransferDatabase so callers pass only a Context plus a transfer or a key.
 * Writes store the ActeTransfer row first, then its Categorie rows keyed by the acte id. Reads
 * fetch acte rows, then attach each acte's categories with a second query per acte. Every method
 * catches any Exception and logs it through LogUtils, then falls through to its default result, so
 * no failure reaches the caller.
 */
package com.privoria.phone2phone.model.dbhelpers

import android.content.Context

import com.privoria.phone2phone.model.ActeTransfer
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.LogUtils

object ActeTransferDAOHelper {
    /**
     * Returns the new acte row id, or null if the database or DAO is unavailable or any step
     * threw. Categories are inserted only once an id exists, and each is mapped with that id
     * through toDaoCategory(id, true).
     */
    fun insert(context: Context, transferTransaction: TransferTransaction): Long? {
        try {
            val db = ActeTransferDatabase.getInstance(context)
            val id = db?.acteTransferDao()?.insert(transferTransaction.toDAO())
            // If the category insert throws after the acte insert succeeded, the acte row stays
            // written but the catch path returns null.
            if(id != null && db != null) {
                db.categoryDao().insertCategories(transferTransaction.categories.map { it.toDaoCategory(id, true)}.toMutableList())
            }
            return id
        } catch (e: Exception) {
            LogUtils().e(e)
        }
        return null
    }

    /**
     * Updates the acte row first. Only when daoActeId is set are the categories updated, each one
     * twice: a targeted update by type and acte id, then a full-row update of the mapped entities.
     */
    fun update(context: Context, transferTransaction: TransferTransaction) {
        try {
            val db = ActeTransferDatabase.getInstance(context)
            db?.acteTransferDao()?.update(transferTransaction.toDAO())
            val daoId = transferTransaction.daoActeId
            if(daoId != null) {
                val acteId: Long = daoId
                transferTransaction.categories.forEach {
                    // The restored count is count minus nbElementFailed, so 10 items with 3 failed
                    // store 7. The error column receives nbUnexportableElements.
                    db?.categoryDao()?.updateCategory(it.categoryType.toString(), acteId, it.count - it.nbElementFailed, it.getResult(), it.nbUnexportableElements)
                }
                db?.categoryDao()?.updateCategories(transferTransaction.categories.map { it.toDaoCategory(acteId)}.toMutableList())
            }
        } catch (e: Exception) {
            LogUtils().e(e)
        }
    }

    fun updateWebserviceState(context: Context, webserviceState: String, id: Long) {
        try {
            val db = ActeTransferDatabase.getInstance(context)
            db?.acteTransferDao()?.updateWebserviceState(webserviceState, id)
        } catch (e: Exception) {
            LogUtils().e(e)
        }
    }

    fun updateWebserviceToken(context: Context, token: String, id: Long) {
        try {
            val db = ActeTransferDatabase.getInstance(context)
            db?.acteTransferDao()?.updateWebserviceToken(token, id)
        } catch (e: Exception) {
            LogUtils().e(e)
        }
    }

    /**
     * Reads in two steps: the acte by unique id, then its categories by the acte's id. If the
     * category step throws, the acte is still returned, without categories attached.
     */
    fun getActeByUniqueId(context: Context, uniqueID: String): ActeTransfer? {
        var acte: ActeTransfer? = null
        try {
            val db = ActeTransferDatabase.getInstance(context)
            acte = db?.acteTransferDao()?.getActeByUniqueSourceId(uniqueID)
            if(acte != null) {
                val categories = db?.categoryDao()?.getCategoriesByActeId(acte.id!!)
                if(categories != null) {
                    acte.categories = categories.toMutableList()
                }
            }
        } catch (e: Exception) {
            LogUtils().e(e)
        }
        return acte
    }

    /**
     * Follows the same two-step read as getActeByUniqueId, keyed by primary id instead.
     */
    fun getActeById(context: Context, id: Long): ActeTransfer? {
        var acte: ActeTransfer? = null
        try {
            val db = ActeTransferDatabase.getInstance(context)
            acte = db?.acteTransferDao()?.getActeById(id)
            if(acte != null) {
                val categories = db?.categoryDao()?.getCategoriesByActeId(acte.id!!)
                if(categories != null) {
                    acte.categories = categories.toMutableList()
                }
            }
        } catch (e: Exception) {
            LogUtils().e(e)
        }
        return acte
    }

    /**
     * Runs one category query per acte in the list. An exception partway through still returns the
     * list, but later actes keep whatever categories they had before.
     */
    fun getAllActeByWebserviceState(context: Context, state: String): List<ActeTransfer>? {
        var actes: List<ActeTransfer>? = null
        try {
            val db = ActeTransferDatabase.getInstance(context)
            actes = db?.acteTransferDao()?.getActesByState(state)
            actes?.forEach {
                val categories = db?.categoryDao()?.getCategoriesByActeId(it.id!!)
                if(categories != null) {
                    it.categories = categories.toMutableList()
                }
            }
        } catch (e: Exception) {
            LogUtils().e(e)
        }
        return actes
    }
}
