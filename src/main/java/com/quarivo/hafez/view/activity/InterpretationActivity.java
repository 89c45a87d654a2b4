package com.quarivo.hafez.view.activity;

import android.os.Bundle;

import com.quarivo.hafez.R;
import com.quarivo.hafez.view.fragment.InterpretationFragment;

import app.evroro.model.Ghazal;
import app.store.PoetryHolder;

import e.b.c.g_2;
import e.k.b.d0;
import e.k.b.d_2;

import java.util.Objects;

public final class InterpretationActivity extends g_2 {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_interpretation);

        // The ghazal id comes from the "param1" extra and falls back to 1.
        int ghazalId = this.getIntent().getIntExtra("param1", 1);
        InterpretationFragment fragment = new InterpretationFragment();
        Ghazal poetry = PoetryHolder.getPoetry(ghazalId);
        // Fails at once if no ghazal exists for the id.
        Objects.requireNonNull(poetry);
        Bundle bundle = new Bundle();
        // The fragment gets the id stored on the loaded ghazal, not the raw extra.
        bundle.putInt("param1", poetry.ghazalId);
        fragment.j0(bundle);

        d0 fragmentManager = this.p();
        d_2 transaction = new d_2(fragmentManager);
        transaction.f(R.id.fragmentHolder, fragment);
        transaction.c();
    }

    @Override
    public void onBackPressed() {
        j.b();
        // Replaces the default exit animation with the split animation.
        this.overridePendingTransition(R.anim.animate_split_enter, R.anim.animate_split_exit);
    }
}
