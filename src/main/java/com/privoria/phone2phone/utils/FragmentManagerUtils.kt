package com.privoria.phone2phone.utils

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.privoria.phone2phone.R
import com.privoria.phone2phone.fragments.MainFragment

object FragmentManagerUtils {
    /**
     * Replace the current fragment and add it to the stack of fragments which has been used before
     */
    fun replaceFragment(fragment: Fragment, activity: AppCompatActivity) {
        val ft = activity.supportFragmentManager.beginTransaction()
        // The class name serves as the tag and the back stack entry name, which
        // getPreviousFragment depends on to find fragments again.
        ft.replace(R.id.content_main, fragment, fragment.javaClass.name)
        ft.addToBackStack(fragment.javaClass.name)
        // The commit is allowed after state is saved, so the change can be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss()
        LogUtils().i("replace fragment to " + fragment.javaClass.name)
    }

    /**
     * Replace the current fragment and add it to the stack of fragments which has been used before,
     * and add some attributes (bundle for access to these attributes in the fragment)
     */
    fun replaceFragmentWithParameters(fragment: Fragment, activity: AppCompatActivity, parameters: Map<String, String>) {
        val bundle = Bundle()
        parameters.entries.forEach { entry ->
            bundle.putString(entry.key, entry.value)
        }
        // Arguments are set before the transaction because fragments read them once attached.
        fragment.arguments = bundle
        replaceFragment(fragment, activity)
    }

    /**
     * Returns to top of stack like a return to the previous view of the user
     */
    fun popBackStack(activity: AppCompatActivity) {
        activity.supportFragmentManager.popBackStack()
    }

    /**
     * Returns the fragment which was used before the current
     */
    fun getPreviousFragment(activity: AppCompatActivity): Fragment? {
        // A previous fragment exists only with at least two entries; the second-to-last entry name
        // is used as the lookup tag.
        if (activity.supportFragmentManager.backStackEntryCount - 1 > 0) {
            val currentFragment = activity.supportFragmentManager.getBackStackEntryAt(activity.supportFragmentManager.backStackEntryCount - 2).name
            return activity.supportFragmentManager.findFragmentByTag(currentFragment)
        }
        return null
    }

    fun backToDefaultMainFragment(activity: AppCompatActivity) {
        // Fragment transactions must run on the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread {
            // Clears the stack first so MainFragment ends up as its only entry.
            deleteFragmentStack(activity)
            replaceFragment(MainFragment(), activity)
        }
    }

    private fun deleteFragmentStack(activity: FragmentActivity) {
        val fm = activity.supportFragmentManager
        // A null name with INCLUSIVE pops every entry right away, not on a later pass.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
