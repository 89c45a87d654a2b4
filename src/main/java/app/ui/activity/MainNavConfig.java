/*
 * Bottom-navigation selection listener that keeps the main activity, its bottom navigation view
 * and nav host fragment. It hands every selected item together with those three to the static
 * MainActivity.onNavigationItemSelected.
 */
package app.ui.activity;

import android.view.MenuItem;

import androidx.navigation.fragment.NavHostFragment;

import com.quarivo.hafez.view.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public final class MainNavConfig implements NavigationBarView.OnItemSelectedListener {

    public final MainActivity mainActivity;
    public final BottomNavigationView bottomNavigation;
    public final NavHostFragment navHostFragment;

    public MainNavConfig(MainActivity mainActivity, BottomNavigationView bottomNavigation, NavHostFragment navHostFragment) {
        this.mainActivity = mainActivity;
        this.bottomNavigation = bottomNavigation;
        this.navHostFragment = navHostFragment;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        // The static method's boolean is returned unchanged; NavigationBarView shows the item as
        // selected only when true comes back.
        return MainActivity.onNavigationItemSelected(this.mainActivity, this.bottomNavigation, this.navHostFragment, menuItem);
    }
}
