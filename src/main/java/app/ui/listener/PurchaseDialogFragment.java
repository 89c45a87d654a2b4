/*
 * Dialog fragment for the pro in-app purchase: it inflates its layout, gives the window a
 * transparent background and the dialog_animation style, and in onViewCreated stores the spinner,
 * buttons and image view before wiring close, purchase and restore listeners. It then shows the
 * spinner and creates a BillingProcessor whose SkuDetailsLoader passes the pro product's details
 * to ProductDetailsHandler. The static showRestored and showError are the success and failure
 * paths used by result handlers such as RestoreResultHandler. Every getter throws if read before
 * onViewCreated has assigned its field.
 */
package app.ui.listener;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import app.store.ProManager;
import app.store.SkuDetailsLoader;

import com.quarivo.hafez.App;
import com.quarivo.hafez.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.anjlab.android.iab.v3.BillingProcessor;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.List;

public final class PurchaseDialogFragment extends DialogFragment {

    /**
     * Colour 0 has alpha 0, so the window background is fully transparent behind the custom
     * layout.
     */
    public static final int transparentColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.fragment_purchaes, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        // Both lookups return the dialog's one window; each is null-checked because
        // Dialog.getWindow may return null.
        Window animationWindow = d.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(transparentColor));
        }
        if (animationWindow != null) {
            animationWindow.setWindowAnimations(R.style.dialog_animation);
        }
        return d;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ProgressBar activityIndicatorView = view.findViewById(R.id.activityIndicatorView);
        // Each view is stored through its setter before any listener or handler can run, since the
        // getters throw on a field that is still unset.
        setActivityIndicatorView(activityIndicatorView);

        MaterialButton purchaseBtn = view.findViewById(R.id.purchaseButton);
        setPurchaseButton(purchaseBtn);

        Button restoreButton = view.findViewById(R.id.restoreButton);
        setRestoreButton(restoreButton);

        ImageButton closeButton = view.findViewById(R.id.closeButton);
        setCloseButton(closeButton);

        ImageView imageView = view.findViewById(R.id.imageView);
        setImageView(imageView);

        closeButton.setOnClickListener(new DismissClickListener(this));
        getPurchaseButton().setOnClickListener(new PurchaseClickListener(this));

        getRestoreButton().setOnClickListener(new RestoreClickListener(this));

        // The spinner stays visible until a result path hides it, as RestoreResultHandler and
        // showRestored do by setting it to GONE.
        getActivityIndicatorView().setVisibility(View.VISIBLE);
        // Load the pro product's details; the handler shows its price on the purchase button
        ProductDetailsHandler completion = new ProductDetailsHandler(this);
        List skuList = CollectionsKt.listOf("com.example.hafez.iap.pro");
        // Boolean flag handed to the SkuDetailsLoader, starting as false.
        Ref.BooleanRef sendError = new Ref.BooleanRef();
        // The processor is kept in ProManager.bp, replacing any earlier one each time this view
        // is created.
        BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(App.getAppContext(), ProManager.licenseKey, new SkuDetailsLoader(sendError, completion, skuList));
        ProManager.bp = billingProcessor;
        // initialize runs only after ProManager.bp holds this processor, so any code reading
        // ProManager.bp during the loader's callbacks sees the new one.
        billingProcessor.initialize();

    }

    /**
     * Swaps the label for the done icon and hides restore while keeping its space, then runs
     * DismissRunnable after 2 seconds.
     */
    public static final void showRestored(PurchaseDialogFragment fragment) {
        fragment.getActivityIndicatorView().setVisibility(View.GONE);
        fragment.getPurchaseButton().setText("");
        fragment.getImageView().setVisibility(View.VISIBLE);
        fragment.getImageView().setImageResource(R.drawable.ic_done);
        fragment.getRestoreButton().setVisibility(View.INVISIBLE);

        // Posting to the main looper keeps DismissRunnable on the UI thread whichever thread calls
        // showRestored.
        new Handler(Looper.getMainLooper()).postDelayed(new DismissRunnable(fragment), 2_000);
    }

    /**
     * Each getter returns its view field, or throws UninitializedPropertyAccessException naming
     * that field while it is still null, that is before onViewCreated.
     */
    public final ProgressBar getActivityIndicatorView() {
        ProgressBar progressBar = this.activityIndicatorView;
        if (progressBar != null) {
            return progressBar;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("activityIndicatorView");
            throw null;
        }
    }

    private final void setActivityIndicatorView(ProgressBar progressBar) {
        this.activityIndicatorView = progressBar;
    }

    public final MaterialButton getPurchaseButton() {
        MaterialButton materialButton = this.purchaseButton;
        if (materialButton != null) {
            return materialButton;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("purchaseButton");
            throw null;
        }
    }

    private final void setPurchaseButton(MaterialButton materialButton) {
        this.purchaseButton = materialButton;
    }

    public final Button getRestoreButton() {
        Button button = this.restoreButton;
        if (button != null) {
            return button;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("restoreButton");
            throw null;
        }
    }

    private final void setRestoreButton(Button button) {
        this.restoreButton = button;
    }

    public final ImageButton getCloseButton() {
        ImageButton imageButton = this.closeButton;
        if (imageButton != null) {
            return imageButton;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("closeButton");
            throw null;
        }
    }

    private final void setCloseButton(ImageButton imageButton) {
        this.closeButton = imageButton;
    }

    public final ImageView getImageView() {
        ImageView imageView = this.imageView;
        if (imageView != null) {
            return imageView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("imageView");
            throw null;
        }
    }

    private final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Public fields that stay null until onViewCreated; reading them through the getters makes an
     * early access fail at once with the field's name instead of a later NullPointerException.
     */
    public ProgressBar activityIndicatorView;

    public MaterialButton purchaseButton;

    public Button restoreButton;

    public ImageButton closeButton;

    public ImageView imageView;

    /**
     * Shows a separate Material alert titled Error with the given message and an OK button using
     * NoOpDialogClickListener; requireContext throws IllegalStateException if the fragment is
     * detached.
     */
    public static final void showError(PurchaseDialogFragment parent, String error) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(parent.requireContext());
        builder.setTitle("Error");
        builder.setMessage(error);
        builder.setPositiveButton("OK", NoOpDialogClickListener.INSTANCE);
        Dialog alert = builder.create();
        alert.show();
    }

}
