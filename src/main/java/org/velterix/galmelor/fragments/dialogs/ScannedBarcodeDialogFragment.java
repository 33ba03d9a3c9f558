/*
 * Shows the item found by a barcode scan in a dialog, lets the user set its quantity or scale
 * weight, and adds it to the current order of a compose-order or TM activity. onCreateView
 * restores state from a saved bundle or from arguments, and reloadContent fills the views. For
 * non-weighable items, reloadContent also starts a short countdown that confirms on its own.
 * Confirming through OK, the countdown, back or options runs dismissWithUpdate, which either
 * changes an existing order item or adds a new one and passes it to addOrderItem for
 * recommendations, ingredient customization and discounts. A further scanned item arrives through
 * onRetrievedObject and either raises the quantity or commits the pending item first, while scale
 * readings arrive through setItemWeight until the user edits the amount by hand.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemRecommendationsActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.interfaces.OnMemberWeightAssigned;
import org.velterix.galmelor.interfaces.OnRetrieveObjectByCodeFromScannerListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.utils.PBDbUtils;

/**
 * Registered as the dialog's key listener so scanner keystrokes reach the barcode container, and
 * as the scanner lookup listener so a further scan while open updates or replaces the shown item.
 */
public class ScannedBarcodeDialogFragment extends BistroDialogFragment implements Constants, DialogInterface.OnKeyListener, OnRetrieveObjectByCodeFromScannerListener {

    /**
     * Countdown length in milliseconds; with one-second ticks the OK label shows l / 1000, so "OK
     * (2)" and then "OK (1)" before auto-confirm.
     */
    public static final long    SCANNER_COUNTDOWN = 2100;
    @BindView(R.id.item_image_description)
    ImageView                   itemImage;
    @BindView(R.id.editext_quantity)
    EditText                    quantityInput;
    @BindView(R.id.scanned_barcode_ok)
    Button                      payButton;
    @BindView(R.id.item_name)
    TextView                    itemName;
    @BindView(R.id.item_price)
    TextView                    priceText;
    @BindView(R.id.textview_item_quantity)
    TextView                    textQuantityScale;
    @BindView(R.id.dialog_title)
    TextView                    textDialogTitle;
    @BindView(R.id.button_plus)
    View                        plusButton;
    @BindView(R.id.button_minus)
    View                        minusButton;
    @BindView(R.id.scanned_barcode_cancel)
    Button                      cancelButton;
    @BindView(R.id.scanned_barcode_options)
    Button                      optionsButton;
    /**
     * The item and size on screen; both must be non-null for dismissWithUpdate to add a new order
     * item.
     */
    private Item                scannedItem;
    private MealSize            mealSize;
    private ItemWithSizeObject  itemWithSize;
    /**
     * Set only when the dialog edits an order item passed by id; then dismissWithUpdate changes
     * that item's quantity instead of adding a new one.
     */
    private OrderItem           orderItem;
    /**
     * Count used for non-weighable items; typed input can make it fractional, limited by the input
     * filter to three decimals.
     */
    private double              quantity = 1;
    private int                 servedOrder = 1;
    private int                 guestNo = 1;
    /**
     * Kilograms for weighable items, filled by the scale through setItemWeight, by the plus and
     * minus buttons, or by typing.
     */
    private double              weight = 0;
    /**
     * Cleared as soon as the user taps plus, minus or the quantity field, after which scale
     * readings are ignored so a manual value is not overwritten.
     */
    private boolean             acceptScaleWeight = true;
    /**
     * True once the countdown was stopped; onFinish checks it so a stopped countdown never
     * confirms, and reloadContent clears it before restarting the timer.
     */
    private boolean             countDownCanceled;
    private RecommendationSource recommendationSource = RecommendationSource.normal;
    private BaseOrderActivity   orderActivity;
    /**
     * Applied to the quantity field after its initial text is set; each accepted edit also updates
     * quantity or weight through applyQuantityText.
     */
    private final InputFilter decimalFilter = (src, srcStart, srcEnd, dst, dstStart, dstEnd) ->
            filterDecimalInput(src, srcStart, srcEnd, dst, dstStart, dstEnd);


