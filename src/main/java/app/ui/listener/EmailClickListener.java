/*
 * Click listener that opens a chooser for writing a feedback email with a preset recipient and
 * subject.
 */
package app.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quarivo.hafez.view.fragment.CoverFragment;

public final class EmailClickListener implements View.OnClickListener {
    public final CoverFragment fragment;
    @Override
    public final void onClick(View it) {
        Intent emailSelectorIntent = new Intent(Intent.ACTION_SENDTO);
        emailSelectorIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "\u062a\u0645\u0627\u0633 | \u0646\u0638\u0631 | \u067e\u06cc\u0634\u0646\u0647\u0627\u062f");
        // The send intent carries the recipient and subject as extras, while the mailto selector
        // limits resolution to apps that handle email addresses.
        emailIntent.setSelector(emailSelectorIntent);
        // Any exception while starting the chooser is caught and dropped, so the click then has no
        // visible effect.
        try {
            Intent intent = Intent.createChooser(emailIntent, "Send email");
            this.fragment.startActivity(intent);
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    public EmailClickListener(CoverFragment fragment) {
        this.fragment = fragment;
    }
}
