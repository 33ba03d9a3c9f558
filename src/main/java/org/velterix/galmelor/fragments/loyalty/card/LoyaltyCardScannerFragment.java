/*
 * Lets the user look up a loyalty card either by typing its number or by decoding a code with the
 * camera, and routes the result to the card info screen, a toast or the hosting
 * LoyaltyCardActivity. onCreate reads the search mode from preferences, and onCreateView inflates
 * and binds the view once. In camera modes it also starts a LoyaltyCardCameraLoader, whose scanner
 * reaches initScanner through onCameraLoaded. initScanner installs the scanner view and a
 * 60-second CameraRunnable timeout that releases the camera and flips to the manual page (child
 * 0). Typed and decoded searches both run a LoyaltyCardFindAsyncTask subscribed to this fragment,
 * which answers through onFindSuccess, onFindFailure and onFindFinish. onPause releases the
 * camera, onResume restarts it, and onDetach stores the flash and autofocus state.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Optional;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.enums.LoyaltyCardSearchEnum;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnCameraLoadedListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnFindCardListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardCameraLoader;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardFindAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.ContentViewFlipper;

public class LoyaltyCardScannerFragment extends BistroFragment implements OnFindCardListener, OnCameraLoadedListener, DecodeCallback, ErrorCallback {
    @BindView(R.id.viewFlipper1)
    ContentViewFlipper flipper;

    @BindView(R.id.button_new_card)
    Button newCardButton;

    @BindView(R.id.button_cancel)
    Button cancelButton;

    @BindView(R.id.button_find)
    Button findCardButton;

    @BindView(R.id.edit_card_number_filter)
    EditText cardNumberEditText;

    @BindView(R.id.scanner_layout)
    FrameLayout scannerLayout;

    /**
     * Null until onCameraLoaded delivers a scanner, so every use checks for null first.
     */
    public CodeScanner codeScanner;
    public LoyaltyCardCameraLoader cameraLoader;
    public View rootView;
    public LoyaltyCardSearchEnum searchMode;
    /**
     * Reloaded from the arguments on each onCreateView; when non-null, a search starts every time
     * the view is created.
     */
    public String initialCardNumber = null;
    /**
     * The pending timeout. Each scheduling cancels the previous instance by flag, so a superseded
     * runnable can stay queued in the handler and run as a no-op.
     */
    public CameraRunnable cameraRunnable;
    /**
     * The single search in flight; findLoyaltyCard and onDecoded unsubscribe the previous task
     * before a new one starts.
     */
    public LoyaltyCardFindAsyncTask findTask;
    /**
     * Kept as one instance so that onPause can remove exactly the callback onResume posted.
     */
    private final Runnable previewRunnable = this::startScannerPreview;

    public static LoyaltyCardScannerFragment newInstance() {
        return newInstance(null);
    }

    /**
     * A null number is stored as is, so onCreateView starts no automatic search.
     */
    public static LoyaltyCardScannerFragment newInstance(String initialCardNumber) {
        LoyaltyCardScannerFragment fragment = new LoyaltyCardScannerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_object1", initialCardNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and defaults to the camera mode name. valueOf throws
        // IllegalArgumentException if the stored string matches no constant.
        searchMode = LoyaltyCardSearchEnum.valueOf(PBLPreferencesUtils.getLoyaltyCardSearching(LoyaltyCardSearchEnum.camera.name()));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(false);
        final Bundle args = getArguments();
        if (args != null) {
            initialCardNumber = args.getString("bundle_object1");
        }
        // The view is cached in rootView, so layout inflation, binding, listeners and the camera
        // loader happen only on the first call; later calls reuse the same view.
        if (rootView == null) {
            // The TM variant uses its own layout; onEditCardNumberFocusChange also only acts for
            // it.
            if (getBistroActivity().isTm()) {
                rootView = inflater.inflate(R.layout.fragment_loyalty_card_find_card_tm, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_loyalty_card_find_card, container, false);
            }
            ButterKnife.bind(this, rootView);
            initializeProgressLayout(rootView);
            newCardButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            findCardButton.setOnClickListener(clickListener);
            // Set bar code reader and camera
            if (searchMode == LoyaltyCardSearchEnum.camera || searchMode == LoyaltyCardSearchEnum.camera_and_reader) {
                // Drops any earlier loader's subscription before replacing it, so only one loader
                // can deliver a scanner.
                if (cameraLoader != null) {
                    cameraLoader.unsubscribe();
                }
                cameraLoader = new LoyaltyCardCameraLoader(this, getApp());
                // Uses the same 1000L argument that onResume passes when it recreates the loader.
                cameraLoader.execute(1000L);
            } else {
                // Without a camera mode, the camera progress text is hidden and no scanner is ever
                // created.
                View searchingTextTv = rootView.findViewById(R.id.text_searching_by_camera);
                hideProgressLayout(searchingTextTv);
            }
            // Child 1 is the camera page; the timeout, onFindFailure and Cancel switch between it
            // and the manual page at child 0.
            flipper.setDisplayedChild(1);
        }
        if (initialCardNumber != null) {
            getCardNumberEditText().setText(initialCardNumber);
            findLoyaltyCard(initialCardNumber);
        }
        // Set on every call, replacing any filters the field already had.
        cardNumberEditText.setFilters(new InputFilter[]{new PBLStringUtils.PolishCharacterInputFilter()});
        return rootView;
    }

    /**
     * Ignored while detached. An empty or null number only shows a toast. Otherwise orientation is
     * locked until onFindSuccess or onDetach, a loading dialog appears, and the trimmed number is
     * searched as a barcode.
     */
    public void findLoyaltyCard(String number) {
        if (isAdded()) {
            if (findTask != null) {
                findTask.unsubscribe();
            }
            if (!TextUtils.isEmpty(number)) {
                PBDisplayUtils.lockOrientation(getBistroActivity());
                getBistroActivity().showLoadingDialog(getBistroActivity().getString(R.string.loyalty_card_progress));
                findTask = new LoyaltyCardFindAsyncTask(getApp(), DeviceType.barcode, number.trim());
                findTask.subscribe(this);
            } else {
                showToast(R.string.users_no_name_surname, 2);
            }
        }
    }

    public EditText getCardNumberEditText() {
        return cardNumberEditText;
    }

    /**
     * Runs on the UI thread from onCameraLoaded. It clears any previous scanner view, cancels the
     * old timeout, registers this fragment for decode and error callbacks, then schedules a fresh
     * timeout.
     */
    public final void initScanner(CodeScanner codeScanner, CodeScannerView scannerView) {
        this.codeScanner = codeScanner;
        scannerLayout.removeAllViews();
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        codeScanner.setErrorCallback(this);
        codeScanner.setDecodeCallback(this);
        scannerLayout.addView(scannerView);
        scheduleCameraTimeout();
    }

    /**
     * Replaces the timeout with a new one that fires after 60000 ms (60 s) and restarts the
     * preview. Nothing is posted while the fragment has no activity.
     */
    private void scheduleCameraTimeout() {
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        cameraRunnable = new CameraRunnable();
        if (getBistroActivity() != null) {
            getBistroActivity().getHandler().postDelayed(cameraRunnable, 60000L);
            if (codeScanner != null) {
                codeScanner.startPreview();
            }
        }
    }

    /**
     * Unlike scheduleCameraTimeout, this only restarts the preview in the two camera modes.
     */
    private void startCameraPreview() {
        if (searchMode == LoyaltyCardSearchEnum.camera_and_reader || searchMode == LoyaltyCardSearchEnum.camera) {
            if (codeScanner != null) {
                codeScanner.startPreview();
            }
        }
    }

    /**
     * Tags the search as qr_code rather than the barcode type used for typed numbers. The decoded
     * text is shown in the field untrimmed but searched trimmed.
     */
    public final void searchByQrCode(Result result) {
        PBDisplayUtils.lockOrientation(getBistroActivity());
        getBistroActivity().showLoadingDialog(getBistroActivity().getString(R.string.loyalty_card_progress));
        cardNumberEditText.setText(result.getText());
        findTask = new LoyaltyCardFindAsyncTask(getApp(), DeviceType.qr_code, result.getText().trim());
        findTask.subscribe(this);
    }

    @Optional
    @OnClick(R.id.loyalty_back_button)
    public void onBackClick() {
        ((LoyaltyCardActivity) getBistroActivity()).onCloseClicked();
    }

    /**
     * initScanner touches views, so it is posted to the UI thread; it is skipped once the fragment
     * is detached.
     */
    @Override
    public void onCameraLoaded(CodeScanner codeScanner, CodeScannerView scannerView) {
        if (isAdded()) {
            getBistroActivity().runOnUiThread(() -> initScanner(codeScanner, scannerView));
        }
    }

    /**
     * New card needs a logged-in cashier and opens the edit screen prefilled with the typed
     * number. Cancel returns to the camera page and restarts the 60-second timeout.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_new_card:
                    User user = getApp().getCurrentCashier();
                    if (user != null) {
                        final LoyaltyCardEditFragment fragment = new LoyaltyCardEditFragment();
                        fragment.setUser(user);
                        final Bundle args = new Bundle();
                        args.putString("bundle_loyalty_card_number", cardNumberEditText.getText().toString());
                        fragment.setArguments(args);
                        getBistroActivity().injectFragment(fragment, R.id.content, -1, -1, false, true);
                    } else {
                        getBistroActivity().showToast(R.string.bistro_toast_cashier_login_reminder, 2);
                    }
                    break;
                case R.id.button_cancel:
                    startCameraPreview();
                    flipper.setDisplayedChild(1);
                    scheduleCameraTimeout();
                    break;
                case R.id.button_find:
                    findLoyaltyCard(cardNumberEditText.getText().toString());
                    break;
            }

        }
    };

    /**
     * Only the TM layout reacts. A focused field gets a blue-tinted search icon, and mutate keeps
     * the tint off other drawables loaded from the same resource. On blur, a freshly loaded icon
     * has its filter cleared.
     */
    @OnFocusChange(R.id.edit_card_number_filter)
    public void onEditCardNumberFocusChange(boolean hasFocus) {
        if (!getBistroActivity().isTm()) {
            return;
        }
        Drawable img = ContextCompat.getDrawable(getBistroActivity(), R.drawable.search_icon);
        if (hasFocus && img != null) {
            img = img.mutate();
            img.setColorFilter(getBistroActivity().getResources().getColor(R.color.bistro_main_blue), PorterDuff.Mode.SRC_ATOP);
        } else if (img != null) {
            img.setColorFilter(null);
        }
        findCardButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
    }

    /**
     * Unsubscribes any running search first, so a new decode supersedes it.
     */
    @Override
    public void onDecoded(@NonNull Result result) {
        if (isAdded()) {
            if (findTask != null) {
                findTask.unsubscribe();
            }
            getBistroActivity().runOnUiThread(() -> searchByQrCode(result));
        }
    }

    /**
     * The error view is built on the UI thread and only while the fragment is attached.
     */
    @Override
    public void onError(@NonNull Throwable throwable) {
        if (isAdded()) {
            getBistroActivity().runOnUiThread(this::showCameraError);
        }
    }

    /**
     * Cancelling the timeout keeps the error text on screen rather than flipping to the manual
     * page after 60 s.
     */
    public final void showCameraError() {
        scannerLayout.removeAllViews();
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        TextView tw = new TextView(getApp());
        tw.setText(getString(R.string.loyalty_card_camera_error));
        tw.setGravity(Gravity.CENTER_HORIZONTAL);
        tw.setTextColor(getResources().getColor(R.color.list_item_font_color_name));
        tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        scannerLayout.addView(tw);
    }

    // Releases the camera and shows the manual input page once the timeout passes
    public class CameraRunnable implements Runnable {
        /**
         * Volatile because cancel and run may happen on different threads; a set flag turns run
         * into a no-op.
         */
        public volatile boolean cancelled = false;

        @Override
        public void run() {
            if (!cancelled) {
                // Acts only while the camera page is still shown and a scanner exists. The camera
                // is released even when the fragment is no longer added, and the page is flipped
                // only when it is.
                if (flipper.getDisplayedChild() != 0 && codeScanner != null) {
                    codeScanner.releaseResources();
                    if (isAdded()) {
                        flipper.setDisplayedChild(0);
                    }
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Closes the loading dialog opened by findLoyaltyCard or searchByQrCode.
     */
    @Override
    public void onFindFinish() {
        if (isAdded()) {
            getBistroActivity().hideLoadingDialog();
        }
    }

    /**
     * An active card opens the info screen. An inactive one only shows a toast with its number and
     * leaves this page as it is.
     */
    @Override
    public void onFindSuccess(LoyaltyCard loyaltyCard) {
        if (isAdded() && getBistroActivity() != null) {
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
            if (loyaltyCard.isActive()) {
                getBistroActivity().injectFragment(LoyaltyCardInfoFragment.newInstance(loyaltyCard), R.id.content, -1, -1, false, true);
            } else {
                showToast(R.string.loyalty_card_disabled, 2, loyaltyCard.getNumber());
            }
        }
    }

    @Override
    public void onFindFailure(ScannedBarcodeTypeContainer container) {
        if (isAdded() && getBistroActivity() != null) {
            // After a failed lookup, the manual page is shown before the activity decides what to
            // do with the scanned content.
            flipper.setDisplayedChild(0);
            if (container != null && ((LoyaltyCardActivity) getBistroActivity()).getButtonType() == ButtonType.loyalty_card && container.getType() != ScannedBarcodeType.unknown) {
                // A code of another known type closes with the scanned object (only on loyalty cards mode!).
                ((LoyaltyCardActivity) getBistroActivity()).closeWithScannedObject(container);
            } else {
                ((LoyaltyCardActivity) getBistroActivity()).showCodeAssignDialog(container);
            }
        }
    }

    /**
     * Target of previewRunnable, posted 1000 ms after resume.
     */
    public final void startScannerPreview() {
        if (codeScanner != null) {
            codeScanner.startPreview();
        }
    }

    /**
     * Removes any queued timeout so it cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        if (findTask != null) {
            findTask.unsubscribe();
        }
        getBistroActivity().getHandler().removeCallbacks(cameraRunnable);
        super.onDestroy();
    }

    /**
     * Releases the camera and saves its current flash and autofocus settings to preferences.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        if (codeScanner != null) {
            codeScanner.releaseResources();
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraFlash(codeScanner.isFlashEnabled());
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraAutoFocus(codeScanner.isAutoFocusEnabled());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released and any pending loader is dropped on pause. onResume restarts the
        // preview for an existing scanner, or starts a new loader otherwise.
        getBistroActivity().getHandler().removeCallbacks(previewRunnable);
        if (codeScanner != null) {
            codeScanner.releaseResources();
        }
        // Cleared so that onResume starts a new loader.
        if (cameraLoader != null) {
            cameraLoader.unsubscribe();
            cameraLoader = null;
        }
    }

    /**
     * In camera modes, an existing scanner gets its preview restarted after 1000 ms. Otherwise a
     * loader is created only when none is pending, which avoids a second loader.
     */
    @Override
    public void onResume() {
        super.onResume();
        PBDisplayUtils.lockOrientation(getBistroActivity());
        if (searchMode == LoyaltyCardSearchEnum.camera || searchMode == LoyaltyCardSearchEnum.camera_and_reader) {
            if (codeScanner != null) {
                getBistroActivity().getHandler().postDelayed(previewRunnable, 1000L);
            } else if (cameraLoader == null) {
                cameraLoader = new LoyaltyCardCameraLoader(this, getApp());
                cameraLoader.execute(1000L);
            }
        }
    }
}
