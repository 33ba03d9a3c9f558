/*
 * Drives the order summary panel: a grid of nine customizable button containers whose types come
 * from stored preferences or per-slot defaults. Types whose module is disabled at the current
 * location are swapped for a replacement. The buttons reflect the current order through their
 * selected state and small labels. onCreateView inflates the layout and wires the listeners, then
 * initSummaryButtons builds the containers and captures summaryButtonViews, which every label and
 * selection helper later filters by tag. updateOrderSummary is the entry point for order changes:
 * it updates the kitchen ticker, progress status and price, then calls refreshButtonState. The
 * static kitchenTicker is shared by all instances and is stopped in onDestroy.
 */
package org.velterix.galmelor.fragments.terminal;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.CustomizableButtonHandler;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CustomizableButtonDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TaxesDialogFragment;
import org.velterix.galmelor.interfaces.CustomizableButtonHost;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.views.TimeTicker;

public class OrderSummaryFragment extends BistroFragment implements CustomizableButtonHost, Constants,
        OnRefreshRequestedPaymentMethod {

    protected String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Last ticker handed to updateKitchenTicker, kept statically so onDestroy can stop it; it is
     * shared by every instance of this fragment, and a later call replaces it.
     */
    public static TimeTicker kitchenTicker;

    /**
     * Set in onCreateView; setupSummaryButton and onModuleAvailabilityChanged look up containers
     * in it, so neither may run before the view is created.
     */
    public View rootView;
    /**
     * Array position doubles as the preference slot index used by the get/put calls of
     * PBLPreferencesUtils, and matches defaultSummaryButtonTypes by position.
     * getButtonBackgroundResource also relies on these ids: containers 0, 3 and 6 get the left
     * shape and 1, 4 and 7 the middle shape.
     */
    public static Integer[] summaryButtonIds = new Integer[] {
            R.id.summary_button_container_0,
            R.id.summary_button_container_1,
            R.id.summary_button_container_2,
            R.id.summary_button_container_3,
            R.id.summary_button_container_4,
            R.id.summary_button_container_5,
            R.id.summary_button_container_6,
            R.id.summary_button_container_7,
            R.id.summary_button_container_8
    };
    /**
     * Must have at least as many entries as summaryButtonIds, because initSummaryButtons indexes
     * it with the same loop counter. Slot 0 holds master, which showCustomizableButtonDialog
     * refuses to customize.
     */
    public static ButtonType[] defaultSummaryButtonTypes = new ButtonType[] {
            ButtonType.master,
            ButtonType.takeout,
            ButtonType.discounts,
            ButtonType.client,
            ButtonType.delivery,
            ButtonType.table_number,
            ButtonType.progress_status,
            ButtonType.kitchen_time,
            ButtonType.loyalty_card
    };

    /**
     * Both listeners are created in onCreateView and attached to every container by
     * setupSummaryButton; the click listener dispatches on the container's tag.
     */
    public View.OnClickListener buttonClickListener;
    public View.OnLongClickListener buttonLongClickListener;
    /**
     * Views collected from rootView by initSummaryButtons after all containers are set up; the
     * label and selection helpers search it by ButtonType tag, so calling them before
     * initSummaryButtons has run finds nothing to update.
     */
    public List summaryButtonViews;

    /**
     * Pool filtered by getAvailableButtonTypes; its order is the order in which
     * findFallbackButtonType tries replacements once the preferred fallback is taken.
     */
    public ButtonType[]  candidateButtonTypes = {
            ButtonType.booking,
            ButtonType.client,
            ButtonType.delivery,
            ButtonType.discounts,
            ButtonType.invoice,
            ButtonType.kitchen_time,
            ButtonType.long_term,
            ButtonType.loyalty_card,
            ButtonType.max_price,
            ButtonType.progress_status,
            ButtonType.recommended_payment_type,
            ButtonType.table_number,
            ButtonType.takeout,
    };

    /**
     * Thin alias used by the ticker code, so phase colouring and plain shape lookups share one
     * mapping.
     */
    public static int getPhaseBackgroundResource(TimeTicker.Phase phase, int id) {
        return OrderSummaryFragment.getButtonBackgroundResource(phase, id);
    }

    /**
     * A null status, completed, and any status not listed all map to the completed icon;
     * on_the_way is the one case using a blue variant instead of a selector.
     */
    private static int getProgressStatusIconResource(ProgressStatus status) {
        if (status == null)
            return R.drawable.progress_status_completed_select;

        switch (status) {
            case created:
                return R.drawable.progress_status_created_select;
            case enqueued:
                return R.drawable.progress_status_enqueued_select;
            case in_progress:
                return R.drawable.progress_status_inprogress_select;
            case on_the_way:
                return R.drawable.progress_status_on_the_way_blue;
            case paid:
                return R.drawable.progress_status_paid_select;
            case taken:
                return R.drawable.progress_status_taken_select;
            case hold:
                return R.drawable.progress_status_hold_select;
            case rejected:
                return R.drawable.rejected_selected;
            case completed:
            default:
                return R.drawable.progress_status_completed_select;
        }
    }

    /**
     * Picks the shape from the container's column and the colour from the phase. For example,
     * summary_button_container_4 with WARNING gives button_customizable_middle_yellow. Ids 2, 5
     * and 8, and any id not listed, fall to the right shape.
     */
    public static int getButtonBackgroundResource(TimeTicker.Phase phase, int id) {
        boolean isFirst = id == R.id.summary_button_container_0 || id == R.id.summary_button_container_3 || id == R.id.summary_button_container_6;
        boolean isMiddle = id == R.id.summary_button_container_1 || id == R.id.summary_button_container_4 || id == R.id.summary_button_container_7;
        if (phase == null) {
            if (isFirst)
                return R.drawable.button_customizable_left;
            else if (isMiddle)
                return R.drawable.button_customizable_middle;
            else
                return R.drawable.button_customizable_right;
        }
        // Only WARNING and OVERTIME change colour; every case returns, so other phases, such as
        // DISABLED, drop through to the plain shapes below.
        switch (phase) {
            case WARNING:
                if (isFirst)
                    return R.drawable.button_customizable_left_yellow;
                else if (isMiddle)
                    return R.drawable.button_customizable_middle_yellow;
                else
                    return R.drawable.button_customizable_right_yellow;
            case OVERTIME:
                if (isFirst)
                    return R.drawable.button_customizable_left_purple;
                else if (isMiddle)
                    return R.drawable.button_customizable_middle_purple;
                else
                    return R.drawable.button_customizable_right_purple;
        }

        if (isFirst)
            return R.drawable.button_customizable_left;
        else if (isMiddle)
            return R.drawable.button_customizable_middle;
        else
            return R.drawable.button_customizable_right;
    }

    /**
     * Apply the updated progress and etas of an order to the kitchen ticker.
     * If the ticker is counting, update it seamlessly. If it is stopped at the last reported
     * kitchen duration, set its base to the predicted etas to synchronize futur counting.
     *
     * @param timeTicker The ticker of the kitchen.
     * @param buttonView The View to update with the background color (skipped in the TM layout).
     * @param order      The order to monitor.
     * @return True if the ticker have been modified. False otherwise.
     */
    public static boolean updateKitchenTicker(TimeTicker timeTicker, final View buttonView, Order order, final BistroActivity activity, View parent, List<View> summaryButtonViews) {
        // Stored before the null check, so a null ticker also clears the static reference.
        kitchenTicker = timeTicker;
        if (timeTicker == null) {
            return false;
        }
        // With no order the ticker is reset to zero and the method reports no change. buttonView
        // is only dereferenced outside the TM layout.
        if (order == null) {
            timeTicker.stop();
            timeTicker.setText("00:00:00");
            if (!activity.isTm())
                buttonView.setBackgroundResource(getButtonBackgroundResource(null, buttonView.getId()));
        } else {
            // The ticker runs live only while the kitchen is enqueued or in progress; it counts
            // against the predicted time in the mode given by the prediction type.
            if (order.getProgressStatus() == ProgressStatus.in_progress
                    || order.getProgressStatus() == ProgressStatus.enqueued) {
                // Eliminating possible cause of crash.
                if (order.getPredictedAt() == null) {
                    // An active order without a prediction is treated as ASAP from now, so setBase
                    // below always gets a non-null date.
                    order.setPredictionType(PredictionType.asap);
                    order.setPredictedAt(PBLDateUtils.getDate());
                }

                timeTicker.setMode(TimeTicker.getTickerMode(order.getPredictionType()));
                timeTicker.setBase(order.getPredictedAt().getTime());
                timeTicker.start();
                if (!activity.isTm())
                    buttonView.setBackgroundResource(getPhaseBackgroundResource(timeTicker.getPhase(), buttonView.getId()));

                // The listener is installed only once per ticker, so later calls keep the
                // buttonView and activity captured by the first call. lastPhase starts as null, so
                // the first tick always sets the background; after that, the background changes
                // only when the phase changes.
                if (timeTicker.getOnTickListener() == null) {
                    timeTicker.setOnTickListener(new TimeTicker.OnTickListener() {

                        TimeTicker.Phase lastPhase = null;

                        @Override
                        public void onTick(TimeTicker timeTicker) {
                            TimeTicker.Phase phase = timeTicker.getPhase();
                            if (lastPhase != phase) {
                                if (!activity.isTm())
                                    buttonView.setBackgroundResource(getPhaseBackgroundResource(phase, buttonView.getId()));
                                lastPhase = phase;
                            }
                        }
                    });
                }
                return true; // Yes we have changed the default, so we say true.
            } else if (order.getPredictedAt() != null) {
                // Finished orders show the recorded kitchen duration. DISABLED is not WARNING or
                // OVERTIME, so getButtonBackgroundResource returns the plain shape.
                if (order.getProgressStatus() == ProgressStatus.completed
                        || order.getProgressStatus() == ProgressStatus.on_the_way) {
                    timeTicker.stop();
                    timeTicker.setText(TimeTicker.formatElapsedTime(order.getDurationKitchen(), activity.getApp()));
                    if (!activity.isTm()) {
                        buttonView.setBackgroundResource(
                                getButtonBackgroundResource(TimeTicker.Phase.DISABLED, buttonView.getId()));
                    }
                } else {
                    // For other statuses, such as hold or created, the base is still set to the
                    // predicted time so a later start counts correctly. The background is left as
                    // it was.
                    timeTicker.stop();
                    timeTicker.setMode(TimeTicker.getTickerMode(order.getPredictionType()));
                    timeTicker.setBase(order.getPredictedAt().getTime());

                    Date lastStopped = order.getKitchenLastStoppedAt();
                    // If the last stop happened at a moment other than the prediction, the text
                    // shows the value at that moment, so a paused order displays where it halted.
                    if (lastStopped != null && lastStopped.compareTo(order.getPredictedAt()) != 0) {
                        timeTicker.updateText(lastStopped.getTime());
                    }
                }
                return true;
            } else {
                timeTicker.stop();
                timeTicker.setText("00:00:00");
                if (!activity.isTm())
                    buttonView.setBackgroundResource(getButtonBackgroundResource(null, buttonView.getId()));
            }
        }
        return false;
    }

    /**
     * Applies ten substitution rules in sequence, each on the result of the one before. A rule
     * fires only when the current type equals its forced type and that module is disabled. This
     * lets a replacement be replaced again by a later rule. For example, delivery with
     * delivery_settlement disabled becomes progress_status, and if kitchen is also disabled the
     * next rule turns that into discounts. Earlier rules are not re-checked against later results.
     */
    public final ButtonType resolveAvailableButtonType(ButtonType buttonType) {
        Location location = getApp().getCurrentLocation();
        ButtonType[] buttonTypes = getAvailableButtonTypes();
        buttonType = findFallbackButtonType(buttonType, ButtonType.table_number, ButtonType.takeout, DisabledModule.ModuleType.tables, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.delivery, ButtonType.progress_status, DisabledModule.ModuleType.delivery_settlement, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.progress_status, ButtonType.discounts, DisabledModule.ModuleType.kitchen, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.kitchen_time, ButtonType.max_price, DisabledModule.ModuleType.kitchen, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.booking, ButtonType.catering, DisabledModule.ModuleType.booking, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.split, ButtonType.recommended_payment_type, DisabledModule.ModuleType.open_orders, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.loyalty_card, ButtonType.long_term, DisabledModule.ModuleType.loyalty_cards, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.invoice, ButtonType.preorder, DisabledModule.ModuleType.invoices, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.pager, ButtonType.guest_no, DisabledModule.ModuleType.pagers, location, buttonTypes);
        buttonType = findFallbackButtonType(buttonType, ButtonType.emenu, ButtonType.group, DisabledModule.ModuleType.emenu, location, buttonTypes);
        return buttonType;
    }

    /**
     * Checks the stored preference for each of the nine slots, not the live views, so a slot never
     * saved counts as absent. Enum.valueOf throws IllegalArgumentException for a stored name with
     * no matching constant.
     */
    public final boolean isButtonTypeInSummary(ButtonType buttonType) {
        for (int i = 0; i < summaryButtonIds.length; i++) {
            String savedType = PBLPreferencesUtils.getCustomizableButtonTypesSummary(i, null);
            if (savedType != null) {
                ButtonType candidateType = ButtonType.valueOf(ButtonType.class, savedType);
                if (buttonType == candidateType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaves the candidate unchanged unless it equals forceType and checkModule is disabled at the
     * location. In that case fallbackType is tried first. While the current pick is already stored
     * in a slot, the next entry of buttonTypes is taken, stepping one further when that entry is
     * the fallback or the candidate itself. The loop stops at the end of the array, and the last
     * pick is returned even if it is already in use.
     */
    public final ButtonType findFallbackButtonType(ButtonType candidate, ButtonType forceType, ButtonType fallbackType,
                                              DisabledModule.ModuleType checkModule, Location location, ButtonType[] buttonTypes) {
        if (candidate.equals(forceType) && !PBLUtils.isModuleEnabled(checkModule, location)) {
            ButtonType testCandidate = fallbackType;
            int buttonTypeIndex = 0;
            while (isButtonTypeInSummary(testCandidate)) {
                testCandidate = buttonTypes[buttonTypeIndex];
                if (testCandidate == fallbackType || testCandidate == candidate) {
                    testCandidate = buttonTypes[++buttonTypeIndex];
                }
                buttonTypeIndex++;
                if (buttonTypeIndex == buttonTypes.length) {
                    break;
                }
            }
            candidate = testCandidate;
        }
        return candidate;
    }

    /**
     * Each clause only restricts its own type: for any other type the left side of the OR is true.
     * So a type is dropped only when its module is disabled. The result keeps the order of
     * candidateButtonTypes.
     */
    public final ButtonType[] getAvailableButtonTypes() {
        List<ButtonType> buttons = new ArrayList<>();
        for (ButtonType type : candidateButtonTypes) {
            if ((ButtonType.table_number != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) &&
                    (ButtonType.delivery != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) &&
                    (ButtonType.progress_status != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) &&
                    (ButtonType.kitchen_time != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) &&
                    (ButtonType.booking != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation())) &&
                    (ButtonType.food_alert != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) &&
                    (ButtonType.loyalty_card != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, getApp().getCurrentLocation())) &&
                    (ButtonType.emenu != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.emenu, getApp().getCurrentLocation())) &&
                    (ButtonType.pager != type || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.pagers, getApp().getCurrentLocation()))) {
                buttons.add(type);
            }
        }
        return buttons.toArray(new ButtonType[buttons.size()]);
    }

    /**
     * The type is resolved first, so a button whose module is disabled is never installed. The
     * type is not persisted here; callers decide whether to store the requested or the resolved
     * name.
     */
    public final void setupSummaryButton(int buttonId, ButtonType buttonType) {
        buttonType = resolveAvailableButtonType(buttonType);
        ViewGroup container = (ViewGroup) rootView.findViewById(buttonId);
        View buttonView = ButtonType.getView(buttonType, container, getApp());
        // A container that showed kitchen_time may still carry a ticker phase colour, so its plain
        // shape is restored before the new button replaces it.
        if (container.getTag() == ButtonType.kitchen_time)
            container.setBackgroundResource(
                    OrderSummaryFragment.getButtonBackgroundResource(null, container.getId()));
        container.removeAllViews();
        // The tag is the single source of truth for the click handler, for
        // onModuleAvailabilityChanged and for every lookup by type.
        container.setTag(buttonType);
        container.setOnClickListener(buttonClickListener);
        container.setOnLongClickListener(buttonLongClickListener);
        container.addView(buttonView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_summary, container,
                false);
        // Keeps this fragment instance, and so its fields and listeners, across activity
        // recreation on configuration changes.
        setRetainInstance(true);

        // Goes through showDialog, so with no current order a toast is shown instead of the taxes
        // dialog.
        rootView.findViewById(R.id.button_tax_info).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(new TaxesDialogFragment(), TaxesDialogFragment.class.getSimpleName());
            }
        });

        // One handler per listener, bound to the activity present when the view was created; it
        // dispatches on the clicked container's tag.
        buttonClickListener = new View.OnClickListener() {
            final private CustomizableButtonHandler buttonHandler = new CustomizableButtonHandler(
                    getBistroActivity(), OrderSummaryFragment.this);

            @Override
            public void onClick(final View v) {
                buttonHandler.handleButton((ButtonType) v.getTag());
            }
        };

        buttonLongClickListener = v -> showCustomizableButtonDialog(v);

        // Must precede refreshButtonState, which searches the summaryButtonViews list built here.
        initSummaryButtons();
        refreshButtonState();

        return rootView;
    }

    /**
     * Narrows the host type; any other host activity makes this cast throw ClassCastException.
     */
    @Override
    public ComposeOrderActivity getBistroActivity() {
        return (ComposeOrderActivity) super.getBistroActivity();
    }

    @Override
    public void onCustomizableButtonTypeChanged(int customizableButtonId, ButtonType newButtonType) {
        // Maps the container id back to its slot index; an id not in summaryButtonIds gives -1.
        // The requested type is stored, and setupSummaryButton may still display a resolved
        // substitute.
        int positionIndex = Arrays.asList(summaryButtonIds).indexOf(customizableButtonId);
        PBLPreferencesUtils.putCustomizableButtonTypesSummary(positionIndex, newButtonType.name());
        setupSummaryButton(customizableButtonId, newButtonType);
        refreshButtonState();
        BistroActivity activity = ((BistroActivity) getActivity());
        Order order = activity.getCurrentOrder();
        // A freshly built progress_status button has no status content, so it is filled from the
        // current order here. The layout is assumed to be a LinearLayout holding the icon at child
        // 0 and the text at child 1, the same structure updateProgressStatusView reads.
        List<View> progressStatusViews = PBLUtils.getViewsByTagFromList(summaryButtonViews, ButtonType.progress_status);
        for (View progressStatusView : progressStatusViews) {
            LinearLayout container = (LinearLayout) ((ViewGroup) progressStatusView).getChildAt(0);
            ImageView icon = (ImageView) container.getChildAt(0);
            TextView text = (TextView) container.getChildAt(1);
            text.setText(PBLStringUtils.getProgressStatusStringId(order.getProgressStatus()));
            icon.setImageResource(getProgressStatusIconResource(order.getProgressStatus()));
        }
        // Lets the activity re-apply the order to the rest of the screen after the button change.
        getBistroActivity().updateOrder(false);
    }

    @Override
    public void onDestroy() {
        // Stops the shared ticker and drops the reference so no ticking continues after this
        // fragment is gone.
        if (kitchenTicker != null) {
            kitchenTicker.stop();
            kitchenTicker = null;
        }
        super.onDestroy();
    }

    /**
     * Re-resolves each slot from its container's current tag. Only slots whose type actually
     * changed are persisted, this time with the resolved name, and rebuilt.
     */
    public void onModuleAvailabilityChanged() {
        for (int id : summaryButtonIds) {
            ViewGroup container = (ViewGroup) rootView.findViewById(id);
            ButtonType type = (ButtonType) container.getTag();
            ButtonType newType = resolveAvailableButtonType(type);
            if (!type.equals(newType)) {
                PBLPreferencesUtils.putCustomizableButtonTypesSummary(
                        Arrays.asList(summaryButtonIds).indexOf(id), newType.name());
                setupSummaryButton(id, newType);
            }
        }
    }

    @Override
    public void onRefreshRequestPaymentMethod() {
        refreshButtonState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView is null until onCreateView has run. The stored row count defaults to 2: 3 shows
        // rows 2 and 3, 2 shows row 2 only, and 1 or less hides both.
        if (rootView != null) {
            int summaryRowsNumber = PBLPreferencesUtils.getSummaryButtonsRows(2);
            rootView.findViewById(R.id.summary_buttons_row3).setVisibility(summaryRowsNumber == 3 ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.summary_buttons_row2).setVisibility(summaryRowsNumber >= 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Processes slots in order, and saves defaults before setup, so the fallback search in
     * resolveAvailableButtonType already sees every slot stored so far. The view list is gathered
     * only after all nine containers hold their buttons.
     */
    public final void initSummaryButtons() {
        for (int i = 0; i < summaryButtonIds.length; i++) {
            String savedType = PBLPreferencesUtils.getCustomizableButtonTypesSummary(i, null);
            ButtonType buttonType = savedType == null ? defaultSummaryButtonTypes[i] : ButtonType.valueOf(ButtonType.class, savedType);
            if (savedType == null)
                PBLPreferencesUtils.putCustomizableButtonTypesSummary(i, buttonType.name());
            setupSummaryButton(summaryButtonIds[i], buttonType);
        }
        summaryButtonViews = PBLUtils.getViews((ViewGroup) rootView);
    }

    public final boolean showCustomizableButtonDialog(View v) {
        // The master slot cannot be customized; returning false leaves the long click unconsumed.
        if (ButtonType.master.equals(v.getTag())) {
            return false;
        }
        // The dialog receives this host, the container id and its current type.
        showDialog(CustomizableButtonDialogFragment.newInstance(this, v.getId(), (ButtonType) v.getTag()), CustomizableButtonDialogFragment.class.getSimpleName());
        return true;
    }

    /**
     * Child 1 of the button's inner layout holds the description; null or empty text hides it
     * while the selected state is still applied.
     */
    public final void setDiscountLabel(boolean selected, String text) {
        List<View> discountTypeViews = PBLUtils
                .getViewsByTagFromList(summaryButtonViews, ButtonType.discounts);
        for (View iterationDiscountView : discountTypeViews) {
            final ViewGroup discountView = (ViewGroup) iterationDiscountView;
            final ViewGroup linearLayout = (ViewGroup) discountView.getChildAt(0);
            TextView discountDescription = (TextView) linearLayout.getChildAt(1);
            if (text != null && !text.isEmpty()) {
                discountDescription.setText(text);
                discountDescription.setVisibility(View.VISIBLE);
            } else {
                discountDescription.setVisibility(View.GONE);
            }
            discountView.setSelected(selected);
        }
    }

    public void refreshButtonState() {
        // Does nothing while detached, because it needs the activity's current order.
        if (getActivity() != null) {
            final Order order = getBistroActivity().getCurrentOrder();
            if (order != null) {
                if (order.getOrderClient() != null) {
                    // client label
                    setButtonTypeSelected(ButtonType.client, true);
                    setButtonTypeSelected(ButtonType.car, order.hasOrderCar());
                } else {
                    setButtonTypeSelected(ButtonType.client, false);
                }

                if (order.getRequestedPaymentMethod() != null) {
                    setButtonTypeSelected(ButtonType.recommended_payment_type, true);
                } else {
                    setButtonTypeSelected(ButtonType.recommended_payment_type, false);
                }

                // discounts
                if (order.getDiscountGlobal() != 0) {
                    List<AppliedDiscount> discounts = order.getActiveDiscounts();
                    if (!discounts.isEmpty()) {
                        setDiscountLabel(true, PBLStringUtils.getDiscountValueText(
                                discounts.get(0).getCalculationsBase(), discounts.get(0).getPercent(),
                                discounts.get(0).getAmount()));
                        setButtonTypeSelected(ButtonType.discounts, true);
                    } else {
                        setDiscountLabel(true, null);
                        setButtonTypeSelected(ButtonType.discounts, true);
                    }
                } else {
                    setDiscountLabel(false, null);
                    setButtonTypeSelected(ButtonType.discounts, false);
                }

                // note
                if (order.getOrderNote() != null && order.getOrderNote().getText() != null
                        && !order.getOrderNote().getText().isEmpty()) {
                    setButtonTypeSelected(ButtonType.note, true);
                } else {
                    setButtonTypeSelected(ButtonType.note, false);
                }

                // The label text comes from the number of the client's card; setLoyaltyCardLabel
                // shortens it.
                if (order.isLoyaltyCard()) {
                    setLoyaltyCardLabel(true, order.getOrderClient().getCard().getNumber());
                    setButtonTypeSelected(ButtonType.loyalty_card, true);
                } else {
                    setLoyaltyCardLabel(false, null);
                    setButtonTypeSelected(ButtonType.loyalty_card, false);
                }

                // max price
                if (order.getMaxPrice() != null && order.getMaxPrice() != 0d) {
                    setButtonTypeSelected(ButtonType.max_price, true);
                    setMaxPriceLabel(true, order.getMaxPrice());
                } else {
                    setButtonTypeSelected(ButtonType.max_price, false);
                    setMaxPriceLabel(false, null);
                }

                if (order.getOrderInvoice() != null) {
                    setButtonTypeSelected(ButtonType.invoice, true);
                } else {
                    setButtonTypeSelected(ButtonType.invoice, false);
                }

                setButtonTypeSelected(ButtonType.group, order.isCollective());
                setButtonTypeSelected(ButtonType.corporate, order.isCorporate());

                // Exactly one target button is selected per target, and every other target button
                // is cleared. With no target the table button is selected but its number is
                // hidden, because 0 hides the label.
                if (order.getTarget() == null) {
                    setTableNumberLabel(true, 0);
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.preorder, false);
                } else if (order.getTarget() == Target.takeout) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.takeout, true);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.table) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    // Only the table target shows the order's own table number; reservation takes
                    // it from the booking below.
                    setTableNumberLabel(true, order.getTableNo());
                } else if (order.getTarget() == Target.delivery) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, true);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.catering) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, true);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.without_table) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.reservation) {
                    setButtonTypeSelected(ButtonType.booking, true);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.catering, false);
                    setButtonTypeSelected(ButtonType.preorder, false);

                    // The number is shown only when the reservation, its table and the table
                    // number are all present.
                    if (order.getReservation() == null || order.getReservation().getTable() == null
                            || order.getReservation().getTableNumber() == null) {
                        setTableNumberLabel(false, 0);
                    } else {
                        setTableNumberLabel(true, order.getReservation().getTableNumber());
                    }
                } else if (order.getTarget() == Target.long_term) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.long_term, true);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.preorder, false);
                    setButtonTypeSelected(ButtonType.catering, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.preorder) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.preorder, true);
                    setButtonTypeSelected(ButtonType.catering, false);

                    setTableNumberLabel(false, 0);
                } else if (order.getTarget() == Target.retail) {
                    setButtonTypeSelected(ButtonType.booking, false);
                    setButtonTypeSelected(ButtonType.long_term, false);
                    setButtonTypeSelected(ButtonType.takeout, false);
                    setButtonTypeSelected(ButtonType.delivery, false);
                    setButtonTypeSelected(ButtonType.preorder, false);
                    setButtonTypeSelected(ButtonType.catering, false);

                    setTableNumberLabel(false, 0);
                }

                // The pager counts as set when either a pager number or pager details exist;
                // guest_no needs more than one guest.
                setButtonTypeSelected(ButtonType.pager, order.hasPagerNo() || order.hasPagerDetails());
                setButtonTypeSelected(ButtonType.guest_no, order.getGuestsNumber() > 1);

            } else {
                // With no order every order-driven button is cleared and all labels hidden.
                setTableNumberLabel(false, 0);
                setButtonTypeSelected(ButtonType.client, false);
                setButtonTypeSelected(ButtonType.takeout, false);
                setButtonTypeSelected(ButtonType.delivery, false);
                setButtonTypeSelected(ButtonType.booking, false);
                setButtonTypeSelected(ButtonType.long_term, false);
                setButtonTypeSelected(ButtonType.preorder, false);
                setButtonTypeSelected(ButtonType.group, false);
                setButtonTypeSelected(ButtonType.car, false);
                setButtonTypeSelected(ButtonType.pager, false);
                setButtonTypeSelected(ButtonType.guest_no, false);
                setDiscountLabel(false, null);
                setButtonTypeSelected(ButtonType.discounts, false);
                setMaxPriceLabel(false, null);
                setButtonTypeSelected(ButtonType.max_price, false);
                setButtonTypeSelected(ButtonType.invoice, false);
                setButtonTypeSelected(ButtonType.note, false);
                setLoyaltyCardLabel(false, null);
                setButtonTypeSelected(ButtonType.loyalty_card, false);
                setButtonTypeSelected(ButtonType.catering, false);
                setButtonTypeSelected(ButtonType.corporate, false);
                setButtonTypeSelected(ButtonType.recommended_payment_type, false);
            }

            // others always false
            for (ButtonType buttonType : ButtonType.values()) {
                if (buttonType != ButtonType.client && buttonType != ButtonType.delivery
                        && buttonType != ButtonType.takeout && buttonType != ButtonType.table_number
                        && buttonType != ButtonType.discounts && buttonType != ButtonType.note
                        && buttonType != ButtonType.loyalty_card && buttonType != ButtonType.max_price
                        && buttonType != ButtonType.invoice && buttonType != ButtonType.long_term
                        && buttonType != ButtonType.booking
                        && buttonType != ButtonType.recommended_payment_type
                        && buttonType != ButtonType.catering
                        && buttonType != ButtonType.preorder
                        && buttonType != ButtonType.car
                        && buttonType != ButtonType.group
                        && buttonType != ButtonType.corporate
                        && buttonType != ButtonType.pager
                        && buttonType != ButtonType.guest_no)
                    setButtonTypeSelected(buttonType, false);
            }
        }
    }

    /**
     * Names longer than four characters keep only the last four, prefixed with "...". For example
     * "123456789" becomes "...6789". The text view sits at child 1 of the inner layout.
     */
    public final void setLoyaltyCardLabel(boolean selected, String text) {
        List<View> loyaltyCardTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews,
                ButtonType.loyalty_card);
        for (View iterationLoyaltyCardTypeView : loyaltyCardTypeViews) {
            final ViewGroup loyaltyCardView = (ViewGroup) iterationLoyaltyCardTypeView;
            final ViewGroup linearLayout = (ViewGroup) loyaltyCardView.getChildAt(0);
            TextView tableNumberTextView = (TextView) linearLayout.getChildAt(1);
            if (text != null && !text.isEmpty()) {
                if (text.length() <= 4) {
                    tableNumberTextView.setText(text);
                } else {
                    tableNumberTextView.setText("..." + text.substring(text.length() - 4, text.length()));
                }
                tableNumberTextView.setVisibility(View.VISIBLE);
            } else {
                tableNumberTextView.setVisibility(View.GONE);
            }
            loyaltyCardView.setSelected(selected);
        }
    }

    public void showDialog(final BistroDialogFragment dialogFragment, String tag) {
        // Every dialog shown here is about the current order, so with no order only a toast
        // appears. The dialog is stored on the activity, and its arguments are filled from the
        // current order before it is shown through the parent fragment manager.
        if (getBistroActivity().getCurrentOrder() == null) {
            showToast(R.string.bistro_toast_order_empty, Toast.LENGTH_SHORT);
        } else {
            getBistroActivity().setBistroDialogFragment(dialogFragment);
            Bundle args = new Bundle();
            getBistroActivity().prepareCurrentOrderToPass(args);
            getBistroActivity().getBistroDialogFragment().setArguments(args);
            getBistroActivity().getBistroDialogFragment().showAllowingStateLoss(getParentFragmentManager(), tag);
        }
    }

    /**
     * longValue truncates toward zero, so 12.99 is shown as "12". Null and 0 hide the label.
     */
    public final void setMaxPriceLabel(boolean selected, Double text) {
        List<View> maxPriceTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews,
                ButtonType.max_price);
        for (View iterationMaxPriceTypeView : maxPriceTypeViews) {
            final ViewGroup maxPriceView = (ViewGroup) iterationMaxPriceTypeView;
            final ViewGroup linearLayout = (ViewGroup) maxPriceView.getChildAt(0);
            TextView maxPriceTextView = (TextView) linearLayout.getChildAt(1);
            if (text != null && text != 0d) {
                maxPriceTextView.setText(Long.toString(text.longValue()));
                maxPriceTextView.setVisibility(View.VISIBLE);
            } else {
                maxPriceTextView.setVisibility(View.GONE);
            }
            maxPriceView.setSelected(selected);
        }
    }

    /**
     * Applies to every view tagged with the type; a type not present in the grid changes nothing.
     */
    public final void setButtonTypeSelected(ButtonType buttonType, boolean selected) {
        List<View> buttonTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews, buttonType);
        for (View iterationView : buttonTypeViews) {
            iterationView.setSelected(selected);
        }
    }

    /**
     * Returns early when there is no order or no view. Kitchen tickers are found at child 1 of
     * each kitchen_time button's inner layout. Selection state is recomputed last, from the
     * activity's current order rather than from the order parameter.
     */
    public void updateOrderSummary(Order order) {
        if (order == null) {
            return;
        }
        View rootView = getView();
        if (rootView == null || !(rootView instanceof ViewGroup)) {
            return;
        }
        List<View> kitchenTimeTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews, ButtonType.kitchen_time);
        for (View iterationKitchenTimeView : kitchenTimeTypeViews) {
            TimeTicker kitchenTimeTextView = (TimeTicker) ((ViewGroup) ((ViewGroup) iterationKitchenTimeView).getChildAt(0)).getChildAt(1);
            OrderSummaryFragment.updateKitchenTicker(kitchenTimeTextView, iterationKitchenTimeView, order, getBistroActivity(), getView(), summaryButtonViews);
        }
        List<View> progressStatusTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews, ButtonType.progress_status);
        for (View iterationProgressStatusTypeView : progressStatusTypeViews) {
            ViewGroup progressStatusTypeView = (ViewGroup) iterationProgressStatusTypeView;
            final ViewGroup linearLayout = (ViewGroup) progressStatusTypeView.getChildAt(0);
            ImageView iconImageView = (ImageView) linearLayout.getChildAt(0);
            TextView progressStatusTextView = (TextView) linearLayout.getChildAt(1);
            updateProgressStatusView(progressStatusTextView, iconImageView, order);
        }
        TextView priceTextView = rootView.findViewById(R.id.final_price);
        // The total shown is the order's gross price, formatted as money by PBLStringUtils.
        priceTextView.setText(PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), getApp()));
        refreshButtonState();
    }

    /**
     * Zero hides the number while still applying the selected state. Numbers above 99 in portrait
     * use size 18, otherwise 22, so 120 in portrait gets 18 and 45 gets 22. setTextSize(float)
     * measures in scaled pixels.
     */
    public final void setTableNumberLabel(boolean selected, int number) {
        List<View> tableNumberTypeViews = PBLUtils.getViewsByTagFromList(summaryButtonViews,
                ButtonType.table_number);
        for (View iterationTableNumberTypeView : tableNumberTypeViews) {
            ViewGroup tableNumberView = (ViewGroup) iterationTableNumberTypeView;
            final ViewGroup linearLayout = (ViewGroup) tableNumberView.getChildAt(0);
            TextView tableNumberTextView = (TextView) linearLayout.getChildAt(1);
            if (number != 0) {
                if (number > 99 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    tableNumberTextView.setTextSize(18);
                } else {
                    tableNumberTextView.setTextSize(22);
                }
                tableNumberTextView.setText(Integer.toString(number));
                tableNumberTextView.setVisibility(View.VISIBLE);
            } else {
                tableNumberTextView.setVisibility(View.GONE);
            }
            tableNumberView.setSelected(selected);
        }
    }

    public final void updateProgressStatusView(
            TextView progressStatusTextView, ImageView iconImageView, Order order) {
        // Missing views are ignored. A null order shows the created text and icon; otherwise the
        // text and icon follow the order's progress status, using the same icon mapping as
        // getProgressStatusIconResource.
        if (progressStatusTextView == null || iconImageView == null) {
            return;
        }
        if (order == null) {
            progressStatusTextView.setText(R.string.progress_status_created);
            iconImageView.setImageResource(R.drawable.progress_status_created_select);
        } else {
            progressStatusTextView.setText(PBLStringUtils.getProgressStatusStringId(order
                    .getProgressStatus()));
            iconImageView.setImageResource(getProgressStatusIconResource(order.getProgressStatus()));
        }
    }
}
