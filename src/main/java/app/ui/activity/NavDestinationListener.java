package app.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.activity.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.listener.PoetryState;

import e.p.n;
import e.s.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on every destination change: records the selected tab, backs out of book pages that belong
 * to another tab, and ends running toolbar transitions.
 */
public final class NavDestinationListener implements NavController.b {

    public final BottomNavigationView bottomNavigation;
    public final MainActivity mainActivity;
    public final Toolbar toolbar;

    public NavDestinationListener(BottomNavigationView bottomNavigation, MainActivity mainActivity, Toolbar toolbar) {
        this.bottomNavigation = bottomNavigation;
        this.mainActivity = mainActivity;
        this.toolbar = toolbar;
    }

    @Override
    public final void e(NavController navController, n navDestination, Bundle bundle) {
        // Remember the selected tab whenever it changes
        List<Integer> history = MainActivity.selectedItemHistory;
        // A tab is added only when it differs from the last entry, so repeated events on one tab
        // add no duplicates; with no last entry it is always added.
        Integer lastItemId = i.k.e_2.j(history);
        int selectedItemId = this.bottomNavigation.getSelectedItemId();
        if (lastItemId == null || lastItemId.intValue() != selectedItemId) {
            history.add(Integer.valueOf(this.bottomNavigation.getSelectedItemId()));
        }
        // A book page opened from another tab is left again
        if (navDestination.l == R.id.bookFragmentForBookmark && this.bottomNavigation.getSelectedItemId() != R.id.bookmarkFragment) {
            // The flag is true only while the pop runs and is reset right after it.
            PoetryState.isNavigatingBack = true;
            this.mainActivity.navController.k();
            PoetryState.isNavigatingBack = false;
        }
        if (navDestination.l == R.id.bookFragmentForIndex && this.bottomNavigation.getSelectedItemId() != R.id.indexFragment) {
            PoetryState.isNavigatingBack = true;
            this.mainActivity.navController.k();
            PoetryState.isNavigatingBack = false;
        }
        // End all transitions still running on the toolbar
        l.c.remove(this.toolbar);
        ArrayList runningTransitions = (ArrayList) l.b().getOrDefault(this.toolbar, null);
        if (runningTransitions != null && !runningTransitions.isEmpty()) {
            // Transitions are ended from a copy, taken from the end, so changes to the live list
            // during the loop cannot disturb it.
            ArrayList transitions = new ArrayList<>(runningTransitions);
            int index = transitions.size();
            while (--index >= 0) {
                ((e.s.h_2) transitions.get(index)).o(this.toolbar);
            }
        }
    }
}
