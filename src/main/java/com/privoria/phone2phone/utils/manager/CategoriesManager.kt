/*
 * Maps backup SDK category types to the string labels used by the app, taking either the enum
 * itself or its toString text. Both functions check the same nine categories in the same order and
 * return an empty string for any other input.
 */
package com.privoria.phone2phone.utils.manager

import com.privoria.sdk.backuprestore.CategoryType

object CategoriesManager {

    fun convertSDKTypeToStringType(catType: CategoryType) : String {
        return when (catType) {
            CategoryType.CONTACT -> "CONTACT"
            CategoryType.CALENDARS -> "CALENDARS"
            CategoryType.SMS -> "SMS"
            CategoryType.MMS -> "MMS"
            CategoryType.CALL -> "CALL"
            CategoryType.VIDEOS -> "VIDEOS"
            // Two labels differ from the enum names: IMAGES becomes PHOTOS and ELEMNTS_MMS becomes
            // ELEMENTS_MMS.
            CategoryType.IMAGES -> "PHOTOS"
            CategoryType.MUSICS -> "MUSICS"
            CategoryType.ELEMNTS_MMS -> "ELEMENTS_MMS"
            else -> ""
        }
    }

    /**
     * Compares the text with each constant's toString(), so case and spacing must match exactly;
     * for example, an input of "IMAGES" gives "PHOTOS" only if IMAGES.toString() is exactly
     * "IMAGES".
     */
    fun convertSDKStringTypeToStringType(catTypeString: String) : String {
        return when {
            catTypeString == CategoryType.CONTACT.toString() -> "CONTACT"
            catTypeString == CategoryType.CALENDARS.toString() -> "CALENDARS"
            catTypeString == CategoryType.SMS.toString() -> "SMS"
            catTypeString == CategoryType.MMS.toString() -> "MMS"
            catTypeString == CategoryType.CALL.toString() -> "CALL"
            catTypeString == CategoryType.VIDEOS.toString() -> "VIDEOS"
            catTypeString == CategoryType.IMAGES.toString() -> "PHOTOS"
            catTypeString == CategoryType.MUSICS.toString() -> "MUSICS"
            catTypeString == CategoryType.ELEMNTS_MMS.toString() -> "ELEMENTS_MMS"
            else -> ""
        }
    }

}
