/*
 * Converts an AppCategory into a flat record with Windows Phone field names and converts it back.
 * The constructor copies the values and turns the CategoryType into an upper-case string.
 * toAppCategory reverses this through the string-to-type getter. Five category types map both
 * ways, and every other type is lost on the round trip.
 */
package com.privoria.phone2phone.model

import com.privoria.sdk.backuprestore.CategoryType

/**
 * A way to describe a {@link AppCategory} for WindowsPhone
 */
class WindowsCategory {
    var selection = false
    var categorie_type: String? = null
    var lastTransferDate: String? = null
    var taille: Long = 0
    var nb_a_restaure = 0
    var nb_restaure = 0
    var nb_transfere = 0
    var temps_restauration = 0.0
    var resultat = false
    var temps_transfert = 0.0

    /**
     * Constructor
     *
     * @param category The category to translate
     */
    constructor(category: AppCategory) {
        this.selection = category.selection
        val categoryType = category.categoryType
        this.categorie_type = getTypeForWindowsPhone(categoryType)
        this.lastTransferDate = category.lastTransferDate
        this.taille = category.size
        this.nb_a_restaure = category.count
        this.nb_restaure = category.nbElementPerformed
        // Media categories report how many items were downloaded, and the rest report their full
        // count.
        this.nb_transfere = if (category.isMediaCategory()) category.nbMediaDownloaded else category.count
        // resultat is not carried back by toAppCategory.
        this.resultat = category.getResult()
        this.temps_transfert = category.estimatedTimeForTransfer
        this.temps_restauration = category.estimatedDuration
    }


    fun toAppCategory() : AppCategory {
        val appCategory = AppCategory()
        appCategory.selection = this.selection
        // The category type is set before the media check, so isMediaCategory sees the converted
        // type.
        appCategory.categoryType = this.brCategoryTypeFromWindowsPhone
        appCategory.lastTransferDate = this.lastTransferDate
        appCategory.size = this.taille
        appCategory.count = this.nb_a_restaure
        appCategory.nbElementPerformed = this.nb_restaure
        // Only media categories get nbMediaDownloaded back, matching the choice the constructor
        // made.
        if (appCategory.isMediaCategory()) {
            appCategory.nbMediaDownloaded = this.nb_transfere
        }
        appCategory.estimatedTimeForTransfer = temps_transfert
        appCategory.estimatedDuration = temps_restauration
        return appCategory
    }

    /**
     * A null or unknown string gives NO_TYPE, for example "PHOTO" gives NO_TYPE, while "PHOTOS"
     * gives IMAGES.
     */
    private val brCategoryTypeFromWindowsPhone: CategoryType
        private get() {
            var categoryType = CategoryType.NO_TYPE
            if (categorie_type != null) {
                when (categorie_type) {
                    "PHOTOS" -> categoryType = CategoryType.IMAGES
                    "VIDEOS" -> categoryType = CategoryType.VIDEOS
                    "SMS" -> categoryType = CategoryType.SMS
                    "CONTACTS" -> categoryType = CategoryType.CONTACT
                    "MUSICS" -> categoryType = CategoryType.MUSICS
                }
            }
            return categoryType
        }

    /**
     * Any type outside the five gives "", which converts back to NO_TYPE.
     */
    private fun getTypeForWindowsPhone(categoryType: CategoryType): String {
        var typeString = ""
        when (categoryType) {
            CategoryType.CONTACT -> typeString = "CONTACTS"
            CategoryType.SMS -> typeString = "SMS"
            CategoryType.IMAGES -> typeString = "PHOTOS"
            CategoryType.VIDEOS -> typeString = "VIDEOS"
            CategoryType.MUSICS -> typeString = "MUSICS"
            else -> {}
        }
        return typeString
    }
}
