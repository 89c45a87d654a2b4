package app.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.listener.PoetryState;

import androidx.navigation.NavDestination;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Runs on every destination change: records the selected tab, backs out of book pages that belong
 * to another tab, and ends running toolbar transitions.
 */
public final class NavDestinationListener implements NavController.OnDestinationChangedListener {

    public final BottomNavigationView bottomNavigation;
    public final MainActivity mainActivity;
    public final Toolbar toolbar;

    public NavDestinationListener(BottomNavigationView bottomNavigation, MainActivity mainActivity, Toolbar toolbar) {
        this.bottomNavigation = bottomNavigation;
        this.mainActivity = mainActivity;
        this.toolbar = toolbar;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        // Remember the selected tab whenever it changes
        List<Integer> history = MainActivity.topLevelDestinationIds;
        // A tab is added only when it differs from the last entry, so repeated events on one tab
        // add no duplicates; with no last entry it is always added.
        Integer lastItemId = CollectionsKt.lastOrNull(history);
        int selectedItemId = this.bottomNavigation.getSelectedItemId();
        if (lastItemId == null || lastItemId.intValue() != selectedItemId) {
            history.add(Integer.valueOf(this.bottomNavigation.getSelectedItemId()));
        }
        // A book page opened from another tab is left again
        if (navDestination.getId() == R.id.bookFragmentForBookmark && this.bottomNavigation.getSelectedItemId() != R.id.bookmarkFragment) {
            // The flag is true only while the pop runs and is reset right after it.
            PoetryState.isNavigatingBack = true;
            this.mainActivity.navController.popBackStack();
            PoetryState.isNavigatingBack = false;
        }
        if (navDestination.getId() == R.id.bookFragmentForIndex && this.bottomNavigation.getSelectedItemId() != R.id.indexFragment) {
            PoetryState.isNavigatingBack = true;
            this.mainActivity.navController.popBackStack();
            PoetryState.isNavigatingBack = false;
        }
        // End all transitions still running on the toolbar
        // TransitionManager.endTransitions does the loop that the next two lines describe:
        // Transitions are ended from a copy, taken from the end, so changes to the live list
        // during the loop cannot disturb it.
        TransitionManager.endTransitions(this.toolbar);
    }
}