    /**
     * Drives the OK label countdown; started only by reloadContent and only for non-weighable
     * items.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(SCANNER_COUNTDOWN, 1000) {
        @Override
        public void onTick(long l) {
            // Ticks can arrive after the fragment is detached or the activity destroyed, so the
            // views are touched only while both are alive.
            if (!isDetached()&&isAdded()&&getOrderActivity()!=null && !getOrderActivity().isDestroyed()) {
                payButton.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.ok), l / 1000));
            }
        }

        // Confirms the pending item when the time runs out, unless the user interacted and
        // cancelCountDown set the flag.
        public void onFinish() {
            if (!isDetached()&&isAdded()&& getOrderActivity() != null && !getOrderActivity().isDestroyed()) {
                payButton.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.ok), 1));
                if (!countDownCanceled) {
                    dismissWithUpdate(false);
                }
            }
        }
    };

    /**
     * One listener for every button and the quantity field, told apart by view id.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // OK commits at once; addOrderItem stops the timer when an item is added.
                case R.id.scanned_barcode_ok: {
                    dismissWithUpdate(false);
                }
                break;
                // Options commits the item and then opens the customize screen for it inside
                // dismissWithUpdate.
                case R.id.scanned_barcode_options: {
                    cancelCountDown();
                    dismissWithUpdate(true);
                }
                break;
                case R.id.scanned_barcode_cancel: {
                    cancelCountDown();
                    dismiss();
                }
                break;
                // Weighable items step by 0.02, others by one; any change stops auto-confirm so
                // the user can keep adjusting.
                case R.id.button_plus: {
                    acceptScaleWeight = false;
                    if (getScannedItem().isWeighable()) {
                        weight += 0.02;
                    } else {
                        quantity++;
                    }
                    cancelCountDown();
                    refreshQuantityInput();
                    updatePriceLabel();
                }
                break;
                case R.id.button_minus: {
                    acceptScaleWeight = false;
                    // Weight only goes down while above 0.02, so it stays positive, e.g. 0.03
                    // becomes 0.01 but 0.02 stays. Otherwise the count drops if above one, and at
                    // the floor the inner break leaves the switch without touching the views or
                    // the countdown.
                    if (getScannedItem().isWeighable() && getWeight() > 0.02) {
                        weight -= 0.02;
                        cancelCountDown();
                    } else if (getQuantity() > 1) {
                        quantity--;
                        cancelCountDown();
                    } else {
                        break;
                    }
                    refreshQuantityInput();
                    updatePriceLabel();
                }
                break;
                // Tapping the field only stops scale updates; the typed value is handled by the
                // input filter.
                case R.id.editext_quantity:
                    acceptScaleWeight = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Prefers a running ComposeOrderActivity, then a running TMMainActivity, and falls back to the
     * hosting activity cast to BaseOrderActivity.
     */
    private BaseOrderActivity resolveOrderActivity() {
        BaseOrderActivity activity = (BaseOrderActivity)getBistroActivity();
        ComposeOrderActivity coa = activity.getApp().getBistroActivity(ComposeOrderActivity.class);
        if (coa == null) {
            TMMainActivity tma =  activity.getApp().getBistroActivity(TMMainActivity.class);
            if (tma!=null) {
                return tma;
            }
        } else {
            return coa;
        }
        return activity;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resolved first because the layout choice depends on whether the target activity is the
        // TM variant.
        orderActivity = resolveOrderActivity();
        final View view = inflater.inflate(orderActivity.isTm()
                ? R.layout.dialog_tm_scanned_barcode
                : R.layout.dialog_scanned_barcode,
                container, false);
        ButterKnife.bind(this, view);
        // Lets the order activity know which dialog is in front, for example to route scale
        // readings to setItemWeight.
        orderActivity.setBistroDialogFragment(this);

        // requestFeature has to run before the dialog's content is installed, which is why it
        // happens here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        payButton.setOnClickListener(buttonClickListener);
        optionsButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        plusButton.setOnClickListener(buttonClickListener);
        minusButton.setOnClickListener(buttonClickListener);
        quantityInput.setOnClickListener(buttonClickListener);
        // Cleared so that only the state restored below decides what the dialog shows.
        this.scannedItem = null;
        this.mealSize = null;

        // A recreated fragment restores its own saved values. Keys mirror onSaveInstanceState, and
        // the order item is fetched again from the app's passable store by its key.
        if (savedInstanceState != null) {
            quantity = savedInstanceState.getDouble("parameter_order_item_quantity");
            servedOrder = savedInstanceState.getInt("parameter_order_item_served_order");
            weight = savedInstanceState.getDouble("bundle_weight");
            if (savedInstanceState.containsKey("bundle_item")) {
                itemWithSize = (ItemWithSizeObject) savedInstanceState.getSerializable("bundle_item");
            }
            guestNo = savedInstanceState.getInt("parameter_order_item_guest_no");
            if (savedInstanceState.containsKey("bundle_order_item_id")) {
                orderItem = (OrderItem) getApp().getPassableBean(savedInstanceState.getString("bundle_order_item_id"));
                this.scannedItem = orderItem.getItem();
                this.mealSize = orderItem.getMealSize();
            }
            recommendationSource = (RecommendationSource) savedInstanceState.getSerializable("bundle_recommendation");
        } else if (getArguments() != null && getArguments().containsKey("bundle_item")) {
            quantity = getArguments().getDouble("parameter_order_item_quantity");
            servedOrder = getArguments().getInt("parameter_order_item_served_order");
            weight = getArguments().getDouble("bundle_weight");
            itemWithSize = (ItemWithSizeObject) getArguments().getSerializable("bundle_item");
            guestNo = getArguments().getInt("parameter_order_item_guest_no");
            if (getArguments().containsKey("bundle_recommendation")) {
                recommendationSource = (RecommendationSource) getArguments().getSerializable("bundle_recommendation");
            }

        } else if (getArguments() != null && getArguments().containsKey("bundle_order_item_id")) {
            orderItem = (OrderItem) getApp().getPassableBean(getArguments().getString("bundle_order_item_id"));
            weight = getArguments().getDouble("bundle_weight");
            quantity = getArguments().getDouble("parameter_order_item_quantity");
            this.scannedItem = orderItem.getItem();
            this.mealSize = orderItem.getMealSize();
            recommendationSource = (RecommendationSource) getArguments().getSerializable("bundle_recommendation");
        }
        // reloadContent and resetQuantityInput read scannedItem, so one of the branches above must
        // have provided an item.
        reloadContent(itemWithSize);
        // Leaves the field empty with the current value as hint, so the first typed digit starts a
        // new value instead of appending.
        resetQuantityInput();
        // Installed after the field's text is set, so the setup writes above do not pass through
        // filterDecimalInput.
        quantityInput.setFilters(new InputFilter[]{decimalFilter});

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return view;
    }

