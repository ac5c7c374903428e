/*
 * Holds one transfer record for Gson. Fields marked @Expose are mapped to JSON keys, renamed
 * through @SerializedName where the names differ, and the @Exclude fields id and webserviceState
 * stay local. fromDao copies part of the record into a new TransferTransaction: dates, cancel
 * flag, identities, local id, state, categories, token, access id, udid and any error. The
 * no-argument constructor leaves id null.
 */
package com.privoria.phone2phone.model

import com.privoria.phone2phone.model.transactions.TransactionError
import com.privoria.phone2phone.model.transactions.TransferTransaction
import com.privoria.phone2phone.utils.gson.Exclude
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ActeTransfer(
    @Exclude var id: Long?
) {
    @Expose
    var token: String? = null

    @Expose
    var errorCode: Int? = null

    @Expose
    var errorMessage: String? = null

    @Exclude
    var webserviceState: String = ""

    @Expose
    @SerializedName("acces")
    var idAcces: String? = null

    @Expose
    @SerializedName("emetteur")
    var emitter: Identity? = null

    @Expose
    @SerializedName("receveur")
    var receiver: Identity? = null

    @Expose
    var annulation: Boolean? = null

    @Expose
    @SerializedName("resultat")
    var result: Boolean? = null

    @Expose
    @SerializedName("date_debut")
    var dateDebut: String? = null

    @Expose
    @SerializedName("date_fin")
    var dateFin: String? = null

    @Expose
    @SerializedName("date_dernier_transfer")
    var lastTransferDate: String? = null

    @Expose
    @SerializedName("temps_estime")
    var estimeTime: Double = 0.0

    @Expose
    @SerializedName("nom_log")
    var udid: String? = null

    @Expose
    @SerializedName("categories")
    var categories: List<Categorie> = arrayListOf()

    constructor(): this(null)

    /**
     * Builds a new TransferTransaction on each call and leaves this object unchanged.
     */
    fun fromDao(): TransferTransaction {
        val transaction = TransferTransaction()
        transaction.startDate = dateDebut
        transaction.endDate = dateFin
        // A missing cancel flag is treated as not cancelled.
        transaction.isCanceled = annulation ?: false
        transaction.sourceIdentity = emitter
        transaction.targetIdentity = receiver
        transaction.daoActeId = id
        transaction.webserviceState = webserviceState
        // Each category is converted through its own fromDao, so an empty list yields an empty
        // mutable list.
        transaction.categories = categories.map { it.fromDao() }.toMutableList()
        transaction.token = token
        transaction.idAccess = idAcces
        transaction.udid = udid
        // The error is set only when errorMessage is present. Its text must match an ErrorCode
        // constant name exactly, since valueOf throws IllegalArgumentException for any other
        // string.
        errorMessage?.let {
            transaction.error = TransactionError(TransactionError.ErrorCode.valueOf(it))
        }

        return transaction
    }
}
