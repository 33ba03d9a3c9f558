/*
 * Shows a card-payment signature screen, collects the drawn signature as JSON, and sends it (or a
 * cancellation) over the CoreState event bus. A feature flag read through FeatureUtils chooses one
 * of two layouts at almost every branch: a SignatureView with a confirm button, or a
 * SignatureViewLegacy inside a flipping ViewAnimator with confirm and cancel-legal menu items.
 * onCreateView reads the arguments, fills in static legal texts for screens not marked
 * backend-driven, then finds, wires and fills the views before the options menu is built.
 * Confirming sends one of three events, chosen by screen kind and reader API. The two inner
 * handlers turn replies into CompleteTransactionEvent posts, and the checkout handler holds its
 * result in mReveivedEvent until onResume if the fragment is paused.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.BrandingLogo;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserDetails;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.ConfirmCheckoutRequestEvent;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.SignatureData;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Views.SignatureView;
import com.fenvevo.merchant.ui.Views.SignatureViewLegacy;
import com.fenvevo.merchant.ui.animations.AnimationFactory;
import com.fenvevo.merchant.util.DrawableUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.ThemeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Acts as the change listener for whichever signature view the flag selects. Each
 * onSignatureChanged overload stores that view's JSON and enables confirming only while the JSON
 * is non-null.
 */
