/*
 * Builds a delivery notification receipt as a list of bitmap strips, one per printed line, and
 * turns that list into printer bytes or a Base64 PNG. The full-argument constructor stores the
 * order, location, client and app, then calls initMessage, which runs printBody once. printBody
 * calls the section builders in a fixed order, and each appends to the shared bitmaps list.
 * getBytes and getMessage join the list to the printer width only at output time. The no-argument
 * constructor starts with an empty list, which setMessage can refill from a Base64 PNG that
 * getMessage produced.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Base64;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnBitmapPrint;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.printing.BitmapUtils;
import com.galmelor.poslib.utils.printing.PrintingFontSize;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.welroria.generated.UserTableWelroRia;

public class EPosDeliveryBitmapNotificationCommand extends EPosAbstractCommand implements OnAppPrinterResponse, OnBitmapPrint {

    /**
     * Every section appends here in the order the receipt is built. The list is final but not
     * cleared, so a second printBody call on the same instance would add the whole receipt again.
     */
    public final List<Bitmap> bitmaps = new ArrayList<>();
    public Location location;
    public OrderClient orderClient;
    public POSlibApp app;

    /**
     * The fields must be set before initMessage runs, because printBody reads order, location,
     * orderClient and app at once. The list is already empty by then, since field initializers run
     * before this body.
     */
    public EPosDeliveryBitmapNotificationCommand(Printer printer, Order order, Location location, OrderClient orderClient, POSlibApp app) {
        super(printer, OrderPrintType.delivery);
        this.order = order;
        this.location = location;
        this.orderClient = orderClient;
        this.app = app;
        // initMessage fills bitmaps as a side effect and returns "", so message is always empty
        // for commands built here.
        this.message = initMessage();
    }

    /**
     * When orderClient is null only the heading, the guest count and the trailing blank line are
     * added. A client name is preferred, and the email is used only when the name is empty.
     */
    private void printClientDetails() {
        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_delivery_to)));
        if (orderClient != null) {
            if (!TextUtils.isEmpty(orderClient.getSanitizedName())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, orderClient.getSanitizedName()));
            } else if (!TextUtils.isEmpty(orderClient.getEmail())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, orderClient.getEmail()));
            }

            if (orderClient.hasSanitizedFullStreet()) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, orderClient.getSanitizedFullStreet()));
            }

            // Both parts join with one space, for example post code "12-345" and city "Town" give
            // "12-345 Town". If only one part is set it prints alone, and if neither is set no
            // line is added.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, orderClient.getSanitizedPostCode() + " " + orderClient.getSanitizedCity()));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, orderClient.getSanitizedCity()));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, orderClient.getSanitizedPostCode()));
            }

            // If the order client has no phone, the linked client is reloaded and its phone is
            // used, with the clients_data_empty placeholder when that is empty too. When no client
            // is linked, the last branch runs with an empty phone, so it prints the placeholder.
            if (!TextUtils.isEmpty(orderClient.getPhone())) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_phone) + " " + orderClient.getPhone()));
            } else if (TextUtils.isEmpty(orderClient.getPhone()) && orderClient.getClient() != null) {
                orderClient.getClient().refresh();
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_phone) + " " +
                        (TextUtils.isEmpty(orderClient.getClient().getPhone()) ? app.getString(R.string.clients_data_empty) : orderClient.getClient().getPhone())));
            } else {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_phone) + " " +
                        (TextUtils.isEmpty(orderClient.getPhone()) ? app.getString(R.string.clients_data_empty) : orderClient.getPhone())));
            }

            // The client note prints only when the preference is on; false is passed as the
            // default for an unset preference.
            if (PBLPreferencesUtils.getPrintClientNote(false) && !TextUtils.isEmpty(orderClient.getNote())) {

                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_comments) + ": " + orderClient.getNote()));

            }
        }
        // A guest count of 0 or 1 adds no line.
        if (order.getGuestsNumber() > 1) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.guest_count) + " " + order.getGuestsNumber()));
        }
        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
    }

    /**
     * location must not be null, because getName is called without a check. The phone line is
     * skipped when the phone is empty.
     */
    private void printLocation() {
        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, location.getName()));
        if (!TextUtils.isEmpty(location.getPhone())) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
    }

    /**
     * A null predicted date prints the same fast text as the asap type. A non-null date with any
     * other prediction type adds only the trailing blank line.
     */
    private void printPredictedTime() {
        Date predictedAt = order.getPredictedAt();
        if (predictedAt != null) {
            if (PredictionType.countdown == order.getPredictionType()) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_predicted_at_to) + ":"));
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, PBLStringUtils.getPredictedDateForKitchen(app, predictedAt, order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.fixed == order.getPredictionType()) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_predicted_at) + ":"));
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, PBLStringUtils.getPredictedDateForKitchen(app, predictedAt, order.getKitchenStartedAt(), order.getPredictionType())));
            } else if (PredictionType.asap == order.getPredictionType()) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_predicted_fast)));
            }

        } else {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_predicted_fast)));
        }
        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
    }

    /**
     * The fixed section order is target heading, location, order header, predicted time, client
     * details, then items between two width-sized separators, and finally payment. Reordering
     * these calls reorders the printed receipt.
     */
    private void printBody() {

        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, "- " + order.getTarget().getPrintingTargetString(app) + " -"));
        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));

        printLocation();
        printOrderHeader();
        printPredictedTime();
        printClientDetails();

        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, getSeparator(printer.translateWidth())));
        printOrderItems();
        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, getSeparator(printer.translateWidth())));

        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));

        printPaymentInfo();

    }


    /**
     * Each entry is passed to printItem, which skips inactive items itself.
     */
    public final void printOrderItems() {
        for (OrderItem item : order.getOrderItems(true)) {
            printItem(item);
        }
    }

    /**
     * The driver line is added only when the driver's id resolves to a stored user, so an unknown
     * driver id prints nothing here. The label and value go to generateBitmap as separate strings
     * with normal alignment.
     */
    public final void printOrderHeader() {
        if (order.hasDriver()) {
            User user = UserTableWelroRia.getUser(order.getDriver().getId());
            if (user != null) {
                this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.printing_print_epos_driver) + ":", user.getNameOrEmail()));
            }
        }

        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.printing_print_transaction_epos_id) + ":", PBLPrinterUtils.getResetTransactionId(order, getPrinter())));

        if (order.getSource() != null) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.source_filters_group_title), PBLStringUtils.getSourceString(order.getSource(), app)));
        }

        // The note prints only when it exists and its text is non-empty. The printed form comes
        // from getFormatedTextToPrint, not from getText.
        if (order.getOrderNote() != null && !TextUtils.isEmpty(order.getOrderNote().getText())) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.clients_data_note_hint) + " " + order.getOrderNote().getFormatedTextToPrint()));
        }

        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
    }

    /**
     * Inactive items return at once, and because sets recurse through this method, each member is
     * filtered the same way.
     */
    public final void printItem(OrderItem item) {

        if (!item.isActive()) return;

        // A mixed pizza prints one line with its total price, then each active member's name
        // indented by 20 and its description indented by 30. Members get no price line of their
        // own.
        if (item.isMixedPizza()) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_NORMAL, PBLPrinterUtils.getOrderItemString(item, false, app, type, QuantityType.always) + " " + PBLStringUtils.getMoneyString(item.getGrossPriceTotalWithGlobalDiscount())));
            for (OrderItem setItem : item.getActiveSetMembers()) {
                this.bitmaps.add(generateBitmapWithPaddingLeft(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_NORMAL, "* " + setItem.getItemName(), 20));
                this.bitmaps.addAll(PBLPrinterUtils.getItemDescriptionBitmap(app, setItem, printer, PrintingFontSize.Normal, 30));
            }
        } else if (item.isSet() && item.isPrintItemsIndividually()) {
            for (OrderItem setItem : item.getSetMembersToIterate()) {
                printItem(setItem);
            }
        } else {
            // The item line uses QuantityType.always and the gross total after global discount,
            // and the description is indented by 20.
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 1, Layout.Alignment.ALIGN_NORMAL, PBLPrinterUtils.getOrderItemString(item, false, app, type, QuantityType.always) + " " + PBLStringUtils.getMoneyString(item.getGrossPriceTotalWithGlobalDiscount())));
            this.bitmaps.addAll(PBLPrinterUtils.getItemDescriptionBitmap(app, item, printer, PrintingFontSize.Normal, 20));
        }
    }

    @Override
    public List<Bitmap> getBitmap() {
        // Returns the live list, not a copy, so callers that change it change what getBytes and
        // getMessage output.
        return bitmaps;
    }

    @Override
    public byte[] getBytes() {
        // Each call joins all strips to printer.translateWidth() and converts the result to image
        // bytes. It passes a fixed four-byte prefix and those bytes to
        // EPosBitmapCommand.byteMerger.
        return EPosBitmapCommand.byteMerger(new byte[]{0x1D, 0x76, 0x30, 0x00}, EPosBitmapCommand.getBytesFromBitMap(BitmapUtils.INSTANCE.joinBitmaps(bitmaps, printer.translateWidth())));
    }

    @Override
    public String getMessage() {
        // The strips are joined into one bitmap at printer width, compressed as PNG, then
        // recycled, because the joined bitmap is used only for this encoding. The quality argument
        // has no effect on PNG, which is lossless.
        Bitmap bitmap = BitmapUtils.INSTANCE.joinBitmaps(bitmaps, printer.translateWidth());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        bitmap.recycle();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Only the first matching payment case prints: online payment, then loyalty card, then a known
     * payment type, then the requested method. The amount-to-pay line follows in every case.
     */
    public final void printPaymentInfo() {
        String paymentText = PBLStringUtils.getPaymentTypeStringWithoutValue(order);

        if (order.isPaidOnline()) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.order_paid_online_info)));
            this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
        } else if (order.isPaidByLoyaltyCard()) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.order_paid_client_card_info)));
            this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
        } else if (paymentText != null) {
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.printing_print_epos_payment_type) + ":"));
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, paymentText));
            this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
        } else if (order.getRequestedPaymentMethod() != null) {
            // The requested method is reloaded before getShortName is read, so the printed name
            // reflects stored data.
            order.getRequestedPaymentMethod().refresh();
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER, app.getString(R.string.recommended_payment_type_title) + ":"));
            this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_CENTER, order.getRequestedPaymentMethod().getShortName()));
            this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
        }

        // The label and the formatted gross total are passed as separate strings in the big size.
        this.bitmaps.add(generateBitmap(printer, PrintingFontSize.Big, 1, Layout.Alignment.ALIGN_NORMAL, app.getString(R.string.printing_print_epos_to_pay) + ": ", PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), app)));
        this.bitmaps.add(generateEmptyLineBitmap(printer, PrintingFontSize.Normal, 0, Layout.Alignment.ALIGN_CENTER));
    }

    @Override
    public String initMessage() {
        printBody();
        return "";
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // The parent handling runs first, then a non-fiscalization alert is shown for this order
        // and transaction.
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(this.order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    @Override
    public void setMessage(String message) {
        byte[] decodedByte = Base64.decode(message, 0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        bitmaps.add(bitmap);
    }

    /**
     * Leaves order, location, orderClient and app null and bitmaps empty, so the section builders
     * cannot run. Only setMessage and the output methods that read bitmaps and printer apply.
     */
    public EPosDeliveryBitmapNotificationCommand() {}
}
