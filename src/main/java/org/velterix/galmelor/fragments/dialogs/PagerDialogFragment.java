/*
 * Shows a full-screen dialog with four tabs that attach contact details to the current order: a
 * pager number typed on a keypad, a loyalty card found by camera scan, an SMS phone number with a
 * language, and an e-mail address with a language. Each tab writes into the order's pager number
 * or into its string-keyed pager details, and every save and clear handler then calls
 * updateOrder(false) when the host is a BaseOrderActivity. On the camera tab a loader hands over a
 * CodeScanner and its view. A decoded barcode then starts a card search, which reports back
 * through onFindSuccess, onFindFailure and onFindFinish. A delayed runnable stops the preview
 * after a minute, and the lifecycle methods release the camera, cancel that runnable and
 * unsubscribe pending tasks.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.google.zxing.Result;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.enums.LoyaltyCardSearchEnum;
import org.velterix.galmelor.interfaces.OnCameraLoadedListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnFindCardListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardCameraLoader;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardFindAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.BistroTabBar;

/**
 * Receives callbacks from four sources: the tab bar (onTabSelected), the card search task
 * (onFind*), the camera loader (onCameraLoaded) and the CodeScanner itself (onDecoded, onError).
 * It assumes getBistroActivity() returns an activity that has a current order.
 */
public class PagerDialogFragment extends BistroDialogFragment implements BistroTabBar.OnBistroTabBarListener, OnFindCardListener, OnCameraLoadedListener, DecodeCallback, ErrorCallback {

    @BindView(R.id.numpad)
    TableLayout numpad;

    @BindView(R.id.edit_pager_number)
    TextView inputTextView;

    @BindView(R.id.edit_pager_camera)
    TextView inputCameraTextView;

    @BindView(R.id.numpad_sms)
    TableLayout numpadSMS;

    @BindView(R.id.edit_pager_sms)
    TextView inputSMSTextView;

    @BindView(R.id.edit_pager_email)
    EditText inputEmailTextView;

    @BindView(R.id.radio_polish_sms)
    RadioButton polishSMS;

    @BindView(R.id.radio_english_sms)
    RadioButton englishSMS;

    @BindView(R.id.radio_polish_email)
    RadioButton polishEmail;

    @BindView(R.id.radio_english_email)
    RadioButton englishEmail;

    @BindView(R.id.save)
    View save;

    @BindView(R.id.save_sms)
    View saveSMS;

    @BindView(R.id.save_email)
    View saveEmail;

    @BindView(R.id.clear)
    ImageButton clear;

    @BindView(R.id.clear_sms)
    ImageButton clearSMS;

    @BindView(R.id.clear_email)
    ImageButton clearEmail;

    @BindView(R.id.clear_camera)
    ImageButton clearCamera;

    @BindView(R.id.viewFlipper1)
    ViewFlipper flipper;

    @BindView(R.id.tab_bar)
    BistroTabBar tabBar;

    @BindView(R.id.text_searching_by_camera)
    TextView searchingLabel;

    @BindView(R.id.progress_layout)
    ProgressBar progressLayout;

    @BindView(R.id.scanner_layout)
    FrameLayout scannerLayout;

    @BindView(R.id.camera_no_title)
    TextView cameraNoTitle;

    @BindView(R.id.camera_title)
    TextView cameraTitle;


    /**
     * The loader that is building the scanner. It is replaced, and the old one unsubscribed, each
     * time the camera tab starts a new load, so only the latest loader can reach onCameraLoaded.
     */
    @Nullable
    public LoyaltyCardCameraLoader cameraLoader;
    /**
     * Read once in onCreate. Only the camera and camera_and_reader modes start the camera loader
     * or resume the preview.
     */
    public LoyaltyCardSearchEnum searchMode;

    /**
     * The running card search, kept so it can be unsubscribed when a new code is decoded or the
     * view is destroyed.
     */
    @Nullable
    public LoyaltyCardFindAsyncTask findTask;

