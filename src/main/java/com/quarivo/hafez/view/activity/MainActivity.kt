/*
 * Sets up the app's single main screen: a toolbar, a bottom navigation bar and a navigation host,
 * all wired to one NavController, then possibly asks the user for a review. onCreate must run
 * before anything else, since the lateinit navController and appBarConfiguration it sets are read
 * by onSupportNavigateUp. Each destination change reaches onDestinationChanged here and a
 * NavDestinationListener, which together show or hide the tab layout, the cover bar and the
 * toolbar state. A paused flag tracks whether the activity sits between onPause and onResume.
 */
package com.quarivo.hafez.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupWithNavController
import app.store.ReviewPrompt
import app.text.util.StringUtils
import app.ui.activity.MainNavConfig
import app.ui.activity.NavDestinationListener
import com.quarivo.hafez.R
import com.quarivo.hafez.store.SettingsManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.util.Date

class MainActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener, NavController.OnDestinationChangedListener {

    lateinit var navController: NavController

    lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * True from onPause until the next onResume, false otherwise.
     */
    var paused = false

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {

        // The tab layout shows only on the search destination and only once it holds at least one
        // tab; every other case hides it with GONE, so it takes no space.
        if(destination.id == R.id.searchFragment && findViewById<TabLayout>(R.id.tabLayout).tabCount > 0){

            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE;
        } else {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE;
        }

        // The cover bar shows only on the cover destination; the safe call skips both branches
        // when the layout has no such view.
        if (destination.id == R.id.coverFragment) {
            findViewById<LinearLayout>(R.id.coverNavBar)?.run {
                setVisibility(View.VISIBLE);
            }
        } else {
            findViewById<LinearLayout>(R.id.coverNavBar)?.run {
                setVisibility(View.GONE);
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        StringUtils.applyPersianLocale(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        val creditsActivity = CreditsActivity()

        val creditsWebView = WebView(this)

        creditsActivity.loadCredits(creditsWebView)

        val actionBar = supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Registered for back-stack changes, though onBackStackChanged does nothing.
        supportFragmentManager.addOnBackStackChangedListener(this)

        val bottomNavigationBar =
            findViewById<BottomNavigationView>(R.id.bottomNavigation)

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_fragment) as NavHostFragment

        // The controller must be set before the listeners below and before onSupportNavigateUp
        // uses it.
        this@MainActivity.navController = navHostFragment.getNavController()

        navController.addOnDestinationChangedListener(this)
        bottomNavigationBar.setupWithNavController(navController)

        // This replaces the item-selected listener that setupWithNavController installed on the
        // line above, so tab taps go through MainNavConfig.
        bottomNavigationBar.setOnItemSelectedListener(MainNavConfig(this, bottomNavigationBar, navHostFragment))

        // Destinations in this set count as top level, so the toolbar shows no Up arrow on them.
        val configuration = AppBarConfiguration(
            setOf(
                R.id.bookFragment, R.id.indexFragment,
                R.id.searchFragment, R.id.bookmarkFragment, R.id.falFragment
            )
        )
        this.appBarConfiguration = configuration

        toolbar.setupWithNavController(navController, appBarConfiguration)

        navController.addOnDestinationChangedListener(NavDestinationListener(bottomNavigationBar, this, toolbar))

        // Ask for a review once enough time has passed since the last request or since installation
        val lastReviewDate = SettingsManager.General.INSTANCE.lastReviewRequestDate
        val installationDate = SettingsManager.General.INSTANCE.installationDate
        // Each return below leaves onCreate after all setup is done, so it skips only the review
        // request.
        if (lastReviewDate != null) {
            val today = Calendar.getInstance()
            today.add(Calendar.DAY_OF_YEAR, -ReviewPrompt.reviewIntervalDays)
            // The cutoff is today moved back by the review interval; a request made 10 days ago
            // returns early whenever the interval is longer than 10 days.
            if (lastReviewDate >= today.time) return
        }
        // Without an earlier request, the first prompt waits one day after installation: installed
        // today at 09:00 gives tomorrow at 09:00, still in the future, so no prompt yet.
        if (installationDate != null && lastReviewDate == null) {
            val nextReviewDate = Calendar.getInstance()
            nextReviewDate.time = installationDate
            nextReviewDate.add(Calendar.DATE, 1)
            if (nextReviewDate.time >= Date()) return
        }

        // Reached when the last request is older than the interval, when the installation is over
        // a day old with no request yet, or when neither date is stored.
        ReviewPrompt.instance.requestReview(this@MainActivity)

    }

    override fun onSupportNavigateUp(): Boolean {
        // Navigates up through the controller, using the same top-level set as the toolbar.
        return navController.navigateUp(appBarConfiguration)
    }

    override fun onBackStackChanged() {
    }

    companion object {
        /**
         * The bottom navigation tabs selected so far, oldest first; NavDestinationListener adds the
         * selected tab when it differs from the last entry, SearchCloseListener goes back to the
         * one before the last.
         */
        @JvmField
        val topLevelDestinationIds: MutableList<Int> = mutableListOf()

        /**
         * Handles a tab selected in the bottom navigation: shows the tab's destination through the
         * nav host's controller, as the listener installed by setupWithNavController does. Returns
         * whether the selection is handled, so the tab is marked selected.
         */
        @JvmStatic
        fun onNavigationItemSelected(activity: MainActivity, bottomNavigation: BottomNavigationView,
                                     navHostFragment: NavHostFragment, item: MenuItem): Boolean {
            return NavigationUI.onNavDestinationSelected(item, navHostFragment.navController)
        }
    }

    /** The navigate-up fallback of the app bar configuration: it never handles Up itself. */
    object FalseSupplier : () -> Boolean {
        override fun invoke(): Boolean = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
    }

    public override fun onPause() {
        paused = true
        super.onPause()
    }
    public override fun onResume() {
        super.onResume()
        paused = false
    }
}