    /**
     * Builds the text the edit would produce and validates it. Returning "" rejects the edit, and
     * null keeps it. Up to three integer and three decimal digits are allowed, with point or
     * comma. E.g. "1.2" plus typed "5" gives "1.25", which is kept and applied as 1.25; "1234" is
     * rejected. A leading separator is checked as "0" plus the text, so ".5" passes and applies
     * 0.5.
     */
    private CharSequence filterDecimalInput(CharSequence src, int srcStart, int srcEnd, Spanned dst,
                                            int dstStart, int dstEnd) {
        String newVal = dst.toString().substring(0, dstStart) + src.subSequence(srcStart,srcEnd) + dst.toString().substring(dstEnd);
        if (newVal.matches("([.,]\\d{0,3})")) {
            newVal = "0" + newVal;
        }
        if (!newVal.matches("\\d{0,3}((,|\\.)\\d{0,3})?")) {
            return "";
        }
        applyQuantityText(newVal);
        return null;
    }

    /**
     * Opens the TM details or popup customize screen with the current order and the new item's id;
     * its result goes to onCustomizeResult.
     */
    private void openCustomizeActivity(OrderItem orderItem) {
        BaseLibActivity parentActivity = getOrderActivity();
        Class<?> customizeActivity = parentActivity.isTm() ?
                TMItemDetailsActivity.class : CustomizeOrderItemPopupActivity.class;
        Intent intent = new Intent(parentActivity, customizeActivity);
        getOrderActivity().prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_order_item_id", orderItem.getId().toString());
        parentActivity.openActivityForResult(intent,parentActivity.isTm()
                        ? TMItemDetailsActivity.class
                        : CustomizeOrderItemPopupActivity.class,
                this::onCustomizeResult);
    }