    /**
     * Set only in setupScanner. It stays null until the camera tab has loaded once, which is why
     * several paths check it before use.
     */
    public CodeScanner codeScanner;
    public CodeScannerView codeScannerView;

    /**
     * The pending preview-stop timer. Each new one replaces the previous one, which is cancelled
     * through its flag rather than removed from the handler.
     */
    public CameraRunnable cameraRunnable;


    /**
     * Cancels any earlier timer so it cannot stop the new preview, then posts a fresh one for
     * 60000 ms (60 s) and starts the preview. Nothing is posted or started when the fragment has
     * no activity.
     */
    private void restartCameraRunnable() {
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }
        cameraRunnable = new CameraRunnable();

        if (getBistroActivity() != null) {
            getBistroActivity().getHandler().postDelayed(cameraRunnable, 60000L);

            codeScanner.startPreview();
        }
    }

    /**
     * Stops the camera preview after a delay; tapping the scanner view starts it again.
     */
    public class CameraRunnable implements Runnable {

        /**
         * Volatile because cancel() and run() may be called from different threads. A cancelled
         * runnable still runs when its time comes, but it does nothing.
         */
        public volatile boolean cancelled = false;

        @Override
        public void run() {
            // Stops the preview only while a tab other than the pager keypad (child 0) is showing
            // and a scanner exists. The scanner view then becomes tappable to restart it.
            if (!cancelled && flipper.getDisplayedChild() != 0 && getCodeScanner() != null) {
                getCodeScanner().stopPreview();
                getCodeScannerView().setOnClickListener(this::restartPreview);
            }
        }

        /**
         * Restarts the preview on tap without posting a new stop timer, so after this the preview
         * runs until another timer is armed by setupScanner.
         */
        public final void restartPreview(View v) {
            getCodeScanner().startPreview();
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private CodeScanner getCodeScanner() {
        return codeScanner;
    }

    private CodeScannerView getCodeScannerView() {
        return codeScannerView;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window setup in onCreateView repeats the no-title request for the dialog that this
        // style creates.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);

        // The default passed in is the camera mode's name. The stored string must exactly match an
        // enum constant, because valueOf throws IllegalArgumentException for any other text.
        String stringSearchMode = PBLPreferencesUtils.getLoyaltyCardSearching(LoyaltyCardSearchEnum.camera.name());
        searchMode = LoyaltyCardSearchEnum.valueOf(stringSearchMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The TM layouts go with smaller tab sizes passed to the tab bar below (120/500 instead of
        // 200/800).
        int layout = (getBistroActivity().isTm() ? R.layout.dialog_pager_container_tm : R.layout.dialog_pager_container);
        View view = inflater.inflate(layout, container, false);
        // Must run before any bound view field is touched. Every @BindView field and @OnClick
        // handler depends on this call.
        ButterKnife.bind(this, view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pre-fills the keypad field with an already saved pager number, so reopening the dialog
        // shows it.
        if (getBistroActivity().getCurrentOrder().getPagerNo() != null) {
            inputTextView.setText(String.valueOf(getBistroActivity().getCurrentOrder().getPagerNo()));
        }

        tabBar.initialize(this, getResources().getStringArray(R.array.pager_tabs), getBistroActivity().isTm() ? 120 : 200, getBistroActivity().isTm() ? 500 : 800);

        // These listeners keep the stored language in step with the radio buttons. Each one acts
        // only on checked == true and only when the matching contact is already saved.
        englishSMS.setOnCheckedChangeListener(this::onEnglishSmsCheckedChanged);
        englishEmail.setOnCheckedChangeListener(this::onEnglishEmailCheckedChanged);
        polishEmail.setOnCheckedChangeListener(this::onPolishEmailCheckedChanged);
        polishSMS.setOnCheckedChangeListener(this::onPolishSmsCheckedChanged);

        // Posted to the tab bar's queue so the scroll and selection run after onCreateView returns
        // and the view is attached.
        tabBar.post(this::restoreSelectedTab);

        return view;
    }

    private void onEnglishSmsCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Without a saved phone number the language is not stored here. saveSMS reads the radio
        // state itself when the number is saved.
        if(checked && getBistroActivity().getCurrentOrder().getPagerDetails("phone_no") != null) {
            getBistroActivity().getCurrentOrder().addPagerDetails("sms_lang", "en");
        }
    }

    public final void onPolishSmsCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if(checked && getBistroActivity().getCurrentOrder().getPagerDetails("phone_no") != null) {
            getBistroActivity().getCurrentOrder().addPagerDetails("sms_lang", "pl");
        }
    }

    private void onEnglishEmailCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // An e-mail language is recorded only once an e-mail is stored. Before that, saveEmail
        // takes the language from the radio state.
        if(checked &&  getBistroActivity().getCurrentOrder().getPagerDetails("email") != null) {
            getBistroActivity().getCurrentOrder().addPagerDetails("email_lang", "en");
        }
    }

    private void onPolishEmailCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if(checked &&  getBistroActivity().getCurrentOrder().getPagerDetails("email") != null) {
            getBistroActivity().getCurrentOrder().addPagerDetails("email_lang", "pl");
        }
    }


    /**
     * Defaults to tab 0 when no tab was stored. The scroll offset is the tab index times 200; for
     * example, tab 2 scrolls to x = 400. setSelection then leads to onTabSelected, which shows the
     * matching flipper page.
     */
    public final void restoreSelectedTab() {
        int selTab = PBLPreferencesUtils.getPagerTab(0);
        tabBar.scrollTo(selTab * 200, 0);
        tabBar.setSelection(selTab);
    }

    @Override
    public void onResume() {
        super.onResume();

        PBDisplayUtils.lockOrientation(getBistroActivity());

        // The camera preview is resumed only in the camera modes, only if a scanner has already
        // been set up, and only while the camera tab is shown. The 1000 ms delay runs before the
        // preview starts again.
        if (searchMode == LoyaltyCardSearchEnum.camera || searchMode == LoyaltyCardSearchEnum.camera_and_reader) {
            if (codeScanner != null && flipper.getDisplayedChild() == 1) {
                getBistroActivity().getHandler().postDelayed(this::resumePreview, 1000L);
            }
        } else {
            // Without the camera there is nothing to load, so the searching label is shown and the
            // spinner hidden.
            searchingLabel.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.save)
    public void save() {
        // The keypad only appends digits, so the text is numeric, but it must fit in an int for
        // Integer.valueOf. The number is stored twice: as the order's pager number and as the
        // "pager_no" detail string.
        if (!TextUtils.isEmpty(inputTextView.getText())) {
            getBistroActivity().getCurrentOrder().setPagerNo(Integer.valueOf(inputTextView.getText().toString()));
            getBistroActivity().getCurrentOrder().addPagerDetails("pager_no", inputTextView.getText().toString());
            showToast(R.string.settings_reports_info, 0);
            // After saving, the keypad and save button are hidden and the clear button shown.
            // clearPager reverses this.
            numpad.setVisibility(View.GONE);
            save.setVisibility(View.GONE);
            clear.setVisibility(View.VISIBLE);
        }

        // Runs even when the field was empty and nothing was saved.
        if (getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }
    }

    @OnClick(R.id.close)
    public void close() {
        // Uses the state-loss variant so closing still works after the host has saved its state.
        dismissAllowingStateLoss();
    }


    @OnClick({R.id.camera_key_0, R.id.camera_key_1, R.id.camera_key_2, R.id.camera_key_3, R.id.camera_key_4, R.id.camera_key_5, R.id.camera_key_6, R.id.camera_key_7, R.id.camera_key_8,
            R.id.camera_key_9, R.id.cancel_back})
    public void numPadClick(View view) {
        // Backspace removes the last character; on an empty field it does nothing.
        if (view.getId() == R.id.cancel_back) {
            if (inputTextView.length() > 0) {
                inputTextView.setText(inputTextView.getText().toString().substring(0, inputTextView.length() - 1));
            }
        } else {
            String textInText = inputTextView.getText().toString();
            if (view.getTag() != null) {
                // Each key's tag must be a string of digits, because it is parsed as an int before
                // being appended. For example, tag "7" on text "12" gives "127". Keys without a
                // tag are ignored.
                int numberButton = Integer.valueOf((String) view.getTag());
                textInText = textInText + numberButton;

                inputTextView.setText(textInText);
            }
        }
    }


    @OnClick(R.id.save_sms)
    public void saveSMS() {
        if (!TextUtils.isEmpty(inputSMSTextView.getText())) {

            getBistroActivity().getCurrentOrder().addPagerDetails("phone_no", inputSMSTextView.getText().toString());
            getBistroActivity().getCurrentOrder().addPagerDetails("sms_lang", englishSMS.isChecked() ? "en" : "pl");
            showToast(R.string.settings_reports_info, 0);
            numpadSMS.setVisibility(View.GONE);
            saveSMS.setVisibility(View.GONE);
            clearSMS.setVisibility(View.VISIBLE);
        }

        if (getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }
    }

    @OnClick(R.id.clear)
    public void clearPager() {

        // Clears both places where save() stored the number, so the order no longer carries a
        // pager.
        getBistroActivity().getCurrentOrder().setPagerNo(null);
        getBistroActivity().getCurrentOrder().removePagerDetails("pager_no");

        if (getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }

        numpad.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        clear.setVisibility(View.GONE);

        inputTextView.setText("");
    }

    @OnClick(R.id.clear_sms)
    public void clearSMS() {
        // Removes the language together with the phone number, because the language listeners and
        // tab 2 only treat sms_lang as meaningful when phone_no is present.
        getBistroActivity().getCurrentOrder().removePagerDetails("phone_no");
        getBistroActivity().getCurrentOrder().removePagerDetails("sms_lang");

        if (getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }

        numpadSMS.setVisibility(View.VISIBLE);
        saveSMS.setVisibility(View.VISIBLE);
        clearSMS.setVisibility(View.GONE);

        inputSMSTextView.setText("");
    }

    @OnClick({R.id.sms_key_0, R.id.sms_key_1, R.id.sms_key_2, R.id.sms_key_3, R.id.sms_key_4, R.id.sms_key_5, R.id.sms_key_6, R.id.sms_key_7, R.id.sms_key_8,
            R.id.sms_key_9, R.id.cancel_back_sms, R.id.sms_key_pause})
    public void numSMSPadClick(View view) {
        if (view.getId() == R.id.cancel_back_sms) {
            if (inputSMSTextView.length() > 0) {
                inputSMSTextView.setText(inputSMSTextView.getText().toString().substring(0, inputSMSTextView.length() - 1));
            }
        } else {
            String textInText = inputSMSTextView.getText().toString();
            if (view.getTag() != null) {
                // Unlike the pager keypad, the tag is appended as raw text without parsing, so the
                // pause key can add its non-digit tag to the number.
                String numberButton = (String) view.getTag();
                textInText = textInText + numberButton;

                inputSMSTextView.setText(textInText);
            }
        }
    }

    @OnClick(R.id.save_email)
    public void saveEmail() {
        // An empty or invalid address gives a warning toast (type 2) and leaves the field
        // editable. On success the field is locked until clearEmail unlocks it.
        if(!TextUtils.isEmpty(inputEmailTextView.getText()) && PBLStringUtils.isMailValid(inputEmailTextView.getText().toString())) {

            getBistroActivity().getCurrentOrder().addPagerDetails("email", inputEmailTextView.getText().toString());
            getBistroActivity().getCurrentOrder().addPagerDetails("email_lang", englishEmail.isChecked() ? "en" : "pl");
            showToast(R.string.settings_reports_info, 0);
            saveEmail.setVisibility(View.GONE);
            clearEmail.setVisibility(View.VISIBLE);
            hideKeyboard(inputEmailTextView);
            inputEmailTextView.setEnabled(false);
        }else {
            showToast(R.string.settings_reports_warn, 2);
        }

        // The order is updated even after a rejected address.
        if(getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity)getBistroActivity()).updateOrder(false);
        }
    }

    @OnClick(R.id.clear_email)
    public void clearEmail() {
        // Both keys go, so a later save writes the language afresh from the radio buttons.
        getBistroActivity().getCurrentOrder().removePagerDetails("email_lang");
        getBistroActivity().getCurrentOrder().removePagerDetails("email");

        if(getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }

        saveEmail.setVisibility(View.VISIBLE);
        clearEmail.setVisibility(View.GONE);

        inputEmailTextView.setText("");
        // Re-enables the field that a successful save or tab 3 disabled.
        inputEmailTextView.setEnabled(true);
    }

    /**
     * Posted from onResume with a 1000 ms delay. It assumes codeScanner was set, which onResume
     * checks before posting.
     */
    public final void resumePreview() {
        getCodeScanner().startPreview();
    }

    @Override
    public void onTabSelected(int tabNo) {
        // Tab indexes and flipper child indexes are the same numbers (0 pager, 1 camera, 2 SMS, 3
        // e-mail), and CameraRunnable and onResume rely on child 1 being the camera.
        flipper.setDisplayedChild(tabNo);

        PBLPreferencesUtils.putPagerTab(tabNo);

        if (tabNo == 0) {
            // Leaving the camera tab frees the camera and cancels the pending stop, so the
            // runnable cannot act on a released scanner.
            if (getCodeScanner() != null) {
                getCodeScanner().releaseResources();
                if (cameraRunnable != null) {
                    cameraRunnable.cancel();
                }
            }

            if (getBistroActivity().getCurrentOrder().getPagerNo() != null) {
                inputTextView.setText(String.valueOf(getBistroActivity().getCurrentOrder().getPagerNo()));
                save.setVisibility(View.GONE);
                numpad.setVisibility(View.GONE);
                clear.setVisibility(View.VISIBLE);
            } else {
                save.setVisibility(View.VISIBLE);
                numpad.setVisibility(View.VISIBLE);
                clear.setVisibility(View.GONE);
            }
        } else if (tabNo == 1) {
            // A stored card_id means a card was already chosen. The number is shown and no camera
            // load starts, so the scanner is not built again.
            if (getBistroActivity().getCurrentOrder().getPagerDetails("card_id") != null) {
                inputCameraTextView.setText(getBistroActivity().getCurrentOrder().getPagerDetails("card_id"));

                clearCamera.setVisibility(View.VISIBLE);
                cameraTitle.setVisibility(View.GONE);
                cameraNoTitle.setVisibility(View.VISIBLE);
                inputCameraTextView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else {

                clearCamera.setVisibility(View.GONE);
                cameraTitle.setVisibility(View.VISIBLE);
                cameraNoTitle.setVisibility(View.GONE);
                inputCameraTextView.setVisibility(View.GONE);

                if (searchMode == LoyaltyCardSearchEnum.camera || searchMode == LoyaltyCardSearchEnum.camera_and_reader) {

                    // Stops the previous loader's result from arriving, so only the newest loader
                    // calls onCameraLoaded.
                    if (cameraLoader != null) {
                        cameraLoader.unsubscribe();
                    }

                    cameraLoader = new LoyaltyCardCameraLoader(this, getApp());
                    // The spinner shown next stays up until the layout changes. setupScanner
                    // replaces the layout's content but does not hide it.
                    cameraLoader.execute(1000L);

                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (tabNo == 2) {
            if (getCodeScanner() != null) {
                getCodeScanner().releaseResources();
                if (cameraRunnable != null) {
                    cameraRunnable.cancel();
                }
            }

            if (getBistroActivity().getCurrentOrder().getPagerDetails("phone_no") != null) {
                inputSMSTextView.setText(getBistroActivity().getCurrentOrder().getPagerDetails("phone_no"));

                // When a phone number exists but no language does, Polish is written into the
                // order as the default. Only "en" checks the English button; any other value
                // leaves the radio buttons as they are.
                if (getBistroActivity().getCurrentOrder().getPagerDetails("sms_lang") != null) {

                    if ("en".equals(getBistroActivity().getCurrentOrder().getPagerDetails("sms_lang"))) {
                        englishSMS.setChecked(true);
                    }
                }else {
                    getBistroActivity().getCurrentOrder().addPagerDetails("sms_lang", "pl");
                }

                saveSMS.setVisibility(View.GONE);
                numpadSMS.setVisibility(View.GONE);
                clearSMS.setVisibility(View.VISIBLE);
            } else {
                saveSMS.setVisibility(View.VISIBLE);
                numpadSMS.setVisibility(View.VISIBLE);
                clearSMS.setVisibility(View.GONE);
            }
        } else if(tabNo == 3) {
            if (getCodeScanner() != null) {
                getCodeScanner().releaseResources();
                if (cameraRunnable != null) {
                    cameraRunnable.cancel();
                }
            }

            if(getBistroActivity().getCurrentOrder().getPagerDetails("email") != null) {
                inputEmailTextView.setText(getBistroActivity().getCurrentOrder().getPagerDetails("email"));
                // A stored address is shown read-only and must be cleared before it can be edited.
                inputEmailTextView.setEnabled(false);
                if (getBistroActivity().getCurrentOrder().getPagerDetails("email_lang") != null) {

                    if ("en".equals(getBistroActivity().getCurrentOrder().getPagerDetails("email_lang"))) {
                        englishEmail.setChecked(true);
                    }
                }else {
                    getBistroActivity().getCurrentOrder().addPagerDetails("email_lang", "pl");
                }

                saveEmail.setVisibility(View.GONE);
                clearEmail.setVisibility(View.VISIBLE);
            } else {
                inputEmailTextView.setEnabled(true);

                saveEmail.setVisibility(View.VISIBLE);
                clearEmail.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.clear_camera)
    public void clearCamera() {
        // Removes every key a scan can set (device_id, user_id, card_id), whichever path stored
        // them.
        getBistroActivity().getCurrentOrder().removePagerDetails("device_id");
        getBistroActivity().getCurrentOrder().removePagerDetails("user_id");
        getBistroActivity().getCurrentOrder().removePagerDetails("card_id");

        if (getBistroActivity() instanceof BaseOrderActivity) {
            ((BaseOrderActivity) getBistroActivity()).updateOrder(false);
        }

        clearCamera.setVisibility(View.GONE);
        cameraTitle.setVisibility(View.VISIBLE);
        cameraNoTitle.setVisibility(View.GONE);
        inputCameraTextView.setVisibility(View.GONE);

        inputCameraTextView.setText("");

        // In the camera modes a new loader starts straight away, so the operator can scan again
        // without switching tabs.
        if (searchMode == LoyaltyCardSearchEnum.camera || searchMode == LoyaltyCardSearchEnum.camera_and_reader) {
            if (cameraLoader != null) {
                cameraLoader.unsubscribe();
            }

            cameraLoader = new LoyaltyCardCameraLoader(this, getApp());
            cameraLoader.execute(1000L);
        }
    }

    @Override
    public void onFindSuccess(LoyaltyCard loyaltyCard) {

        if (getBistroActivity() != null) {
            // The cast assumes the host is a BaseOrderActivity. Any other host throws
            // ClassCastException.
            BaseOrderActivity activity = (BaseOrderActivity) getBistroActivity();

            // A card without a client or user stores nothing and leaves the scanner showing.
            if (loyaltyCard != null && loyaltyCard.getClient() != null && loyaltyCard.getClient().getUser() != null) {

                getBistroActivity().getCurrentOrder().addPagerDetails("user_id", loyaltyCard.getClient().getUser().getId().toString());
                getBistroActivity().getCurrentOrder().addPagerDetails("card_id", loyaltyCard.getNumber());
                // A found card replaces any device id left over from an earlier device-card scan.
                getBistroActivity().getCurrentOrder().removePagerDetails("device_id");


                if(loyaltyCard.getClient().hasPhone()) {
                    getBistroActivity().getCurrentOrder().addPagerDetails("phone_no", loyaltyCard.getClient().getPhone());
                    // The SMS language follows the SMS tab's current radio state, as saveSMS does.
                    getBistroActivity().getCurrentOrder().addPagerDetails("sms_lang", englishSMS.isChecked() ? "en" : "pl");
                }



                inputCameraTextView.setText(loyaltyCard.getNumber());

                if (codeScannerView != null) {
                    codeScannerView.setVisibility(View.GONE);
                }
                clearCamera.setVisibility(View.VISIBLE);
                cameraTitle.setVisibility(View.GONE);
                cameraNoTitle.setVisibility(View.VISIBLE);
                inputCameraTextView.setVisibility(View.VISIBLE);
                // Removes the scanner view from the layout after hiding it, so the camera tab
                // shows only the card number.
                scannerLayout.removeAllViews();

                // The order is refreshed only when this call reports true.
                if (loyaltyCard.acceptAssignLoyaltyCardToOrder(getApp(), getCurrentCashier(), activity.getCurrentOrder(), activity, true, getBistroActivity())) {
                    activity.updateOrder(false);
                }
            }
        }
    }

    @Override
    public void onFindFailure(ScannedBarcodeTypeContainer scannedContainer) {

        // Clears all three keys first, so identifiers from an earlier scan cannot be mixed with
        // this one.
        getBistroActivity().getCurrentOrder().removePagerDetails("user_id");
        getBistroActivity().getCurrentOrder().removePagerDetails("card_id");
        getBistroActivity().getCurrentOrder().removePagerDetails("device_id");

        // A number such as "B1234567" counts as a device card: device_id becomes 1234567 and
        // card_id keeps the full text. Any other number is stored only as card_id, and in that
        // case the scanner is hidden but not removed from the layout.
        if (isDeviceCardNumber(scannedContainer.getNumber())) {

            getBistroActivity().getCurrentOrder().addPagerDetails("device_id", parseDeviceId(scannedContainer.getNumber()).toString());
            getBistroActivity().getCurrentOrder().addPagerDetails("card_id", scannedContainer.getNumber());

            inputCameraTextView.setText(scannedContainer.getNumber());
            showToast(R.string.settings_reports_info, 0);
            codeScannerView.setVisibility(View.GONE);
            clearCamera.setVisibility(View.VISIBLE);
            cameraTitle.setVisibility(View.GONE);
            cameraNoTitle.setVisibility(View.VISIBLE);
            inputCameraTextView.setVisibility(View.VISIBLE);
            scannerLayout.removeAllViews();

        } else {

            getBistroActivity().getCurrentOrder().addPagerDetails("card_id", scannedContainer.getNumber());

            inputCameraTextView.setText(scannedContainer.getNumber());
            showToast(R.string.settings_reports_info, 0);
            codeScannerView.setVisibility(View.GONE);
            clearCamera.setVisibility(View.VISIBLE);
            cameraTitle.setVisibility(View.GONE);
            cameraNoTitle.setVisibility(View.VISIBLE);
            inputCameraTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFindFinish() {
        // The search can finish after the dialog is gone, so the loading dialog is hidden only
        // while the fragment is attached.
        if (isAdded()) {
            getBistroActivity().hideLoadingDialog();
        }
    }

    // A number longer than six characters starting with "B" carries a device id.
    public final Long parseDeviceId(String barcodeFormatedString) {
        // Every "B" in the text is removed before parsing. Text that does not parse, or that fails
        // the length and prefix test, gives 0.
        if (barcodeFormatedString != null && barcodeFormatedString.length() > 6 && barcodeFormatedString.startsWith("B")) {
            try {
                return Long.valueOf(barcodeFormatedString.replace("B", ""));
            } catch (Exception ex) {
                return 0L;
            }
        }
        return 0L;
    }

    public final boolean isDeviceCardNumber(String barcodeFormatedString) {
        // Requires more than six characters, a leading "B", and a positive value once the B's are
        // removed. For example, "B000000" parses to 0 and "B12X456" does not parse, so both return
        // false.
        if (barcodeFormatedString != null && barcodeFormatedString.length() > 6 && barcodeFormatedString.startsWith("B")) {
            try {
                Long deviceId = Long.valueOf(barcodeFormatedString.replace("B", ""));

                if (deviceId > 0) {
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onCameraLoaded(CodeScanner codeScanner, CodeScannerView codeScannerView) {
        // Hands the scanner to the UI thread, because setupScanner changes views. The isAdded
        // guard drops a result that arrives after the dialog has closed.
        if (isAdded()) {
            getBistroActivity().runOnUiThread(() -> setupScanner(codeScanner, codeScannerView));
        }
    }

    public final void setupScanner(CodeScanner codeScanner, CodeScannerView codeScannerView) {
        this.codeScanner = codeScanner;
        this.codeScannerView = codeScannerView;

        // Clears whatever is in the layout (a previous scanner or the camera error text) before
        // the new view is added.
        scannerLayout.removeAllViews();

        // Cancels the old timer before the new scanner starts. restartCameraRunnable cancels it
        // again, which does no harm.
        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }

        // Callbacks are set before the view is added and the preview started, so the first decode
        // or error already reaches this fragment.
        codeScanner.setErrorCallback(this);
        codeScanner.setDecodeCallback(this);

        scannerLayout.addView(codeScannerView);

        restartCameraRunnable();
    }

    @Override
    public void onDecoded(@NonNull Result result) {
        if (isAdded()) {
            // Stop listening to a search that may still be running
            if (findTask != null) {
                // Earlier searches stop reporting here, so only the result for the latest code
                // reaches onFind*.
                findTask.unsubscribe();
            }

            getBistroActivity().runOnUiThread(() -> startCardSearch(result));
        }
    }

    public final void startCardSearch(Result result) {
        // Locks orientation during the search; onDestroyView unlocks it.
        PBDisplayUtils.lockOrientation(getBistroActivity());

        getBistroActivity().showLoadingDialog(getBistroActivity().getString(R.string.loyalty_card_progress));

        // The scanned text is trimmed and searched as a QR code. subscribe(this) routes the
        // outcome to onFindSuccess or onFindFailure, and then to onFindFinish.
        findTask = new LoyaltyCardFindAsyncTask(getApp(), DeviceType.qr_code, result.getText().trim());
        findTask.subscribe(this);
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        if (isAdded()) {
            // Errors can come while the dialog is closing, so the view work runs only while
            // attached and on the UI thread.
            getBistroActivity().runOnUiThread(this::showCameraError);
        }
    }

    public final void showCameraError() {
        // Replaces the scanner with a centred 30sp message and cancels the stop timer, since there
        // is no preview left to stop.
        scannerLayout.removeAllViews();

        if (cameraRunnable != null) {
            cameraRunnable.cancel();
        }

        TextView err = new TextView(getApp());
        err.setText(getString(R.string.loyalty_card_camera_error));
        err.setGravity(Gravity.CENTER_HORIZONTAL);
        err.setTextColor(getResources().getColor(R.color.list_item_font_color_name));
        err.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);

        scannerLayout.addView(err);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (codeScanner != null) {
            // Frees the camera while paused. onResume starts the preview again only when the
            // camera tab is still shown.
            codeScanner.releaseResources();
        }

        if (cameraLoader != null) {
            // Unsubscribes the loader so a scanner that loads while paused is not delivered.
            cameraLoader.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the posted stop timer from the handler so it does not run after the fragment is
        // destroyed.
        getBistroActivity().getHandler().removeCallbacks(cameraRunnable);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the search so a result arriving after the view is gone never touches the
        // unbound fields.
        if (findTask != null) {
            findTask.unsubscribe();
        }

        PBLDisplayUtils.unlockOrientation(getBistroActivity());

        if (codeScanner != null) {
            codeScanner.releaseResources();
            // The flash and autofocus states are read from the scanner and saved for next time.
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraFlash(codeScanner.isFlashEnabled());
            PBLPreferencesUtils.putLoyaltyCardSearchingCameraAutoFocus(codeScanner.isAutoFocusEnabled());
        }

        super.onDestroyView();
    }
}
