/*
 * Drives a receipt screen through the ReceiptUI callbacks: it tracks phone and email input to
 * enable sending, posts a receipt request on the event bus, and starts printing, image caching or
 * PDF sharing through ReceiptPrinterHelper. A non-null Screen selects screen mode, where receipt
 * URLs, phone rules and the request directive come from server-driven data; a null Screen selects
 * history mode, which works from the transaction code. Print results arrive as bus events only
 * between onViewResumed and onViewPaused. mIsPrintingInProgress is set when a print or download
 * starts and cleared by the matching event or callback.
 */
package com.fenvevo.merchant.presenter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventRequestReceipt;
import com.fenvevo.merchant.events.SendRequestReceiptEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.print.ReceiptDownloaderListener;
import com.fenvevo.merchant.print.ReceiptPrinterHelper;
import com.fenvevo.merchant.print.event.ReceiptImageDownloadFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingFailedEvent;
import com.fenvevo.merchant.print.event.ReceiptPrintingSucceededEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.Section;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.PhoneNumberValidator;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiptPresenter {

    @Inject
    UserModel           mUserModel;

    @Inject
    EventTracker        mTracker;

    /**
     * Passed to startActivityForResult and matched again in onPickContactResponse, so the two
     * codes must stay distinct.
     */
    private static final int REQUEST_CODE_PICK_EMAIL        = 1;
    private static final int REQUEST_CODE_PICK_PHONE_NUMBER = 2;

    /**
     * Default request directive, replaced in screen mode when the screen defines the send button.
     */
    private Directive mDirective  = Directive.createForApiCall(Directive.Api.TRIANGLE, Directive.Method.REQUEST_RECEIPT);
    /**
     * Input state read by postSendButtonState; mIsEmptyEmail starts true to match an empty email
     * field.
     */
    private boolean mCanSubmitPhoneNumber       = false;
    private boolean mCanSubmitEmail             = false;
    private boolean mIsEmptyEmail               = true;
    private boolean mIsPrintingInProgress       = false;

    private String                  mTransactionCode;
    private Screen                  mScreenData;
    private Map<String, String>     mTransactionReceiptUrls;

    private PhoneSpec               mPhoneSpec;
    private ReceiptUI               mReceiptUI;
    private boolean                 mIsHistoryReceiptMode;

    private File mReceiptFile;

    public ReceiptPresenter(@NonNull final ReceiptUI receiptUI,
                            Screen screen,
                            @NonNull final String  transactionCode)
    {
        // Injection must run first, because getCountryCode and the tracking calls read mUserModel
        // and mTracker.
        CoreState.Instance().inject(this);

        mReceiptUI = receiptUI;
        mTransactionCode = transactionCode;
        mScreenData = screen;

        if (screen != null) {
            // Stays null if the screen carries no receipt URLs, and setupPrinting then turns the
            // printing UI off.
            mTransactionReceiptUrls = screen.getSuppInfo("receipt_urls", Map.class);

            mPhoneSpec = getPhoneSpec(mScreenData);
            mIsHistoryReceiptMode = false;

            final ButtonData button = mScreenData.getButton("send_success_receipt_button");
            if (button != null) {
                mDirective = button.getDirective();
            }
        } else {
            // History mode has no URLs, phone spec or button, so printing and sharing use the
            // transaction code and the country code comes from the business.
            mIsHistoryReceiptMode = true;
        }
    }

    /**
     * Prefers the local country of the screen's phone rules and falls back to the business
     * country, which is the only source in history mode.
     */
    private String getCountryCode() {
        if (mPhoneSpec != null) {
            return mPhoneSpec.getLocalCountry().getCountryCode();
        }
        return mUserModel.getBusinessCountryCode();
    }

    /**
     * Walks section, field and validation in turn and returns null as soon as any level is
     * missing.
     */
    private PhoneSpec getPhoneSpec(@NonNull Screen screenModel) {
        final Section receiptInputSection = screenModel.getSection("receipt_input_section");
        if (receiptInputSection == null) {
            return null;
        }
        final Field phoneField = receiptInputSection.getField("phone");
        if (phoneField == null) {
            return null;
        }

        return phoneField.getValidation() == null ? null : phoneField.getValidation().getPhoneSpec();
    }

    private void postSendButtonState() {
        // Example: phone "123" with email "" gives true; phone "123" with an invalid non-empty
        // email gives false; an empty phone with a valid email gives true.
        boolean buttonState = (mCanSubmitPhoneNumber && (mIsEmptyEmail || mCanSubmitEmail)) || mCanSubmitEmail;
        mReceiptUI.setSendButtonState(buttonState);
    }

    /**
     * Keeps the flag read by abortPrinting in step with the UI indicator.
     */
    private void setPrintingInProgress(final boolean isPrinting) {
        mIsPrintingInProgress = isPrinting;
        mReceiptUI.setPrintingInProgress(isPrinting);
    }

    /**
     * Clears the cached receipt image only when nothing is printing, so a running print keeps its
     * image.
     */
    public void abortPrinting() {
        if (!mIsPrintingInProgress) {
            ReceiptPrinterHelper.clearCache();
        }
    }

    public void onEmailChanged(Editable text) {
        mIsEmptyEmail = text.toString().isEmpty();
        mCanSubmitEmail = Utils.isEmailValid(text.toString());
        postSendButtonState();
    }

    public void onPhoneNumberChanged(Editable text) {
        // Validity only colours the field and is negated because the UI takes an invalid flag; the
        // send button needs just a non-empty phone, and the full check waits for sendReceipt.
        boolean phoneNumberTextColor = PhoneNumberValidator.isPhoneValid(text.toString(), mPhoneSpec, getCountryCode());
        mReceiptUI.setPhoneNumberColor(!phoneNumberTextColor);
        mCanSubmitPhoneNumber = text.length() > 0;
        postSendButtonState();
    }

    public void onPickContactResponse(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_EMAIL:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Uri contactUri = data.getData();
                    // Reads the first row of the picked contact's data, and the cursor is closed
                    // whether or not a row was found.
                    Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        final String extractedEmail = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        mReceiptUI.setEmail(extractedEmail);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                break;
            case REQUEST_CODE_PICK_PHONE_NUMBER:
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    Uri contactUri = data.getData();
                    Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        final String extractedPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mReceiptUI.setPhoneNumber(extractedPhone);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Not sticky, so a download failure posted while the view is paused is not received here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiptImageDownloadFailed(final ReceiptImageDownloadFailedEvent event) {
        setPrintingInProgress(false);
        mReceiptUI.showReceiptImageDownloadError();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingFailed(final ReceiptPrintingFailedEvent event) {
        // Removing the sticky event stops it being delivered again when onViewResumed registers
        // next time.
        CoreState.getBus().removeStickyEvent(event);
        setPrintingInProgress(false);
        mReceiptUI.showReceiptPrintingError(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReceiptPrintingSucceeded(final ReceiptPrintingSucceededEvent event) {
        CoreState.getBus().removeStickyEvent(event);
        setPrintingInProgress(false);
    }

    public void onViewPaused() {
        CoreState.getBus().unregister(this);
    }

    public void onViewResumed() {
        CoreState.getBus().register(this);
    }

    public void pickEmail(Fragment fragment) {
        mTracker.receiptScreenEvent("pick_email_contact");

        Intent emailPickerIntent = new Intent(Intent.ACTION_PICK);
        emailPickerIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        fragment.startActivityForResult(emailPickerIntent, REQUEST_CODE_PICK_EMAIL);
    }

    public void pickPhone(Fragment fragment) {
        mTracker.receiptScreenEvent("pick_phone_contact");

        Intent phonePickerIntent = new Intent(Intent.ACTION_PICK);
        phonePickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        fragment.startActivityForResult(phonePickerIntent, REQUEST_CODE_PICK_PHONE_NUMBER);
    }

    /**
     * Receipt contacts from API information take priority; otherwise the order's customer phone is
     * filled in only when savedInstanceState is null.
     */
    public void populateFieldsFromApi(final Bundle savedInstanceState) {
        final UserModel.APIInformation apiInformation = mUserModel.APIInformation();
        if (apiInformation.isApiInformationPopulated()) {
            mReceiptUI.setPhoneNumber(apiInformation.getReceiptPhoneNumber());
            mReceiptUI.setEmail(apiInformation.getReceiptEmailAddress());
        } else {
            if (savedInstanceState == null) {
                final String customerPhone = OrderModel.Instance().getCustomerPhone();
                if (!TextUtils.isEmpty(customerPhone)) {
                    mReceiptUI.setPhoneNumber(customerPhone);
                }
            }
        }
    }

    public void printReceipt(final Activity activity) {
        // The result comes back later as a success or failure event, which clears the busy state
        // set here.
        setPrintingInProgress(true);
        Crouton.clearCroutonsForActivity(activity);

        if (mIsHistoryReceiptMode) {
            ReceiptPrinterHelper.printReceiptForTransactionCode(activity, mTransactionCode);
            mTracker.receiptScreenEvent("print_receipt", "historic");
        } else {
            ReceiptPrinterHelper.printReceiptForUrls(activity, mTransactionReceiptUrls);
            mTracker.receiptScreenEvent("print_receipt", "manual");
        }
    }

    public void processReceiptRequest(final String       phoneNumber,
                                      final String       email,
                                      final boolean      printingSwitchState) {
        mTracker.receiptScreenEvent("send_receipt");

        final Params params = new Params();
        params.put(Params.Key.TRANSACTION_CODE, mTransactionCode);
        params.put(Params.Key.CUSTOMER_EMAIL_ADDRESS, email);

        // The phone is normalised with the same spec and country code used for validation and is
        // added only when printingSwitchState is true; the email is always added, even if empty.
        if (printingSwitchState) {
            final String internationalPhoneNumber = PhoneNumberValidator.normalisePhoneNumber(phoneNumber, mPhoneSpec, getCountryCode());
            params.put(Params.Key.CUSTOMER_MOBILE_PHONE, internationalPhoneNumber);
        }
        // Creating the handler shows the progress dialog at once; its onError or onSuccess hides
        // it again.
        CoreState.getBus().post(new SendRequestReceiptEvent(mDirective, new ReceiptRequestResponseHandler(), params));
    }

    public void sendReceipt(final String phone,
                            final String email,
                            final boolean printingSwitchState) {
        // An empty phone with a valid email sends at once; a phone valid for the country also
        // sends; anything else opens the confirmation dialog with the country code and business
        // country name.
        if (phone.isEmpty() && mCanSubmitEmail) {
            processReceiptRequest(phone, email, printingSwitchState);
        } else if (PhoneNumberValidator.isPhoneValidForCountry(phone, mPhoneSpec, getCountryCode())) {
            processReceiptRequest(phone, email, printingSwitchState);
        } else {
            final String countryCode = getCountryCode();
            mReceiptUI.showPhoneNumberConfirmationDialog(phone, countryCode, mUserModel.getLocalisedBusinessCountryName());
        }
    }

    public void setupPrinting(final Activity activity) {
        // The printing UI shows only when printing is enabled for the app and the user, the screen
        // has a source to print from, and a printer is selected.
        final boolean hasPrintingEnabled = (CoreState.isPrintingEnabled() && !mUserModel.isPrintingUnavailable());
        final boolean isPrintingScreenPopulated = (mIsHistoryReceiptMode || mTransactionReceiptUrls != null);
        final boolean hasPrinterSelected = ReceiptPrinterHelper.isPrintingEnabled() && ReceiptPrinterHelper.isPrinterSelected();

        if (hasPrintingEnabled && isPrintingScreenPopulated && hasPrinterSelected) {
            mReceiptUI.setPrintingUI(true);

            // Auto-print runs only in screen mode; otherwise the receipt image is downloaded into
            // the cache that abortPrinting clears.
            if (ReceiptPrinterHelper.isAutoPrintingEnabled() && !mIsHistoryReceiptMode) {
                setPrintingInProgress(true);

                ReceiptPrinterHelper.printReceiptForUrls(activity, mTransactionReceiptUrls);
                mTracker.receiptScreenEvent("print_receipt", "automatic");
            } else {
                if (mIsHistoryReceiptMode) {
                    ReceiptPrinterHelper.cacheReceiptImageForTransactionCode(activity, mTransactionCode);
                } else {
                    ReceiptPrinterHelper.cacheReceiptImageForUrls(activity, mTransactionReceiptUrls);
                }
            }
        } else {
            mReceiptUI.setPrintingUI(false);
        }
    }

    public void shareReceipt() {
        // The PDF from the first successful download is kept and reused, so later shares skip the
        // download; a failed download leaves it null and the next call tries again.
        if (mReceiptFile != null) {
            mReceiptUI.displayShareSheet(mReceiptFile);
        } else {

            // Reuses the printing busy state as the loading indicator while the PDF downloads.
            setPrintingInProgress(true);

            ReceiptDownloaderListener receiptDownloaderListener = new ReceiptDownloaderListener() {
                @Override
                public void onComplete(File receiptFile) {
                    mReceiptFile = receiptFile;
                    setPrintingInProgress(false);
                    mReceiptUI.displayShareSheet(mReceiptFile);
                }

                @Override
                public void onError(Exception exception) {
                    setPrintingInProgress(false);
                    Log.e("Error while downloading the receipt: " + String.valueOf(exception));
                }
            };

            if (mIsHistoryReceiptMode) {
                ReceiptPrinterHelper.downloadReceiptAsPdfForTxCode(mTransactionCode, receiptDownloaderListener);
            } else {
                ReceiptPrinterHelper.downloadReceiptAsPdfForUrls(mTransactionCode, mTransactionReceiptUrls, receiptDownloaderListener);
            }

            mTracker.receiptScreenEvent("print_receipt", "automatic");
        }

    }

    /**
     * An inner class, so its callbacks reach the mReceiptUI of the presenter that created it.
     */
    public class ReceiptRequestResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventRequestReceipt> {
        public ReceiptRequestResponseHandler() {
            mReceiptUI.setProgressDialog(true);
        }

        @Override
        public void onError(rpcEvent event) {
            mReceiptUI.setProgressDialog(false);
            mReceiptUI.showRequestError();
        }

        @Override
        public void onSuccess(rpcEventRequestReceipt result) {
            mReceiptUI.setProgressDialog(false);
            mReceiptUI.finishAfterSuccess();
        }
    }

    /**
     * Implemented by the view; setPhoneNumberColor receives true when the number is invalid.
     */
    public interface ReceiptUI {

        void displayShareSheet(File receiptFile);

        void finishAfterSuccess();

        void setEmail(String extractedEmail);

        void setPhoneNumber(String extractedPhone);

        void setPhoneNumberColor(boolean invalid);

        void setPrintingInProgress(boolean printingInProgress);

        void setPrintingUI(boolean enabled);

        void setProgressDialog(boolean enabled);

        void setSendButtonState(boolean canSubmit);

        void showPhoneNumberConfirmationDialog(String number, String countryCode, String countryName);

        void showReceiptImageDownloadError();

        void showReceiptPrintingError(final ReceiptPrintingFailedEvent event);

        void showRequestError();

    }

}
