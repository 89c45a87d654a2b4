/*
 * Hosts an InterpretationFragment for a single ghazal. The ghazal id comes from the intent extra
 * "param1" (default 1) and is looked up in PoetryHolder; the found poem's ghazalId is passed to
 * the fragment under the same key. Going back plays a split animation.
 */
package com.quarivo.hafez.view.activity;

import android.os.Bundle;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.fragment.InterpretationFragment;

import app.evroro.model.Ghazal;
import app.store.PoetryHolder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

public final class InterpretationActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_interpretation);

        int ghazalId = this.getIntent().getIntExtra("param1", 1);
        InterpretationFragment fragment = new InterpretationFragment();
        Ghazal poetry = PoetryHolder.getPoetry(ghazalId);
        // An id with no poem makes onCreate fail with a NullPointerException instead of giving the
        // fragment an id it cannot show.
        Objects.requireNonNull(poetry);
        Bundle bundle = new Bundle();
        bundle.putInt("param1", poetry.ghazalId);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Using replace rather than add means that when the activity is recreated and onCreate
        // runs again, the old fragment is swapped out instead of a second one being stacked on it.
        transaction.replace(R.id.fragmentHolder, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the animation applies to the transition of the
        // finishing activity.
        this.overridePendingTransition(R.anim.animate_split_enter, R.anim.animate_split_exit);
    }
}
