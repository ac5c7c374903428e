/*
 * Holds the record of one category within an act, with Gson names on the exposed fields and acteId
 * marked with the app's Exclude annotation. AppCategory.toDaoCategory builds it, and fromDao
 * rebuilds an AppCategory from it, deriving the failed count as nbToRestore minus nbRestored.
 * Equality and hashing use only id.
 */
package com.privoria.phone2phone.model

import com.privoria.phone2phone.utils.gson.Exclude
import com.privoria.sdk.backuprestore.CategoryType
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Categorie(
    var id: Long? = null
) {
    @Expose
    @SerializedName("categorie_type")
    var type: String? = null

    @Expose
    @SerializedName("selection")
    var isSelected: Boolean = false

    @Expose
    @SerializedName("nb_a_restaure")
    var nbToRestore: Int = 0

    @Expose
    @SerializedName("nb_non_compatible")
    var nbUnexportedElements: Int = 0

    @Expose
    @SerializedName("nb_restaure")
    var nbRestored: Int = 0

    @Expose
    @SerializedName("resultat")
    var result: Boolean? = null

    @Expose
    @SerializedName("taille")
    var size: Double = 0.0

    @Expose
    @SerializedName("date_dernier_transfert")
    var lastTransferDate: String? = null

    @Exclude
    var acteId: Long? = 0

    @Expose
    @SerializedName("filtre_selectionne")
    var filtre: String = ""

    override fun toString(): String {
        return "Categorie{" +
                "type=" + type +
                ", isSelected=" + isSelected +
                ", nbToRestore=" + nbToRestore +
                '}'
    }

    /**
     * type must match a CategoryType name exactly or valueOf throws; a null type leaves the
     * AppCategory's default type.
     */
    fun fromDao(): AppCategory {
        val appCategory = AppCategory()
        this.type?.let {
            appCategory.categoryType = CategoryType.valueOf(it)
        }
        appCategory.selection = isSelected
        appCategory.count = nbToRestore
        // e.g. 10 to restore and 7 restored gives 3 failed and 7 performed, so getResult on the
        // rebuilt category is false.
        appCategory.nbElementFailed = nbToRestore - nbRestored
        appCategory.nbElementPerformed = nbRestored
        // Any fractional part of the size is dropped.
        appCategory.size = size.toLong()
        appCategory.lastTransferDate = lastTransferDate
        appCategory.nbUnexportableElements = nbUnexportedElements
        return appCategory
    }

    override fun equals(other: Any?): Boolean {
        // Two records whose ids are both null compare equal.
        return if (this === other) true else other is Categorie && id == other.id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
