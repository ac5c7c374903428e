package com.privoria.phone2phone.customelements.views.recyclerCategory

import android.content.Context
import com.privoria.phone2phone.model.AppCategory
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.manager.CategoriesManager

/**
 * Looks up a plurals resource named after the category type and picks the form for nbToRestore.
 */
fun AppCategory.getInternationalizeNameWithNumber(context: Context, nbToRestore: Int): String {
    return try {
        context.resources.getQuantityString(context.resources.getIdentifier(CategoriesManager.convertSDKTypeToStringType(this.categoryType), "plurals", context.packageName), nbToRestore)
    } catch (e: Exception) {
        e.message?.apply {
            LogUtils().d(this)
        }
        categoryType.toString()
    }
}