    /**
     * Every key event goes to the scanner buffer, since the scanner types as a keyboard; Enter is
     * consumed so the dialog does nothing else with it.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        ScanBarcodeContainer.addKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the current amount as text, with three decimals for weight and two for a count.
     * String.format uses the default locale, so the separator may be a comma, which the input
     * filter also accepts. E.g. weight 0.5 shows "0.500".
     */
    private void refreshQuantityInput() {
        quantityInput.setOnTouchListener(this::onQuantityTouchDown);
        quantityInput.setText(String.format(scannedItem.isWeighable() ? "%.3f" : "%.2f", scannedItem.isWeighable() ?
                getWeight() : getQuantity()));
    }

    /**
     * Price is the meal size price times weight or quantity, e.g. 4.00 × 0.250 = 1.00. When an
     * order item exists, its single gross price is written second and so wins.
     */
    private void updatePriceLabel() {
        if (this.mealSize != null) {
            priceText.setText(PBLStringUtils.getMoneyString(scannedItem.isWeighable() ? (mealSize.getPrice() * getWeight()) : (mealSize.getPrice() * getQuantity()),
                    getApp(), true));
        }
        if (this.orderItem != null) {
            priceText.setText(PBLStringUtils.getMoneyString(scannedItem.isWeighable() ? (orderItem.getGrossPriceSingle() * getWeight()) : (orderItem.getGrossPriceSingle() * getQuantity()),
                    getApp(), true));
        }
    }

