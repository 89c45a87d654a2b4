/*
 * Drives the real MainActivity under Robolectric. setUp opens the first ghazal page with the free
 * definition uses spent. Each test taps stars until the purchase dialog appears, works its
 * buttons, and checks the pro state, the broadcast count and the dialogs shown. Statics and prefs
 * are reset before and after every test, and the main looper is idled by hand so posted
 * completions run at known points.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.quarivo.hafez.App;
import com.quarivo.hafez.R;
import com.quarivo.hafez.store.SettingsManager;
import com.quarivo.hafez.view.activity.MainActivity;
import com.quarivo.hafez.view.fragment.BookFragment;
import com.quarivo.hafez.view.fragment.PoetryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.PurchaseBroadcasts;
import app.ui.listener.PurchaseDialogFragment;
import kotlin.collections.CollectionsKt;

/** Issue 11: the purchase dialog opened from a grey star, the pro state and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The product id the restore test marks as owned; ProManager.isPro checks this same id.
     */
    private static final String PRO = "com.example.hafez.iap.pro";
    /**
     * Counts purchase-changed broadcasts, starting at 0 because JUnit builds a fresh instance for
     * each test.
     */
    private int broadcasts;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts++;
        }
    };
    private PoetryFragment poetry;

    @Before
    public void setUp() {
        // Reset before the activity starts, so the first render already sees an unpaid user.
        reset();
        LocalBroadcastManager.getInstance(App.getAppContext())
                .registerReceiver(receiver, new IntentFilter(PurchaseBroadcasts.purchaseChangedAction));
        // The five free uses of the definitions are spent, so only a purchase opens every star.
        SettingsManager.General.INSTANCE.setDefinitionUsedInPoetryCount(5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posts queued while the activity started, so the nav host and book fragment
        // exist.
        idle();
        // Ghazal 1 in the book (page 0 is the cover).
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_fragment);
        BookFragment book = (BookFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        book.viewPager.setCurrentItem(1, false);
        // idleFor also advances the clock, which lets delayed posts from the page change run
        // before the fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        poetry = (PoetryFragment) book.getCurrentFragment();
    }

    @After
    public void tearDown() {
        // Unregistered so that this instance's receiver does not count broadcasts in a later test.
        LocalBroadcastManager.getInstance(App.getAppContext()).unregisterReceiver(receiver);
        reset();
        SettingsManager.General.INSTANCE.setDefinitionUsedInPoetryCount(0);
    }

    /** The Robolectric sandbox keeps statics from test to test: start each one unpaid. */
    private static void reset() {
        BillingProcessor.setOwnedProductsForTesting();
        ProManager.purchasedSkus = CollectionsKt.emptyList();
        // Uses commit rather than apply, so the clear has reached disk before the next step runs.
        ProManager.prefs.edit().clear().commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ClickableSpan> stars() {
        Spanned text = poetry.getContentWithDefinition();
        List<ClickableSpan> stars = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // getEmptySpan is skipped, and every other clickable span counts as a star.
            if (span != poetry.getEmptySpan()) {
                stars.add(span);
            }
        }
        return stars;
    }

    private PurchaseDialogFragment dialog() {
        FragmentManager fragments = poetry.getChildFragmentManager();
        Fragment fragment = fragments.findFragmentByTag("DetailView");
        // isAdded turns false once the dialog is dismissed, so a closed dialog reads as null.
        return fragment instanceof PurchaseDialogFragment && fragment.isAdded() ? (PurchaseDialogFragment) fragment : null;
    }

    /** Taps the stars in turn until one of them offers the purchase. */
    private PurchaseDialogFragment tapGreyStar() {
        for (ClickableSpan star : stars()) {
            // Each tap is followed by idle, so the dialog transaction commits before dialog()
            // looks for it.
            star.onClick(poetry.getTextView());
            idle();
            if (dialog() != null) {
                return dialog();
            }
        }
        // Null means no star offered the purchase, which the restore test relies on.
        return null;
    }

    /** A new error dialog shows, over the purchase dialog and any error before it. */
    private static Dialog errorShownAfter(Dialog before) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Compared by identity, since a reused error dialog would not prove that a new error
        // appeared.
        assertNotSame(before, alert);
        assertTrue(alert.isShowing());
        return alert;
    }

    private static String latestMessage() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // android.R.id.message is the message view of an AlertDialog.
        TextView message = alert.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void greyStarOpensTheDialogWhichEndsUnpaid() {
        PurchaseDialogFragment dialog = tapGreyStar();
        assertNotNull("a grey star opens the purchase dialog", dialog);

        // The store has no details of the product: the error is shown and Buy gets its plain label.
        assertEquals(View.GONE, dialog.getActivityIndicatorView().getVisibility());
        assertEquals("\u062e\u0631\u06cc\u062f", dialog.getPurchaseButton().getText().toString());
        Dialog error = errorShownAfter(dialog.getDialog());

        dialog.getPurchaseButton().performClick();
        // Checked before idle: the click itself sets the busy state, and the error appears only
        // after the posted completion runs.
        assertEquals(View.VISIBLE, dialog.getActivityIndicatorView().getVisibility());
        idle();
        errorShownAfter(error);
        assertEquals(View.GONE, dialog.getActivityIndicatorView().getVisibility());

        dialog.getRestoreButton().performClick();
        idle();
        assertEquals("Nothing to Restore", latestMessage());
        assertFalse(ProManager.isPro());
        // An empty restore leaves changed false in addPurchases, so no broadcast is sent and the
        // count stays 0.
        assertEquals(0, broadcasts);

        dialog.getCloseButton().performClick();
        idle();
        // The close button dismisses the dialog fragment, which dialog() then no longer finds.
        assertNull(dialog());
    }

    @Test
    public void restoringAnOwnedProductMakesProAndOpensEveryStar() {
        PurchaseDialogFragment dialog = tapGreyStar();
        assertNotNull(dialog);
        // Owned products are set only now, so the dialog opened as it would for an unpaid user.
        BillingProcessor.setOwnedProductsForTesting(PRO);

        dialog.getRestoreButton().performClick();
        idle();
        assertTrue(ProManager.isPro());
        // One restored product gives exactly one broadcast.
        assertEquals(1, broadcasts);
        assertEquals(View.VISIBLE, dialog.getImageView().getVisibility());
        assertEquals(View.INVISIBLE, dialog.getRestoreButton().getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the dialog closes 2 s after the restore", dialog());

        // The broadcast re-rendered the ghazal: every star is enabled and none offers the purchase.
        assertFalse(stars().isEmpty());
        assertNull(tapGreyStar());

        // The next start of the app finds the purchase in the preferences.
        ProManager.purchasedSkus = CollectionsKt.emptyList();
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        // Because purchasedSkus was cleared above, only the prefs key written by addPurchases can
        // have made isPro true again.
        assertTrue(ProManager.isPro());
    }
}
