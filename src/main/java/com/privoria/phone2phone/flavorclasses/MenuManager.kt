/*
 * Wires the activity's toolbar, drawer layout and navigation view together, and switches the
 * toolbar's navigation button between opening the drawer and going back. init must run before any
 * other method, since it fills the lateinit drawer, navigationView and toggle fields. Subclasses
 * then call changeDrawerIcon with setDefaultBehaviour or setPopOnBackDrawerClick to pair an icon
 * with a click action. The drawer indicator stays disabled, so the toggle shows the custom up icon
 * and sends navigation clicks to whichever listener was set last. Drawer open and close events are
 * logged through TagHelper.
 */
package com.privoria.phone2phone.flavorclasses

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.privoria.phone2phone.R
import com.privoria.phone2phone.activities.MainActivity
import com.privoria.phone2phone.fragments.MyFragment
import com.privoria.phone2phone.utils.FragmentManagerUtils
import com.privoria.phone2phone.utils.LogUtils
import com.privoria.phone2phone.utils.TagHelper
import com.google.android.material.navigation.NavigationView

abstract class MenuManager(var activity: AppCompatActivity) : NavigationView.OnNavigationItemSelectedListener {

	protected lateinit var drawer: DrawerLayout
	protected lateinit var navigationView: NavigationView
	lateinit var toggle: ActionBarDrawerToggle

	abstract fun manageIcon(fragment: MyFragment)

	/** Initialisation de la toolbar et comportement icon menu */
	open fun init() {
		/** Gestion barre de menu *  */
		// Toolbar / actionbar

		val toolbar = activity.findViewById<View>(R.id.toolbar) as Toolbar
		// Set before the toggle is built so that the toggle and the title calls find this toolbar
		// as the action bar.
		activity.setSupportActionBar(toolbar)
		// menu
		drawer = activity.findViewById<View>(R.id.drawer_layout) as DrawerLayout
		toggle = object : ActionBarDrawerToggle(activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			override fun onDrawerClosed(drawerView: View) {
				super.onDrawerClosed(drawerView)
				TagHelper.addingLogEvent(TagHelper.ItemID.MENU, "fermeture")
			}


			override fun onDrawerOpened(drawerView: View) {
				super.onDrawerOpened(drawerView)
				TagHelper.setCurrentScreen(TagHelper.ItemID.MENU)
				TagHelper.addingLogEvent(TagHelper.ItemID.MENU, "ouverture")
			}
		}

		// With the indicator off, the toggle draws the icon given to setHomeAsUpIndicator and
		// sends taps to the toolbar navigation click listener instead of toggling the drawer.
		toggle.isDrawerIndicatorEnabled = false

		drawer.addDrawerListener(toggle)
		toggle.syncState()
		navigationView = activity.findViewById<View>(R.id.nav_view) as NavigationView
		navigationView.setNavigationItemSelectedListener(this)
		setTitle(SpannableString(activity.getString(R.string.application_title)))
	}

	fun setTitle(title: SpannableString) {
		try {
			if (activity.supportActionBar != null) {
				activity.supportActionBar!!.title = title
			}
		} catch (e: NullPointerException) {
			LogUtils().d("action bar nulle")
		}
	}

	fun setBackground(drawable: Drawable) {
		if (activity.supportActionBar != null)
			activity.supportActionBar!!.setBackgroundDrawable(drawable)
	}

	// handle menu navitation
	fun onBackPressed() {
		LogUtils().d("")
		// The back key first closes an open drawer, and only when the drawer is closed does it
		// reach the current fragment; this requires activity to be a MainActivity.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START)
		} else {
			try {
				(activity as MainActivity).fragment.onBackButtonPressed()
			} catch (e: IllegalStateException) {
				// A fragment that throws IllegalStateException on back is treated as detached, and
				// the default main fragment is restored.
				LogUtils().d("fragment détaché")
				FragmentManagerUtils.backToDefaultMainFragment(activity)
			}
		}
	}

	/** Changer l'icon du menu  */
	protected fun changeDrawerIcon(ressource: Int) {
		toggle.isDrawerIndicatorEnabled = false
		if (activity.supportActionBar != null) {
			activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
			activity.supportActionBar!!.setDefaultDisplayHomeAsUpEnabled(false)
		}
		// putting the icon
		toggle.isDrawerIndicatorEnabled = false
		// The icon only shows because the indicator was turned off just above.
		toggle.setHomeAsUpIndicator(ressource)
	}

	/** Revenir en arriere lors d'un clic icon menu  */
	protected fun setPopOnBackDrawerClick() {
		// lock drawers closed
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
		// back on icon click
		toggle.setToolbarNavigationClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				(activity as MainActivity).onSectionDetached()
				// The drawer stays locked after the pop until setDefaultBehaviour unlocks it
				// again.
				FragmentManagerUtils.popBackStack(activity)
			}


		})
	}

	/** On force le comportement par defaut : clic => menu   */
	protected fun setDefaultBehaviour() {
		// enable drawers
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

		toggle.setToolbarNavigationClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				// open or close drawers
				val drawerLayout = activity.findViewById<View>(R.id.drawer_layout) as DrawerLayout
				if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.closeDrawer(GravityCompat.START)
				} else {
					drawerLayout.openDrawer(GravityCompat.START)
				}
			}
		})

	}


	/** Check item menu */
	protected open fun checkDefaultItem() {}

	/**
	 * Calls the checkDefaultItem hook, which is empty unless a subclass overrides it.
	 */
	open fun putDefaultDrawerIcon() {
		checkDefaultItem()
	}

	/**
	 * Locks the drawer closed and hides both the toggle indicator and the up button.
	 */
	fun disableDrawer() {
		setDrawerState(false)
	}

	open fun putBackDrawerIcon() {
		setPopOnBackDrawerClick()
	}

	/** On active ou desactive le Drawer (menu)  */
	private fun setDrawerState(isEnabled: Boolean) {

		// Enabling unlocks the drawer and shows the toggle's own indicator, while disabling locks
		// it closed and hides the home button; syncState refreshes the icon after either change.
		if (isEnabled) {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
			toggle.isDrawerIndicatorEnabled = true
			toggle.syncState()
			if (activity.supportActionBar != null) {
				activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
				activity.supportActionBar!!.setDefaultDisplayHomeAsUpEnabled(true)
			}
		} else {
			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
			toggle.isDrawerIndicatorEnabled = false
			toggle.syncState()

			if (activity.supportActionBar != null) {
				activity.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
				activity.supportActionBar!!.setDefaultDisplayHomeAsUpEnabled(false)
			}
		}
	}
}
