/*
 * Shows the interpretation of one ghazal, chosen in onCreate by the param1 id, and below it a note
 * whose button phrase works as a link. Tapping the phrase sends RESULT_OK with "ShowDef" set to
 * true back to the caller, then finishes the activity with a split animation. A close button is
 * handed to CloseButtonClickListener. onViewCreated reads poetry, so onCreate must have set it
 * from the arguments first.
 */
package com.quarivo.hafez.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarivo.hafez.App;
import com.quarivo.hafez.R;

import androidx.fragment.app.Fragment;
import app.text.util.StringUtils;

import app.config.FontSpans;
import app.evroro.model.Ghazal;
import app.store.PoetryHolder;
import app.ui.listener.CloseButtonClickListener;

import java.util.Objects;

public final class InterpretationFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Set only in onCreate and only when arguments exist. onViewCreated dereferences it.
     */
    public Ghazal poetry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // A missing argument means poetry 1. A null lookup throws here in onCreate, before any view
            // is created.
            poetry = Objects.requireNonNull(PoetryHolder.getPoetry(arguments.getInt(ARG_PARAM1, 1)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interpretation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView interpretationLabel = view.findViewById(R.id.textView);
        TextView bottomTextView = view.findViewById(R.id.bottomTextView);
        interpretationLabel.setText(poetry.interpretation);
        // The note text from the app strings, followed by a newline. The span below is laid over
        // it.
        SpannableString bottomText = new SpannableString(StringUtils.getAppString(R.string.InterpretationView_Label_Note) + "\n");
        // A tap hands RESULT_OK with "ShowDef" set to true to the caller, then closes the
        // activity. setResult must come before finish so the result is delivered. Each step reads
        // getActivity() again and is skipped when it is null.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent result = new Intent();
                result.putExtra("ShowDef", true);
                Activity activity = InterpretationFragment.this.getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, result);
                }
                Activity activityToFinish = InterpretationFragment.this.getActivity();
                if (activityToFinish != null) {
                    activityToFinish.finish();
                }
                Activity activityToAnimate = InterpretationFragment.this.getActivity();
                if (activityToAnimate != null) {
                    activityToAnimate.overridePendingTransition(R.anim.animate_split_enter, R.anim.animate_split_exit);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(
                        FontSpans.getFallbackFontPath().isEmpty() ? Typeface.DEFAULT_BOLD : Typeface.createFromAsset(
                                App.getAppContext().getAssets(),
                                FontSpans.getFallbackFontPath()
                        ));
            }
        };

        String noteButtonText = StringUtils.getAppString(R.string.InterpretationView_Label_NoteButton);
        // indexOf finds the first occurrence of the button phrase. The span covers from that start
        // up to, but not including, start plus length, so a 6-character phrase at 10 covers
        // characters 10 to 15.
        int noteButtonStart = bottomText.toString().indexOf(noteButtonText);
        bottomText.setSpan(clickableSpan, noteButtonStart, noteButtonStart + noteButtonText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomTextView.setText(bottomText);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped phrase from being tinted.
        bottomTextView.setHighlightColor(Color.TRANSPARENT);

        ImageButton closeBtn = view.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(new CloseButtonClickListener(this));
    }
}