public class SignatureFragment extends CheckoutFragment implements SignatureViewLegacy.ChangeListener,
    SignatureView.ChangeListener {

  /**
   * Argument key for the SignatureData that drives every text, the type switch and the card number
   * shown.
   */
  public static final String EXTRA_SIGNATURE_SCREEN = "signature_screen";
  /**
   * Argument key whose presence alone marks the screen as backend-driven; its stored value is
   * never read.
   */
  public static final String EXTRA_IS_BACKEND_DRIVEN_SCREEN = "is_backend_driven_screen";
  /**
   * Argument passed to getSubstringOfCardNumber for the two ELV types in the legacy layout.
   */
  private static final int ELV_DIGITS_TO_SHOW = 6;
  /**
   * Count of trailing card digits shown. getFormattedCardNumber keeps the last four, and it is
   * also passed to Utils.maskNumber in the legacy layout.
   */
  private static final int UNMASKED_DIGITS = 4;
  private MenuItem mCancelLegalItem;
  private TextView mConfirmText;
  private MenuItem mConfirmItem;
  private MenuItem mCancelMenuItem;
  private ViewAnimator mViewAnimator;
  private ViewFlipper mViewFlipper;
  private TextView mLegalTextFlipView;
  /**
   * Checkout result held by CheckoutResponseHandler while the fragment is not resumed. onResume
   * posts it once and sets it back to null.
   */
  private rpcEvent mReveivedEvent;

  private SignatureViewLegacy mSignatureViewLegacy;
  private SignatureView mSignatureView;
  private TextView mParceladosAmount;
  private TextView mBusinessName;
  private TextView mCardNumber;
  private ImageView mCardSchemeLogo;
  private Button mConfirmButton;
  private TextView mShortLegalText;
  private WebView mLegalText;
  private Button mLegalTextButtonCloseTerms;
  private WebView mLongLegalText;
  private ScrollView mLongLegalTextLayout;
  private View mLegalTextLayout;
  private Dialog mProcessingIndicator;
  /**
   * True whenever the arguments contain EXTRA_IS_BACKEND_DRIVEN_SCREEN. It selects the EMV/TxGw
   * event paths over the plain checkout request, and it skips addStaticScreenData.
   */
  private boolean mIsBackendDrivenScreen;
  /**
   * Set once confirming starts. Back presses are then ignored, so the cancel dialog can no longer
   * be opened while the request is in flight.
   */
  private boolean mIsSignatureConfirmed;
  private SignatureData mScreenData;
  /**
   * Created fresh in setFragmentArguments. The signature JSON is put into it just before any
   * confirm event is posted.
   */
  private Params mParams;
  /**
   * Latest JSON from the active signature view. A null value keeps the confirm control disabled.
   */
  private JSONObject mSignatureData;
  /**
   * Chosen once from CoreState's reader type when the arguments are read. When true,
   * backend-driven screens take the TxGw signature and cancel events, whatever the current API is.
   */
  private boolean mIsStoneSignature;

  @Inject
  ImageLoader mImageLoader;
  @Inject
  ReaderLibManager mReaderLibManager;
  @Inject
  EventTracker mTracker;
  @Inject
  UserModel mUserModel;

  public SignatureFragment() {
    super();
    CoreState.Instance().inject(this);
  }

  /**
   * Fills in the data for screens not marked backend-driven: the merchant name, the order gross,
   * and legal texts chosen by type. For SIGNATURE_ELV, both short and full texts are set, because
   * that case falls through into SIGNATURE_ELV_LONG. SIGNATURE_CREDIT gets only the agreement
   * text, and other types get no legal text.
   */
  private void addStaticScreenData() {
    mScreenData.setToBusiness(mUserModel.getBusinessName());
    mScreenData.setAmount(OrderModel.Instance().getGross());
    switch (mScreenData.getType()) {
      case SIGNATURE_ELV:
        String shortLegalText = getString(R.string.sumup_elv_legal_text_short);
        mScreenData.setShortLegalText(shortLegalText);
        // intentional fall through
      case SIGNATURE_ELV_LONG: {
        UserDetails.Business business = mUserModel.getBusiness();
        // Address lines one and two are joined with a single space. The business name, that
        // address, the post code and the city are the format arguments of the ELV legal string.
        String fullLegalText = getString(R.string.sumup_elv_legal_text, business.getBusinessName(),
            business.getAddressLine1() + " " + business.getAddressLine2(), business.getPostCode(),
            business.getCity());
        mScreenData.setLegalText(fullLegalText);
        break;
      }
      case SIGNATURE_CREDIT:
        String legalText = getString(R.string.sumup_credit_card_agreement);
        mScreenData.setLegalText(legalText);
        break;
    }
  }

  /**
   * The flag is set before the UI is disabled, so a back press during sending is already ignored.
   */
  private void confirmPayment() {
    mIsSignatureConfirmed = true;
    enableUi(false);
    sendCheckoutRequest();
  }

  /**
   * Disabling also detaches the change listener. Without that, a further stroke could call
   * onSignatureChanged and enable confirming again after the request was sent.
   */
  private void enableUi(boolean isEnable) {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      mSignatureView.setEnabled(isEnable);
      mConfirmButton.setEnabled(isEnable);
      mSignatureView.setOnChangeListener(isEnable ? this : null);
    } else {
      mSignatureViewLegacy.setEnabled(isEnable);
      mSignatureViewLegacy.setOnChangeListener(isEnable ? this : null);
      mConfirmText.setEnabled(isEnable);
    }
  }

  /**
   * Both mViewAnimator and mViewFlipper are looked up from the same signature_flipper id. Only the
   * fields for the active layout are set; the others stay null, so each later use checks the same
   * flag first.
   */
  private void findViews(View view) {

    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      mSignatureView = view.findViewById(R.id.signature_widget_view);
      mParceladosAmount = view.findViewById(R.id.parcelados_amount);

      mBusinessName = view.findViewById(R.id.business_name);
      mShortLegalText = view.findViewById(R.id.short_legal_text);
      mLegalText = view.findViewById(R.id.legal_text);
      mLegalTextLayout = view.findViewById(R.id.layout_legal_text);
      mLegalTextButtonCloseTerms = view.findViewById(R.id.button_legal_text_close_terms);
      mLongLegalText = view.findViewById(R.id.long_legal_text);
      mLongLegalTextLayout = view.findViewById(R.id.layout_long_legal_text);
      mCardNumber = view.findViewById(R.id.cc_number);
      mCardSchemeLogo = view.findViewById(R.id.card_scheme);
      mConfirmButton = view.findViewById(R.id.button_confirm);
    } else {
      mViewAnimator = view.findViewById(R.id.signature_flipper);
      mViewFlipper = view.findViewById(R.id.signature_flipper);
      mSignatureViewLegacy = view.findViewById(R.id.signature_widget_view);
      mLegalTextFlipView = view.findViewById(R.id.legal_text);
    }
  }

  /**
   * Returns only the last UNMASKED_DIGITS characters, so the card number must be at least four
   * characters long. For example, "1234567890123456" gives start 12 and returns "3456".
   */
  private String getFormattedCardNumber() {
    String cardNumber = mScreenData.getCardNumber();
    int length = cardNumber.length();
    int start = length - UNMASKED_DIGITS;

    String unmaskedDigits = cardNumber.substring(start, length);
    return unmaskedDigits;
  }

  /**
   * Reads the installment count from the order pass-through params, which must hold a Double under
   * that key. It returns null when the value is absent or below 2; for example, 3.0 formats the
   * string with the int 3.
   */
  private String getParceladosString() {
    Double installmentsDouble = (Double) OrderModel.Instance().getPassThroughParams().get(Params.PassThroughKey.INSTALLMENTS);
    String parceladosText = null;

    if (installmentsDouble != null && !(installmentsDouble < 2)) {
      parceladosText = getString(R.string.sumup_signature_in_parcelados, installmentsDouble.intValue());
    }

    return parceladosText;
  }

  private void hideLongLegalText() {
    mLegalTextLayout.setVisibility(View.GONE);
  }

  /**
   * In the legacy layout, only the change listener is wired here; its confirm control is set up
   * later in onCreateOptionsMenu. In the other layout, the confirm button starts disabled until
   * the first non-null signature JSON arrives.
   */
  private void initViews() {
    if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      mSignatureViewLegacy.setOnChangeListener(this);
      return;
    }

    mSignatureView.setOnChangeListener(this);
    mLegalTextButtonCloseTerms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideLongLegalText();
      }
    });

    mConfirmButton.setText(mScreenData.getPayButtonText());
    mConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmPayment();
      }
    });
    mConfirmButton.setEnabled(false);
  }

    private boolean isEcomChipOrManualEntry() {
        // True only for the ecom reader and manual entry APIs. Together with mIsStoneSignature, it
        // sends backend-driven screens to the TxGw events rather than EmvUserActionEvent.
        Directive.Api currentApi = CoreState.Instance().getPaymentController().getApi();
        return Directive.Api.TXGW_ECOM_READER.equals(currentApi) || Directive.Api.TXGW_MANUAL_ENTRY.equals(currentApi);
    }

    private void linkifyShortLegalText() {
    // Turns the short legal text into a tap target that opens the full-text overlay, and gives it
    // the theme's primary color so it reads as a link.
    mShortLegalText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLongLegalText();
      }
    });

    int linkColor = ThemeUtils.getColorFromThemeAttribute(R.attr.colorPrimary, getContext());
    mShortLegalText.setTextColor(linkColor);
  }

  /**
   * Every fragment built here is marked backend-driven. Because the flag key is always present,
   * addStaticScreenData is skipped, so the given SignatureData must already carry its texts and
   * amount.
   */
  public static SignatureFragment newInstance(SignatureData signatureData) {
    Bundle args = new Bundle();
    args.putSerializable(EXTRA_SIGNATURE_SCREEN, signatureData);
    args.putSerializable(EXTRA_IS_BACKEND_DRIVEN_SCREEN, true);

    SignatureFragment fragment = new SignatureFragment();
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Chooses one of three routes. Backend-driven screens on the ecom/manual APIs or with
   * mIsStoneSignature post SendSignatureEvent with a SUCCESSFUL TxGw handler. Other backend-driven
   * screens post EmvUserActionEvent SIGNATURE with a processing dialog. Screens not marked
   * backend-driven post a plain checkout request with a retrying CheckoutResponseHandler.
   */
  private void sendCheckoutRequest() {
    // The signature is put into the params before the branch, so every route carries it.
    mParams.put(Params.Key.SIGNATURE, mSignatureData);
    if (mIsBackendDrivenScreen) {
      if (isEcomChipOrManualEntry() || mIsStoneSignature) {
        CoreState.getBus().post(new SendSignatureEvent(mParams, new TxGwSignatureResponseHandler(TransactionStatus.SUCCESSFUL)));
      } else {
        CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.SIGNATURE)
            .setParams(mParams)
            .setProgressDialog(ProgressDialogHelper.getProcessingDialog(getActivity())));
      }
    } else {
      sendCheckoutRequest(new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())));
    }
  }

  /**
   * Loads, without waiting, the first branding logo that has a URL for the "signature_android"
   * usage; the break stops after the first such logo. Only a completed load changes the
   * background, and failures or cancellations leave the screen as it is.
   */
  private void setCoBrandingImage() {
    List<BrandingLogo> brandingLogos = mUserModel.getBrandingLogos();
    String imageFolderPrefix = getString(R.string.sumup_setting_image_folder);

    if (!brandingLogos.isEmpty()) {
      for (BrandingLogo logo : brandingLogos) {
        final String imageUrl = logo.getImageUrlForUsageAndResolution("signature_android", imageFolderPrefix);
        if (imageUrl != null) {
          mImageLoader.loadImage(imageUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              BitmapDrawable image = new BitmapDrawable(getResources(), loadedImage);
              // The callback runs after loading, so it checks the flag again to pick whichever
              // signature container exists.
              if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
                mSignatureView.setBackground(image);
              } else {
                mViewFlipper.setBackground(image);
              }
            }
          });
          break;
        }
      }
    }
  }

  /**
   * containsKey tests presence, so even a false value stored under the key would mark the screen
   * backend-driven.
   */
  private void setFragmentArguments(Bundle arguments) {
    mScreenData = (SignatureData) arguments.getSerializable(EXTRA_SIGNATURE_SCREEN);
    mIsBackendDrivenScreen = (arguments.containsKey(EXTRA_IS_BACKEND_DRIVEN_SCREEN));
    mIsStoneSignature = CoreState.getReaderType() == ReaderType.PAX_STONE_READER;
    mParams = new Params();
  }

  /**
   * Passing true forces fullscreen and sensor landscape for signing. Passing false restores
   * non-fullscreen, with user orientation on tablets and sensor portrait on phones. onResume and
   * onPause call it in that pairing.
   */
  private void setLandscapeOrientation(boolean shouldLockOrientation) {
    Activity activity = getActivity();
    Window window = activity.getWindow();
    window.clearFlags(shouldLockOrientation ?
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN :
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(shouldLockOrientation ?
            WindowManager.LayoutParams.FLAG_FULLSCREEN :
            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    activity.setRequestedOrientation(shouldLockOrientation ?
                                     ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                                     getResources().getBoolean(R.bool.isTablet) ?
                                     ActivityInfo.SCREEN_ORIENTATION_USER :
                                     ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }

  /**
   * The cancel action runs only from the dialog's confirming button, and the second listener is
   * null. Backend-driven screens cancel through the TxGw handler (CANCELLED_IN_APP) or
   * EmvUserActionEvent CANCEL. Other screens complete the transaction locally with a null id and
   * track the cancel.
   */
  private void showCancelPaymentDialog() {
    showConfirmCancelPayment(new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
          // Disables the legacy confirm text, so the payment cannot be confirmed after cancelling.
          mConfirmText.setEnabled(false);
        }
        if (mIsBackendDrivenScreen) {
          if (isEcomChipOrManualEntry() || mIsStoneSignature) {
            CoreState.getBus().post(new SendCancelPaymentEvent(EmvCancelReason.CANCELLATION_BY_USER, new TxGwSignatureResponseHandler(TransactionStatus.CANCELLED_IN_APP)));
          } else {
            CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.CANCEL));
          }
        } else {
          CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.CANCELLED_IN_APP_LOCAL));
          mTracker.checkoutEvent("cancel", "user_cancelled");
        }
      }
    }, null);
  }

  private void showLongLegalText() {
    mLegalTextLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Has an effect only when the host is CheckoutAPIDrivenPageActivity. The tip label is hidden in
   * onPause and shown again in onResume.
   */
  private void showTipLabelIfAdded(boolean makeVisible) {
    if (getActivity() instanceof CheckoutAPIDrivenPageActivity) {
      CheckoutAPIDrivenPageActivity activity = (CheckoutAPIDrivenPageActivity) getActivity();
      activity.updateTipLabel(makeVisible);
    }
  }

  /**
   * Under the flag, the business name and type come from mScreenData, while the logo comes from
   * the argument; onCreateView passes the same object for both. The ELV_LONG type shows its HTML
   * inline, ELV shows a short text that opens the full HTML, and CREDIT shows the legal text in
   * the short-text view.
   */
  public void fillSignatureView(SignatureData signatureData) {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      mBusinessName.setText(mScreenData.getToBusiness());
      if (!TextUtils.isEmpty(signatureData.getCardSchemeLogo())) {
        mImageLoader.displayImage(signatureData.getCardSchemeLogo(), mCardSchemeLogo);
      }
      mParceladosAmount.setText(getParceladosString());
      mCardNumber.setText(getFormattedCardNumber());
      switch (mScreenData.getType()) {
        case SIGNATURE_ELV_LONG: {
          mLongLegalText.loadData(mScreenData.getLegalText(), "text/html; charset=utf-8", "UTF-8");
          mLongLegalTextLayout.setVisibility(View.VISIBLE);
          break;
        }
        case SIGNATURE_ELV: {
          mShortLegalText.setText(mScreenData.getShortLegalText());
          mLegalText.loadData(mScreenData.getLegalText(), "text/html; charset=utf-8", "UTF-8");
          linkifyShortLegalText();
          break;
        }
        case SIGNATURE_CREDIT: {
          mShortLegalText.setText(mScreenData.getLegalText());
          break;
        }
      }
      return;

    }
    // The legacy view is inflated for the type first, so the setters that follow have its
    // sub-views to fill.
    mSignatureViewLegacy.inflateViewForSignatureType(signatureData.getType());
    mSignatureViewLegacy.setCardHolderName(signatureData.getCardholderName());
    mSignatureViewLegacy.setAmount(signatureData.getAmount());
    mSignatureViewLegacy.setCardSchemeLogoUrl(signatureData.getCardSchemeLogo());

    String maskedNumber = null;
    String legalText = mScreenData.getLegalText();
    // The ELV types pass a substring of the card number, sized by ELV_DIGITS_TO_SHOW, to
    // maskNumber. CREDIT passes the whole number and the installment text. Any other type leaves
    // maskedNumber null.
    switch (mScreenData.getType()) {
      case SIGNATURE_ELV_LONG: {
        mSignatureViewLegacy.setLegalText(legalText);
        maskedNumber = Utils.maskNumber(signatureData.getSubstringOfCardNumber(ELV_DIGITS_TO_SHOW), UNMASKED_DIGITS);
        break;
      }
      case SIGNATURE_ELV: {
        // The second argument is true when a full legal text exists, while the full text goes to
        // the flip-side view.
        mSignatureViewLegacy.setShortLegalText(mScreenData.getShortLegalText(), !TextUtils.isEmpty(legalText));
        mLegalTextFlipView.setText(legalText);
        maskedNumber = Utils.maskNumber(signatureData.getSubstringOfCardNumber(ELV_DIGITS_TO_SHOW), UNMASKED_DIGITS);
        break;
      }
      case SIGNATURE_CREDIT: {
        mSignatureViewLegacy.setLegalText(legalText);
        mSignatureViewLegacy.setParceladosText(getParceladosString());
        maskedNumber = Utils.maskNumber(signatureData.getCardNumber(), UNMASKED_DIGITS);
        break;
      }
    }
    mSignatureViewLegacy.setCardNumber(maskedNumber);
  }

  @Override
  public String getTitle() {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
      return "";
    }
    return null;
  }

  @Override
  public boolean handleOnBackPressed() {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
      if (mLegalTextLayout.getVisibility() == View.VISIBLE) {
        hideLongLegalText();
      } else if (mIsSignatureConfirmed) {
        //NO OP
      } else {
        showCancelPaymentDialog();
      }
      return true;
    }

    // In the legacy layout, a visible confirm item means the signature side is showing, since
    // openSignatureLayout makes it visible. A hidden item means the legal side is showing, so back
    // flips back to the signature.
    if (mConfirmItem.isVisible()) {
      if (mIsSignatureConfirmed) {
        //NO OP
      } else {
        showCancelPaymentDialog();
      }
    } else {
      openSignatureLayout();
    }
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
      // The host must be an AppCompatActivity with a support action bar, or this cast and the
      // calls after it fail.
      AppCompatActivity activity = (AppCompatActivity) getActivity();
      ActionBar actionBar = activity.getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(false);
      actionBar.setDisplayShowHomeEnabled(false);
    } else {
      getActivity().setTitle(mScreenData.getToBusiness());
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu,menuInflater);
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      menuInflater.inflate(R.menu.signature, menu);
      mCancelMenuItem = menu.findItem(R.id.signature_menu_cancel);
      mCancelMenuItem.setIcon(DrawableUtils.getColoredDrawable(getContext(), R.drawable.ic_action_remove, R.attr.colorPrimary));
      return;
    }
    // The legacy confirm control lives in a menu action view. It needs mScreenData and the views
    // from onCreateView, so that method must have run before the menu is built.
    menuInflater.inflate(R.menu.signature_legacy, menu);
    mConfirmItem = menu.findItem(R.id.confirm_payment);
    mCancelLegalItem = menu.findItem(R.id.cancel_legal_page);
    mConfirmText = (TextView) MenuItemCompat.getActionView(mConfirmItem).findViewById(R.id.confirm_text);
    if (mScreenData.getPayButtonText() != null) {
      mConfirmText.setText(mScreenData.getPayButtonText());
    }

    mConfirmText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        confirmPayment();
      }
    });
    // Starts disabled. onSignatureChanged enables it once the legacy view returns non-null JSON.
    mConfirmText.setEnabled(false);

    // Passes the animator and both menu items to the legacy view, so it can flip pages and toggle
    // the items itself.
    mSignatureViewLegacy.setViewAnimator(mViewAnimator);
    mSignatureViewLegacy.setConfirmItem(mConfirmItem);
    mSignatureViewLegacy.setCancelLegalItem(mCancelLegalItem);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Arguments must be read first, because mScreenData and mIsBackendDrivenScreen drive every
    // step that follows.
    setFragmentArguments(getArguments());
    if (!mIsBackendDrivenScreen) {
      addStaticScreenData();
    }
    View view = inflater.inflate(FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ?
        R.layout.fragment_signature_view :
        R.layout.fragment_signature_view_legacy, container, false);
    findViews(view);
    initViews();
    fillSignatureView(mScreenData);
    setHasOptionsMenu(true);
    // Runs after findViews, because the load callback sets the background on the views found
    // there.
    setCoBrandingImage();

    return view;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")){
      if (menuItem.getItemId() == R.id.signature_menu_cancel) {
        showCancelPaymentDialog();
        return true;
      }
      return super.onOptionsItemSelected(menuItem);
    }

    // Flips back to the signature but still returns the superclass result, so the item is not
    // reported as handled here.
    if (menuItem.getItemId() == R.id.cancel_legal_page) {
      openSignatureLayout();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onPause() {
    super.onPause();
    showTipLabelIfAdded(false);
    setLandscapeOrientation(false);
    // Dismisses the processing indicator, if there is one, when the fragment is paused.
    if (mProcessingIndicator != null) {
      mProcessingIndicator.dismiss();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    setLandscapeOrientation(true);
    // This replays a checkout result that CheckoutResponseHandler kept while paused. Error events
    // go out as SERVER_CONNECTION_LOST, and any other event is cast to rpcEventCheckout. The field
    // is cleared so the result is posted at most once per resume.
    if (mReveivedEvent != null) {
      if (mReveivedEvent.isError()) {
        CoreState.getBus().post(new CompleteTransactionEvent(mReveivedEvent.getTransactionId(), TransactionStatus.SERVER_CONNECTION_LOST, mReveivedEvent.getResultString()));
      } else {
        rpcEventCheckout checkout = (rpcEventCheckout) mReveivedEvent;
        CoreState.getBus().post(new CompleteTransactionEvent(checkout.getCheckoutTransactionId(), checkout.getTransactionStatus(), checkout.getResultString()));
      }
      mReveivedEvent = null;
    }
    showTipLabelIfAdded(true);
  }

  @Override
  public boolean shouldShowTotalBar() {
    return false;
  }

  @Override
  public void onSignatureChanged(SignatureViewLegacy signatureViewLegacy) {
    mSignatureData = signatureViewLegacy.toJson();
    mConfirmText.setEnabled(mSignatureData != null);
  }

  public void openSignatureLayout() {
    // Legacy only. It flips to the signature side and swaps the menu items, which marks that side
    // for handleOnBackPressed.
    AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
    mConfirmItem.setVisible(true);
    mCancelLegalItem.setVisible(false);
  }

  @Override
  public void onSignatureChanged() {
    mSignatureData = mSignatureView.toJson();
    mConfirmButton.setEnabled(mSignatureData != null);
  }

  private void sendCheckoutRequest(CheckoutResponseHandler checkoutResponseHandler) {
    CoreState.getBus().post(new SendCheckoutRequestEvent(
        checkoutResponseHandler,
        mParams,
        mReaderLibManager.getCurrentDeviceInfo()
    ));
  }

  /**
   * Handles the TxGw signature and cancel requests. A success stores the transaction info and
   * completes with the status given at construction. Any error completes as FAILED. Both use the
   * order's transaction id rather than one from the response.
   */
  public class TxGwSignatureResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {

    private final TransactionStatus mTxStatus;

    public TxGwSignatureResponseHandler(TransactionStatus txStatus) {
      // getActivity is called while constructing the processing dialog, so the fragment must be
      // attached when the handler is created.
      super(ProgressDialogHelper.getProcessingDialog(getActivity()));
      mTxStatus = txStatus;
    }

    private void sendCompletionEvent(TransactionStatus transactionStatus, String error) {
      CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(), transactionStatus, error));
    }

    @Override
    public void onError(rpcEvent rpcEvent) {
      sendCompletionEvent(TransactionStatus.FAILED, null);
    }

    @Override
    public void onSuccess(rpcEventEmvServerResponse rpcEventEmvServer) {
      TransactionHelper.storeTransactionInfo(rpcEventEmvServer);
      sendCompletionEvent(mTxStatus, rpcEventEmvServer.getResultString());
    }
  }

  public class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

    /**
     * The same handler instance is passed back into each resend, so the count carries across
     * attempts. The first and second errors each resend, and the third reports
     * SERVER_CONNECTION_LOST: three requests in all.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private int mRetryCount;

    public CheckoutResponseHandler(Dialog progressDialog) {
      super(progressDialog);
    }

    /**
     * We do not want to show the default error message dialog
     * so we overwrite the parent method and do nothing
     *
     * @param rpcEvent the response with the error
     */
    @Override
    public void showErrorMessage(rpcEvent rpcEvent) {
      // Do nothing intended
    }

    @Override
    public void onError(rpcEvent rpcEvent) {
      if (mRetryCount < MAX_RETRY_COUNT) {
        mRetryCount++;
        sendCheckoutRequest(this);
      } else {
        CompleteTransactionEvent event = new CompleteTransactionEvent(rpcEvent.getTransactionId(), TransactionStatus.SERVER_CONNECTION_LOST, rpcEvent.getResultString());
        // The completion event is posted right away while the fragment is resumed. Otherwise the
        // event is kept and onResume posts it, so a paused screen still gets its result delivered.
        if (isResumed()) {
          CoreState.getBus().post(event);
        } else {
          mReveivedEvent = rpcEvent;
        }
      }
    }

    @Override
    public void onSuccess(rpcEventCheckout rpcEventCheckout) {
      int transactionId = rpcEventCheckout.getCheckoutTransactionIdAsInt();
      TransactionStatus transactionStatus = rpcEventCheckout.getTransactionStatus();
      RpcEventProgressHelper.ResponseProgressHandler handler = new RpcEventProgressHelper.ResponseProgressHandler() {
        @Override
        public void onError(rpcEvent rpcEvent) {
          // Do nothing intended
        }

        @Override
        public void onSuccess(rpcEvent rpcEvent) {
          // Do nothing intended
        }
      };
      CoreState.getBus().post(new ConfirmCheckoutRequestEvent(transactionId, transactionStatus, handler));

      TransactionHelper.storeTransactionIdsForOrder(rpcEventCheckout);
      TransactionHelper.storeTransactionInfo(rpcEventCheckout);

      String error = rpcEventCheckout.getResultString();
      CompleteTransactionEvent event = new CompleteTransactionEvent(rpcEventCheckout.getCheckoutTransactionId(), transactionStatus, error);
      // Kept for onResume when paused. See onError.
      if (isResumed()) {
        CoreState.getBus().post(event);
      } else {
        mReveivedEvent = rpcEventCheckout;
      }
    }
  }
}
