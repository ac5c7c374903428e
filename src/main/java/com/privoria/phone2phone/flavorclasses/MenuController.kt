/*
 * Adapts the shared drawer menu to this flavor: it picks the toolbar icon and click behaviour for
 * each fragment shown and handles taps on drawer items. A main fragment gets the menu icon with an
 * unlocked drawer, while any other fragment gets a back arrow that pops the back stack. Each item
 * tap is logged, routed to a page or popup, and followed by closing the drawer.
 */
package com.privoria.phone2phone.flavorclasses

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import com.privoria.phone2phone.R
import com.privoria.phone2phone.fragments.MainFragmentParent
import com.privoria.phone2phone.fragments.MyFragment
import com.privoria.phone2phone.fragments.WebViewFragment
import com.privoria.phone2phone.utils.DialogUtils
import com.privoria.phone2phone.utils.FragmentManagerUtils
import com.privoria.phone2phone.utils.NetworkUtils
import com.privoria.phone2phone.utils.TagHelper

class MenuController(activity: AppCompatActivity) : MenuManager(activity) {

	override fun init() {
		// Must run first, because it creates the toolbar, drawer and toggle that the icon methods
		// below use, and those fields are lateinit.
		super.init()
		putDefaultDrawerIcon()
		setDefaultBehaviour()
	}

	override fun putDefaultDrawerIcon() {
		changeDrawerIcon(R.drawable.ic_menu)
		super.putDefaultDrawerIcon()
	}

	override fun putBackDrawerIcon() {
		changeDrawerIcon(R.drawable.ic_back)
		super.putBackDrawerIcon()
	}

	/** Gestion du menu en fonction du fragment */
	override fun manageIcon(fragment: MyFragment) {
		if (fragment is MainFragmentParent) {
			putDefaultDrawerIcon()
			setDefaultBehaviour()
		} else {
			putBackDrawerIcon()
		}

		// title
		if (activity.supportActionBar != null)
			activity.supportActionBar!!.setTitle(fragment.fragmentName)
	}

	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		val id = item.getItemId()
		// Posted so the uncheck runs after the view has marked the selection, which leaves no item
		// highlighted.
		navigationView.post {
			item.setChecked(false)
		}
		// log
		TagHelper.addingLogEvent(TagHelper.ItemID.MENU, item.getTitle().toString())
		if (id == R.id.nav_about) {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				// If no terms URL is configured, nothing opens and only the drawer closes.
				FlavorConstants.GENERAL.CGU_URL?.let {
					FragmentManagerUtils.replaceFragment(WebViewFragment.newInstance(it,
							activity.getString(R.string.menu_item_about)), activity)
				}
			} else {
				// When offline, the page is built from the cgu string resource instead of the
				// remote URL.
				FragmentManagerUtils.replaceFragment(WebViewFragment.newInstance(activity.getString(R.string.cgu),
						activity.getString(R.string.menu_item_about), "UTF-8", false),
						activity)
			}
		} else if (id == R.id.nav_help) {
			DialogUtils.showPopupHelp(activity)

		} else if (id == R.id.nav_thridparty) {
			FragmentManagerUtils.replaceFragment(WebViewFragment.newInstance("log_tiers.html",
					activity.getString(R.string.about_menu_logiciels_tiers), "UTF-8"),
					activity)
		}
		// Reached for every id, including ids not matched above, which are only logged.
		drawer.closeDrawer(GravityCompat.START)
		return true
	}
}
