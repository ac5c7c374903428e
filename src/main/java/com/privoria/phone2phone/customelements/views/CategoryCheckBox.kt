package com.privoria.phone2phone.customelements.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * Check box of the categories table: the selection of a category or of all of them.
 */
class CategoryCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs)