    /**
     * Runs after an item was added, either here or by reloadContent: recommendations, then
     * ingredient customization or the recommendations screen, then discounts and the order view
     * refresh. A null item is ignored.
     */
    public void addOrderItem(OrderItem orderItem) {
        if (orderItem != null) {
            // Automatic recommendations run only for the normal and fromRecommendation sources.
            if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), orderActivity, orderActivity.getCurrentOrder().getTarget());
            }
            // Items with a group that needs minimum ingredients, or that ask about a side dish, go
            // to background ingredient customization when that module is enabled. The cast
            // requires the order activity to implement the task listener.
            if (orderItem.getItem() != null &&
                    (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish())
                    && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {

                CustomizeOrderItemIngredientsTask customizeOrderItemIngredientsTask = new CustomizeOrderItemIngredientsTask((CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener) orderActivity, orderItem, recommendationSource);
                orderActivity.getThreadPoolExecutor().execute(customizeOrderItemIngredientsTask);

            } else if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), orderActivity.getCurrentOrder().getTarget())) {

                Intent intent = new Intent(orderActivity, ItemRecommendationsActivity.class);
                intent.putExtra("parameter_order_item_served_order", servedOrder);
                intent.putExtra("parameter_order_item_guest_no", guestNo);
                if (orderActivity.getCurrentOrder() != null) {
                    // The order travels through the app's passable store under a generated key,
                    // and only the key goes into the intent.
                    String key = PBLCommunicationUtils.getPassBetweenActivitiesKey(orderActivity.getCurrentOrder().getId(), BistroDialogFragment.class.getSimpleName());
                    getApp().addPassableObject(key, orderActivity.getCurrentOrder());
                    intent.putExtra("bundle_order_id", key);
                }

                prepareBeanToPass(intent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                prepareBeanToPass(intent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                orderActivity.openActivityForResult(intent, ItemRecommendationsActivity.class, this::onRecommendationsResult, this::onRecommendationsCanceled);

            } else {
                // With no customization or recommendations to show, the activity still checks
                // item-set recommendations.
                orderActivity.checkItemSetRecommendations();
            }
            // Runs after whichever branch above was taken.
            orderActivity.checkAutomaticDiscount(orderItem, recommendationSource);

            // Stops the timer so it cannot confirm again for an item already added.
            countDownTimer.cancel();

            // The compose screen refreshes and scrolls to the new line, while the TM screen
            // refreshes and shows a toast naming the item.
            if (orderActivity instanceof ComposeOrderActivity) {
                orderActivity.updateOrder(false);
                ((ComposeOrderViewModel)orderActivity.getViewModel()).getOrderDetailsFragment().scrollToItem(orderItem.getId());
            } else if (orderActivity instanceof TMMainActivity) {
                orderActivity.updateOrder(false);
                orderActivity.showToast(getString(R.string.tm_item_added, orderItem.getItemName()), Toast.LENGTH_SHORT);
            }

        }
    }

    @Override
    public void addItemToOrder(OrderItem orderItem) {
        // Do nothing
    }

    /**
     * Unlike refreshQuantityInput, this clears the text and shows the value only as a hint.
     */
    private void resetQuantityInput() {
        quantityInput.setOnTouchListener(this::onQuantityTouch);
        quantityInput.setText("");
        quantityInput.setHint(String.format(scannedItem.isWeighable() ? "%.3f" : "%.2f", scannedItem.isWeighable() ?
                getWeight() : getQuantity()));
    }

    /**
     * Guarded by the flag so repeated calls do nothing after the first; resets the OK label
     * without the seconds suffix.
     */
    public void cancelCountDown() {
        if (!countDownCanceled) {
            countDownCanceled = true;
            countDownTimer.cancel();
            payButton.setText(R.string.ok);
        }
    }

    /**
     * The key listener is set here, once the dialog exists, so scanner keystrokes reach onKey.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onMenuItemSelected(AbstractBean abstractBean) {
        //do nothing
    }

    /**
     * Without an application object no image is loaded and the view keeps its current content.
     */
    public void loadImage(Item item, ImageView imageView) {
        if (getApp() != null) {
            PBLDisplayUtils.displayImage(item.getImageMediumPath(), imageView, ImageType.ITEM, getApp());
        }
    }

    @Override
    public void onCancel() {
        // Do nothing
    }

    /**
     * Back or an outside tap does not discard the item: it stops the countdown and commits like
     * OK.
     */
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        cancelCountDown();
        dismissWithUpdate(false);
        super.onCancel(dialogInterface);
    }

    /**
     * Called when a scanned barcode has been matched to an object
     */
    @Override
    public void onRetrievedObject(ScannedBarcodeType type, Object object, final String barcode) {
        switch (type) {
            // Another item scanned while open goes through reloadContent, which merges or commits
            // and replaces.
            case item: {
                ItemWithSizeObject item = (ItemWithSizeObject) object;
                this.reloadContent(item);
                break;
            }
            case loyaltyCard: {
                // A loyalty card ends the item dialog first, committing the pending item. Then an
                // inactive card shows its number in a toast, an expired card shows its message,
                // and a valid card opens the loyalty card screen with the current order.
                dismissWithUpdate(false);
                LoyaltyCard loyaltyCard = (LoyaltyCard) object;
                if (!loyaltyCard.isActive()) {
                    orderActivity.showToast(R.string.loyalty_card_disabled, 2, loyaltyCard.getNumber());
                } else if (loyaltyCard.isExpired()) {
                    orderActivity.showToast(loyaltyCard.getExpiredMessage(orderActivity), 2);
                } else {
                    Bundle bundle = new Bundle();
                    getOrderActivity().prepareCurrentOrderToPass(bundle);
                    getOrderActivity().prepareBeanToPass(bundle, loyaltyCard, "selected_loyalty_card", PBLCommunicationUtils.getPassLoyaltyCard(loyaltyCard.getId()));
                    orderActivity.openActivityForResult("action_activity_loyalty_card", LoyaltyCardActivity.class, bundle, this::onLoyaltyCardResult);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Same item and compatible size scanned again raises the count, e.g. two scans of one item
     * give quantity 2. A different item first adds the pending one with its count, then shows the
     * new one with quantity 1. A null argument only redraws the current item. Sizes match when
     * either is null or both are equal.
     */
    public void reloadContent(ItemWithSizeObject item) {
        if (item != null) {
            if (scannedItem != null && scannedItem.equals(item.getItem())
                    && (mealSize == null || item.getMealSize() == null || mealSize.equals(item.getMealSize()))) {
                quantity += 1;
            } else {
                if (this.scannedItem != null ) {
                    OrderItem orderItem = null;
                    // The activity is told the quantity before the pending item is added with it.
                    if (orderActivity instanceof ComposeOrderActivity) {
                        ((ComposeOrderActivity)orderActivity).onParameterChanges("parameter_order_item_quantity", quantity);
                    } else if (orderActivity instanceof TMMainActivity) {
                        ((TMMainActivity)orderActivity).onParameterChanges("parameter_order_item_quantity", quantity);
                    }
                    if (orderActivity instanceof ComposeOrderActivity) {
                        orderItem = orderActivity.addItemToOrder(scannedItem, mealSize, quantity, servedOrder, guestNo);
                    } else if (orderActivity instanceof TMMainActivity) {
                        orderItem = orderActivity.addItemToOrder(scannedItem, mealSize, quantity, servedOrder, guestNo);
                    }
                    // If the activity declined the pending item, the dialog returns with its
                    // previous item, count and countdown unchanged.
                    if (orderItem == null) {
                        return;
                    } else {
                        addOrderItem(orderItem);
                    }
                    // The committed count is not reused for the newly scanned item.
                    quantity = 1;
                    refreshQuantityInput();
                }

                this.itemWithSize = item;
                this.scannedItem = (Item) itemWithSize.getItem();

                textDialogTitle.setText(this.scannedItem.isWeighable() ? R.string.barcode_scanner_found_item_weight : R.string.barcode_scanner_found_item);
                textQuantityScale.setText(scannedItem.isWeighable() ? R.string.customize_order_item_dialog_fragment_item_weight : R.string.customize_order_item_dialog_fragment_item_quantity);
                loadImage(scannedItem, itemImage);
                this.mealSize = itemWithSize.getMealSize();

                // The size is appended to the name unless it equals the normal-size label, e.g.
                // "Soup (Large)".
                if (!mealSize.getSize().equals(getString(R.string.booking_priority_normal))) {
                    itemName.setText(String.format("%s (%s)", scannedItem.getName(), mealSize.getSize()));
                } else {
                    itemName.setText(scannedItem.getName());
                }
            }
        } else if (scannedItem != null && mealSize != null) {
            textDialogTitle.setText(scannedItem.isWeighable() ? R.string.barcode_scanner_found_item_weight : R.string.barcode_scanner_found_item);
            textQuantityScale.setText(scannedItem.isWeighable() ? R.string.customize_order_item_dialog_fragment_item_weight : R.string.customize_order_item_dialog_fragment_item_quantity);
            loadImage(scannedItem, itemImage);

            if (!mealSize.getSize().equals(getString(R.string.booking_priority_normal))) {
                itemName.setText(String.format("%s (%s)", scannedItem.getName(), mealSize.getSize()));
            } else {
                itemName.setText(scannedItem.getName());
            }
        }

        refreshQuantityInput();
        updatePriceLabel();
        // cancelCountDown is a no-op once the flag is set, so the flag is cleared right after it
        // to let the restarted timer confirm again.
        cancelCountDown();
        countDownCanceled = false;

        // Weighable items never auto-confirm; they wait for a scale reading or manual entry and an
        // OK press.
        if (!scannedItem.isWeighable()) {
            payButton.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.ok), SCANNER_COUNTDOWN / 1000));
            countDownTimer.start();
        } else {
            payButton.setText(getString(R.string.ok));
        }
    }

    @Override
    public void onNotRetrievedObject(String barcode) {
    }

    @Override
    public void updateFilterText(String textFilter) {

    }

    /**
     * Keys match the restore branch in onCreateView; the order item is kept in the app's passable
     * store and only its key goes into the bundle.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putDouble("parameter_order_item_quantity", quantity);
        outState.putInt("parameter_order_item_served_order", servedOrder);
        outState.putInt("parameter_order_item_guest_no", guestNo);
        outState.putDouble("bundle_weight", weight);
        if (itemWithSize != null) {
            outState.putSerializable("bundle_item", itemWithSize);
        }
        if (orderItem != null) {
            prepareBeanToPass(outState, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
        }
        outState.putSerializable("bundle_recommendation",  recommendationSource);
        super.onSaveInstanceState(outState);
    }

    /**
     * Cancel and result of the recommendations screen are handled the same way by the activity.
     */
    private void onRecommendationsCanceled(Intent data) {
        orderActivity.handleRecommendations(data);
    }

    private void onRecommendationsResult(Intent data) {
        orderActivity.handleRecommendations(data);
    }

    private void onLoyaltyCardResult(Intent data) {
        orderActivity.handleOpenLoyaltyCard(data);
    }

    private void onCustomizeResult(Intent data) {
        orderActivity.handleCustomizeOrderItem(data);
    }

    /**
     * Stops every scale device thread registered for this terminal before closing. The
     * loss-allowing dismiss lets it run from the timer or a callback after state was saved.
     */
    @Override
    public void dismiss() {
        List<Device> devices = PBLDeviceUtils.getAddedDevices(getApp().getTerminalShortId());

        for (final Device device : devices) {

            if (device.getType() == DeviceType.scale) {
                PBLDeviceUtils.stopDeviceThread(getApp(), device);
            }
        }
        super.dismissAllowingStateLoss();
    }

    /**
     * Commits the dialog's value and then always dismisses. A field holding only a leading
     * separator is completed first, e.g. ".5" becomes "0.5" and is applied.
     */
    public void dismissWithUpdate(boolean editItem) {


        long s = System.currentTimeMillis();
        final String newVal = quantityInput.getText().toString();
        if (newVal.matches("([.,]\\d{0,3})")) {
            final String completedValue = "0" + newVal;
            quantityInput.setText(completedValue);
            applyQuantityText(completedValue);
        }
        // An existing order item takes weight as its new quantity and the order is recalculated.
        // If the maximum order price is then exceeded, the previous quantity is put back.
        if (orderItem != null) {
            if (weight >= 0) {
                double prevQuantity = orderItem.getQuantity();
                orderItem.changeQuantity(weight);
                try {
                    Calc.calculateOrder(orderItem.getOrder());
                    if (orderItem.isOrderMaxPriceExceededForChangeQuantity(prevQuantity)) {
                        getApp().showToast(R.string.max_price_exceeded, 2);
                        orderItem.changeQuantity(prevQuantity);
                    }
                    orderActivity.updateOrder(false);
                } catch (NegativeOrderValueException e) {
                    showToast(R.string.bistro_error_negative_order6, 2);
                }
                // Activities that track member weights are told about the change with the item's
                // recommendation source.
                if (recommendationSource != null && orderActivity instanceof OnMemberWeightAssigned) {
                    ((OnMemberWeightAssigned) orderActivity).onMemberWeight(orderItem, recommendationSource);
                }
            }
        } else if (scannedItem != null && mealSize != null) {

            OrderItem newItem = null;
            // A zero amount adds nothing and only shows a toast, but the dialog still closes
            // below.
            if (scannedItem.isWeighable()) {
                if (weight != 0) {
                    if (orderActivity instanceof ComposeOrderActivity) {
                        newItem = orderActivity.addItemToOrder(scannedItem, mealSize, weight, servedOrder, guestNo);
                    } else if (orderActivity instanceof TMMainActivity) {
                        newItem = orderActivity.addItemToOrder(scannedItem, mealSize, weight, servedOrder, guestNo);
                    }
                    // If the activity refused the item the dialog closes; addOrderItem returns at
                    // once for null.
                    if (newItem == null) {
                        dismiss();
                    }
                    addOrderItem(newItem);
                } else {
                    showToast(getString(R.string.bistro_toast_scale_zero), Toast.LENGTH_SHORT);
                }
            }
            else {
                if (quantity != 0) {
                    if (orderActivity instanceof ComposeOrderActivity) {
                        newItem = orderActivity.addItemToOrder(scannedItem, mealSize, quantity, servedOrder, guestNo);
                    } else if (orderActivity instanceof TMMainActivity) {
                        newItem = orderActivity.addItemToOrder(scannedItem, mealSize, quantity, servedOrder, guestNo);
                    }
                    if (newItem == null) {
                        dismiss();
                    }
                    addOrderItem(newItem);
                }
                else {
                    showToast(getString(R.string.bistro_toast_quantity_zero), Toast.LENGTH_SHORT);
                }
            }
            // The quantity is reset to one and the host activity told, so the next scan starts
            // from one.
            quantity = 1;
            if (getBistroActivity() instanceof ComposeOrderActivity) {
                ((ComposeOrderActivity)getBistroActivity()).onParameterChanges("parameter_order_item_quantity", quantity);
            } else if (getBistroActivity() instanceof TMMainActivity) {
                ((TMMainActivity)getBistroActivity()).onParameterChanges("parameter_order_item_quantity", quantity);
            }
            // Only the options button asks for editing, and only when an item was actually added.
            if (editItem && newItem != null) {
                openCustomizeActivity(newItem);
            }
        }
        // Reached on every path, including zero amounts and refused items.
        dismiss();
        // Logs the confirmation time in milliseconds under the tag "time".
        long fin = System.currentTimeMillis() - s;
        Log.i("time", String.valueOf(fin));
    }

    /**
     * Set by refreshQuantityInput; returning false lets the touch reach the field so focus and the
     * cursor still work.
     */
    private boolean onQuantityTouchDown(View view, MotionEvent motionEvent) {
        acceptScaleWeight = false;
        return false;
    }

    /**
     * Set by resetQuantityInput, with the same effect as onQuantityTouchDown.
     */
    private boolean onQuantityTouch(View view, MotionEvent motionEvent) {
        acceptScaleWeight = false;
        return false;
    }

    /**
     * Parses text already validated by the filter, turning a comma into a point. For a weighable
     * item the value is compared with weight only when it is non-zero, yet stored in weight
     * whenever the item is weighable. E.g. typing "0" with quantity 1 compares 0 with quantity,
     * finds a change and sets weight to 0. The price updates only on a change.
     */
    private void applyQuantityText(String text) {
        if (text != null && !text.equals("")) {
            if (text.matches("\\d{0,3}((,|\\.)\\d{0,3})?")) {
                double newQuantity = Double.parseDouble(text.replace(",",  "."));
                if ((newQuantity != 0 && scannedItem.isWeighable()) ? weight != newQuantity : quantity != newQuantity) {
                    if (scannedItem.isWeighable()) {
                        weight = newQuantity;
                    } else {
                        quantity = newQuantity;
                    }
                    updatePriceLabel();
                }
            }
        }
    }

    /**
     * Called with scale readings; ignored after any manual edit. Each accepted reading resets the
     * count to one and redraws the field and the price.
     */
    public void setItemWeight(double weight) {
        if (acceptScaleWeight) {
            this.weight = weight;
            quantity = 1;
            refreshQuantityInput();
            updatePriceLabel();
        }
    }

    private double getQuantity() {
        return quantity;
    }

    private double getWeight() {
        return weight;
    }

    private BaseOrderActivity getOrderActivity() {
        return orderActivity;
    }

    private Item getScannedItem() {
        return scannedItem;
    }

    /**
     * For a retained instance the dismiss message is cleared, so destroying the view does not send
     * the dismiss that would close the retained dialog.
     */
    @Override
    public void onDestroyView() {
        if (getDialog()!=null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
