/*
 * Static helpers behind the client details screens: loading a client's open orders, filling the
 * driver picker, rendering loyalty cards, showing the requested payment method, launching a maps
 * route to the client and setting up the invoice tab. Database reads go through
 * WelroRiaDatabaseHelper's database or OrderTableWelroRia. Only the open-orders query runs on the
 * application's executor and returns to the main looper; the others run on the caller's thread and
 * touch views directly. The invoice helpers share state through ClientInvoiceInterface:
 * setInvoiceData pushes the date into it, and the gastronomic checkbox keeps its inflated rows in
 * cii's edit-service list so they can be removed later.
 */
package org.velterix.galmelor.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.LoyaltyCardType;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.interfaces.ClientDetailsFragmentInterface;
import org.velterix.galmelor.interfaces.OnDeliveryCateringUpdateListener;
import org.velterix.galmelor.interfaces.tm.ClientInvoiceInterface;
import org.velterix.galmelor.utils.helpers.AssignCardOnClickListener;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class PBClientDetailsUtils {
    /**
     * Queries the client's active open orders on an executor thread. Only when at least one is
     * found does it hand them to cdfi on the main thread. With none found, cdfi is not called at
     * all.
     */
    public static void getOpenOrdersForSelectedClient(final Client client, final GalmelorApplication application, final ClientDetailsFragmentInterface cdfi) {
        Runnable getOrdersRunnable = () -> {
            final List<Order> orders = new ArrayList<>();
            Cursor c = null;
            try {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                // All filtering lives in the join condition: both rows active, the client id
                // matched, and the order status equal to the string form of Status.open. No where
                // clause is passed to query.
                qb.setTables("orders INNER JOIN order_clients ON order_clients.active=1 AND orders.active=1 AND order_clients.client_id =\""
                        + client.getId().toString()
                        + "\" AND order_clients.order_id = orders.id AND orders.status = \""
                        + Status.open + "\""
                );
                // Columns are read by position below, so this projection must stay in the order of
                // indices 0 to 5. DISTINCT collapses repeats when an order has several matching
                // order_clients rows.
                c = qb.query(WelroRiaDatabaseHelper.getDB(),
                        new String[]{
                                "DISTINCT orders.id",
                                "orders.user_id",
                                "orders.created_at",
                                "orders.gross_price_total",
                                "orders.terminal_short_id",
                                "orders.order_no"
                        },
                        null, null, null, null, "orders.created_at ASC");
                while (c.moveToNext()) {
                    Order order = new Order();
                    // Each nullable column maps to null rather than to a default value. created_at
                    // is read as a millisecond count for the Date.
                    order.setId(c.getString(0) != null ? UUID.fromString(c.getString(0)) : null);
                    // The user is fetched through UserTableWelroRia once per row, so each order
                    // costs an extra lookup.
                    order.setUser(c.getString(1) != null ? UserTableWelroRia.getUser(UUID.fromString(c.getString(1))) : null);
                    order.setCreatedAt(!c.isNull(2) ? new Date(c.getLong(2)) : null);
                    order.setGrossPriceTotal(!c.isNull(3) ? c.getDouble(3) : null);
                    order.setTerminalShortId(c.getString(4));
                    order.setOrderNo(!c.isNull(5) ? c.getInt(5) : null);
                    orders.add(order);
                }
            } catch (Exception e) {
                // A failure partway through the loop keeps the orders read so far, and those are
                // still delivered below.
                Log.e(PBClientDetailsUtils.class.getSimpleName(), e.toString(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (!orders.isEmpty()) {
                // A new handler on the main looper moves the callback onto the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> cdfi.createViewsForOpenOrders(orders));
            }
        };
        application.getExecutorService().execute(getOrdersRunnable);
    }

    /**
     * Shows the driver picker in place of the add button and wires its adapter and listener. It
     * then preselects the driver of the most recently created active order that has one, and tells
     * each listener to refresh its driver info.
     */
    public static void onAddDriverClicked(Spinner spinner, LinearLayout layout, View addDriver,
                                          DriversSpinnerAdapter driversAdapter, List<OnDeliveryCateringUpdateListener> sdFragment,
                                          AdapterView.OnItemSelectedListener driverSelectedListener) {
        addDriver.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        spinner.setAdapter(driversAdapter);
        spinner.setOnItemSelectedListener(driverSelectedListener);
        // The filter and the created_at DESC ordering pick the newest active order with a
        // driver_id. The list is empty when there is none.
        List<Order> orderDrivers = OrderTableWelroRia.getOrderDriverIds("driver_id IS NOT NULL AND active=1"
                , "created_at DESC", 1, 0);
        if (!orderDrivers.isEmpty()) {
            spinner.setSelection(driversAdapter.getPosition(orderDrivers.get(0).getDriver()));
        }
        // Listeners are notified even when no earlier driver was found.
        for (OnDeliveryCateringUpdateListener aSdFragment : sdFragment) {
            aSdFragment.onDriverInfoRefresh();
        }
    }

    /**
     * Builds one row per found card, each preceded by a divider, and appends them to
     * clientDetailsLoyaltyCardList. Existing children are not removed, so a second call adds the
     * cards again. Nothing happens when activity is null.
     */
    public static void onCardListPulled(List<LoyaltyCard> foundCards, Activity activity, GalmelorApplication application,
                                        TextView loyaltyCardTag, View loyaltyCardTagHr, LinearLayout clientDetailsLoyaltyCardList) {
        if (activity != null) {
            // The header and its rule are only ever made visible here, never hidden, so an empty
            // list leaves them as they were.
            if (!foundCards.isEmpty()) {
                loyaltyCardTag.setVisibility(View.VISIBLE);
                loyaltyCardTagHr.setVisibility(View.VISIBLE);
            }
            // Up to two decimals with trailing zeros dropped: 12.5 shows as 12.5, 12.0 as 12 and
            // 3.456 as 3.46.
            final NumberFormat nf = new DecimalFormat("0.##");
            for (LoyaltyCard lc : foundCards) {
                lc.persist();
                LayoutInflater inflater = LayoutInflater.from(activity);
                final View clientDetailsLoyaltyCardView;
                // The TMClientsActivity screen uses its own cell layout. Both layouts must contain
                // every id looked up below.
                if (activity instanceof TMClientsActivity) {
                    clientDetailsLoyaltyCardView = inflater.inflate(R.layout.cell_tm_client_loyalty_card, null);
                } else {
                    clientDetailsLoyaltyCardView = inflater.inflate(R.layout.cell_client_loyalty_card, null);
                }
                Button assignCardButton = (Button) clientDetailsLoyaltyCardView.findViewById(R.id.button_assign_card);
                TextView cardNumber = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.card_number);
                TextView cardType = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.card_type);
                TextView pointsCountLabel = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.points_count_label);
                TextView pointsCount = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.points_count);
                TextView discountsSumLabel = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.discounts_sum_label);
                TextView discountsSum = (TextView) clientDetailsLoyaltyCardView.findViewById(R.id.discounts_sum);
                assignCardButton.setOnClickListener(new AssignCardOnClickListener(lc, activity));
                cardNumber.setText(lc.getNumberTrimmedToDisplay());
                LoyaltyCardType loyaltyCardType = lc.getCardType();
                if (loyaltyCardType != null) {
                    // The card type is refreshed before its name is read. A card with no type
                    // leaves the text from the layout.
                    loyaltyCardType.refresh();
                    cardType.setText(loyaltyCardType.getName());
                }
                // Zero or negative points hide both the value and its label. The discounts sum
                // below follows the same rule.
                if (lc.getPoints() > 0) {
                    pointsCount.setText(nf.format(lc.getPoints()));
                    pointsCount.setVisibility(View.VISIBLE);
                    pointsCountLabel.setVisibility(View.VISIBLE);
                } else {
                    pointsCount.setVisibility(View.GONE);
                    pointsCountLabel.setVisibility(View.GONE);
                }
                if (lc.getDiscountsSum() > 0) {
                    discountsSum.setText(PBLStringUtils.getMoneyString(lc.getDiscountsSum(), application, false));
                    discountsSum.setVisibility(View.VISIBLE);
                    discountsSumLabel.setVisibility(View.VISIBLE);
                } else {
                    discountsSum.setVisibility(View.GONE);
                    discountsSumLabel.setVisibility(View.GONE);
                }
                View divider = new View(activity);
                divider.setBackgroundResource(R.drawable.activity_login_divider);
                // The width fills the parent and the height is one pixel. In ClientsPopupActivity
                // the divider also gets 20-pixel side margins.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                if (activity instanceof ClientsPopupActivity) {
                    params.setMargins(20, 0, 20, 0);
                }
                divider.setLayoutParams(params);
                clientDetailsLoyaltyCardList.addView(divider);
                clientDetailsLoyaltyCardList.addView(clientDetailsLoyaltyCardView);
            }
        }
    }

    public static void onRefreshRequestPaymentMethod(BistroActivityInterface bai, Button selectPaymentMethodBtn) {
        // With no requested method, the button shows the generic "any" string instead of a short
        // name.
        if (bai.getCurrentOrder().getRequestedPaymentMethod() != null) {
            selectPaymentMethodBtn.setText(bai.getCurrentOrder().getRequestedPaymentMethod().getShortName());
        } else {
            selectPaymentMethodBtn.setText(bai.getApp().getString(R.string.requested_payment_method_any));
        }
    }

    /**
     * Opens directions from the current location to the client. It uses the client's coordinates
     * if both are set, and otherwise the street and city. Failing both, it shows a wrong-address
     * toast; with no client at all, it shows an unselected-client toast.
     */
    public static void openMaps(Activity activity, BistroActivityInterface bai, ClientsBasicInterface cbi) {
        if (cbi != null) {
            if (cbi.getLatitude() != null && cbi.getLongitude() != null) {
                String uri = "https://maps.google.com/maps?daddr="
                        + cbi.getLatitude()
                        + ", "
                        + cbi.getLongitude();
                // The origin uses the location's coordinates when both are set, and otherwise its
                // street and city as text. For example, latitude 52.1 and longitude 21.0 append
                // saddr=52.1, 21.0.
                uri = bai.getApp().getCurrentLocation().getLongitude() != null && bai.getApp().getCurrentLocation().getLatitude() != null
                        ? uri + "&saddr=" + bai.getApp().getCurrentLocation().getLatitude() + ", " + bai.getApp().getCurrentLocation().getLongitude()
                        : uri + "&saddr=" + bai.getApp().getCurrentLocation().getStreet() + ", " + bai.getApp().getCurrentLocation().getCity();
                Intent mapsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // Tries the maps app first. If no activity resolves the intent, the package is
                // cleared and a chooser lets the user pick any app that can view the URI.
                mapsIntent.setPackage("com.google.android.apps.maps");
                if (mapsIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mapsIntent);
                } else {
                    mapsIntent.setPackage(null);
                    activity.startActivity(Intent.createChooser(mapsIntent, bai.getApp().getString(R.string.select_an_app)));
                }
            } else if ((cbi.getCity() != null && !cbi.getCity().isEmpty()) ||
                    (cbi.getStreet() != null && !cbi.getStreet().isEmpty())) {
                String uri = "https://maps.google.com/maps?daddr=";
                // Joins the street and building number, then trims. Street S, building 5 and city
                // C give "S 5, C". An empty street gives just the city, and a blank city gives
                // just the street part.
                String address = (StringUtils.defaultString(cbi.getStreet()) + (cbi.hasBuilding() ? " " + cbi.getBuildingNumber() : "")).trim();
                address = StringUtils.isBlank(cbi.getCity()) ? address
                        : (address.isEmpty() ? cbi.getCity() : address + ", " + cbi.getCity());
                // The destination text is percent-encoded before it is appended.
                uri += Uri.encode(address);
                uri = bai.getApp().getCurrentLocation().getLongitude() != null && bai.getApp().getCurrentLocation().getLatitude() != null
                        ? uri + "&saddr=" + bai.getApp().getCurrentLocation().getLatitude() + ", " + bai.getApp().getCurrentLocation().getLongitude()
                        : uri + "&saddr=" + bai.getApp().getCurrentLocation().getStreet() + ", " + bai.getApp().getCurrentLocation().getCity();
                Intent mapsIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                mapsIntent.setPackage("com.google.android.apps.maps");
                if (mapsIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mapsIntent);
                } else {
                    mapsIntent.setPackage(null);
                    activity.startActivity(Intent.createChooser(mapsIntent, bai.getApp().getString(R.string.select_an_app)));
                }
            } else {
                bai.showToast(R.string.wrong_address, 2);
            }
        } else {
            bai.getApp().showToast(R.string.delivery_settlement_unselected_client, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Computes the invoice date as now plus the location's payment term. If the order has a
     * numeric paid-to note, that millisecond timestamp replaces the result. The date is pushed
     * into cii when cii is given, and is also returned.
     */
    public static Date setInvoiceData(BistroActivityInterface bai, ClientInvoiceInterface cii) {
        Calendar sellDate = Calendar.getInstance();
        InvoiceSettings invoiceSettings = PBLDbUtils.getInvoiceSettings(bai.getApp().getCurrentLocation());
        if (invoiceSettings != null) {
            // The payment term is added in seconds, so a term of 1209600 moves the date 14 days
            // ahead.
            sellDate.add(Calendar.SECOND, invoiceSettings.getPaymentTerm());
        }
        Note noteInvoicePaidToAt = bai.getCurrentOrder().getInvoicePaidToAt();
        // isNumeric accepts only digits, so empty, negative or decimal text keeps the computed
        // date. Long.valueOf still throws for a digit string too long for a long.
        if (noteInvoicePaidToAt != null && StringUtils.isNumeric(noteInvoicePaidToAt.getText())) {
            sellDate.setTimeInMillis(Long.valueOf(noteInvoicePaidToAt.getText()));
        }
        if (cii != null) {
            cii.setInvoiceDate(sellDate.getTime());
        }
        return sellDate.getTime();
    }

    /**
     * Wires the invoice tab. It sets the date, attaches the date and new-number buttons, and
     * requests a number at once only when a client is selected. It then reports the client to cii
     * and manages the per-tax service rows behind the gastronomic checkbox.
     */
    public static void setupInvoiceTab(View clientDetailsInvoiceTab, BistroActivityInterface bai, ClientInvoiceInterface cii,
                                       Button changeInvoiceDateBtn, Button getNewInvoiceNumberBtn,
                                       CheckBox gastronomicCheckbox, View.OnClickListener dateClickListener, ClientsBasicInterface cbi,
                                       LayoutInflater inflater, LinearLayout gastronomicServiceLayout) {
        // The date reaches the tab through cii.setInvoiceDate.
        setInvoiceData(bai, cii);
        changeInvoiceDateBtn.setOnClickListener(dateClickListener);
        // cii must be non-null here, unlike in setInvoiceData, because it is used without a check.
        getNewInvoiceNumberBtn.setOnClickListener(view -> cii.getInvoiceNumberTask(bai.getCurrentOrder()));
        if (cbi != null) {
            cii.getInvoiceNumberTask(bai.getCurrentOrder());
        }
        cii.onClientSelected(cbi);
        // The listener is attached before setChecked below, so restoring a checked order runs the
        // row-building branch.
        gastronomicCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            View view;
            if (isChecked) {
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setDistinct(true);
                SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
                qb.setTables("taxes");
                String[] projection = {"rate"};
                qb.appendWhere("active = 1");
                // Builds one row per distinct active tax rate, highest first. Rates 23 and 8 give
                // rows labelled 23.0% and 8.0%, because the double is concatenated as is.
                Cursor c = qb.query(db, projection, null, null, null, null, "rate DESC");
                // A fresh list collects this pass's rows, so the unchecked branch removes exactly
                // these.
                cii.setEditService(new ArrayList<>());
                while (c.moveToNext()) {
                    double taxValue = c.getDouble(0);
                    view = inflater.inflate(R.layout.invoice_service_cell, null);
                    ((TextView) view.findViewById(R.id.text_gastronomic_service)).setText(taxValue + "%");
                    EditText editText = (EditText) view.findViewById(R.id.edit_gastronomic_service);
                    // The field starts with the name saved for this rate, falling back to the
                    // generic service string. The rate is stored as the tag so each row can be
                    // matched back to its tax.
                    editText.setText(PBLPreferencesUtils.getInvoiceServiceName(taxValue, bai.getApp().getString(R.string.invoice_position_service)));
                    editText.setTag(taxValue);
                    cii.getEditService().add(view);
                    gastronomicServiceLayout.addView(view);
                }
                c.close();
            } else {
                // Removes the tracked rows from the layout. The list keeps them until the next
                // check replaces it.
                for (View editServ : cii.getEditService()) {
                    gastronomicServiceLayout.removeView(editServ);
                }
            }
        });
        // Restores the checkbox from the order. Checking it fires the listener above.
        if (bai.getCurrentOrder().isGastronomicService()) {
            gastronomicCheckbox.setChecked(true);
        } else {
            gastronomicCheckbox.setChecked(false);
        }
        PBDisplayUtils.fixCheckboxMargins(gastronomicCheckbox, bai.getApp());
    }
}
