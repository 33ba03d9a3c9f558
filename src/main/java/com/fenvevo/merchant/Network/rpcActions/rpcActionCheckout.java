/*
 * Builds the checkout request for an order. The constructor copies into the envelope, in this
 * order: card data, price and custom items, formatted amounts, time and transaction ids, PIN
 * params, payment type, signature, affiliate info, customer phone, a key-request flag and
 * pass-through params. It then adds reader details unless the payment type excludes them. The
 * response is parsed as rpcEventCheckout.
 */
package com.fenvevo.merchant.Network.rpcActions;

import android.text.TextUtils;
import android.util.Base64;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

import org.json.JSONObject;

public class rpcActionCheckout extends rpcAction {
    private static final String COMMAND = "checkout";
    private final OrderModel mOrder;

    /**
     * Runs the three-argument constructor first, which may already add a reader entry built from
     * null. addKV is then called for "reader" a second time, now with the given device info, under
     * the same payment-type check.
     */
    public rpcActionCheckout(CardReaderDeviceInfo readerInfo, Params pinParams, OrderModel order) {
        this(pinParams, order, null);
        if (requiresReaderInfo()) {
            addKV("reader", createReaderInfo(readerInfo));
        }
    }

    public rpcActionCheckout(Params pinParams, OrderModel order, String customerMobileNumber) {
        super(COMMAND, "payment");
        mOrder = order;
        addCardInfo();
        addPriceItems();
        addCustomItems();
        addAmounts();
        addTimeInfo();
        // Custom PIN params are added before the order's pass-through params, and both go through
        // addCustomParams.
        addCustomParams(pinParams);
        addPaymentType();
        addSignature();
        addAffiliateInfo();
        addCustomerMobileNumber(customerMobileNumber);
        addPublicKeyRequest();
        addPassThroughParams();
        if (requiresReaderInfo()) {
            addKV("reader", createReaderInfo(null));
        }
    }

    private void addAffiliateInfo() {
        if (mUserModel.APIInformation().isApiInformationPopulated()) {
            addAffiliateInfo(true);
        }
    }

    private void addAmounts() {
        final OrderModel.kcAmountDetails amounts = mOrder.calculateAmounts();
        // All amounts come from one calculateAmounts call and are formatted with the backend's
        // standard number format. The VAT amount is left out for orders from terminal mode.
        addKV("amount", BackendMoneyFormatUtils.getStandardNF().format(amounts.totalAmount()));
        if (!mOrder.isOrderFromTerminalMode()) {
            addKV("vat_amount", BackendMoneyFormatUtils.getStandardNF().format(amounts.taxAmount()));
        }
        addKV("tip_amount", BackendMoneyFormatUtils.getStandardNF().format(amounts.tipAmount()));
        addKV("currency", mOrder.getCurrency());
    }

    private void addCardInfo() {
        final CardReaderDevice.CardInfo cardInfo = mOrder.getCardInfo();
        if (cardInfo != null) {
            JSONObject card = new JSONObject();
            jsonUtil.setString(card, "track2", cardInfo.getCard());
            jsonUtil.setString(card, "schema", "mirivo");
            // Flag 0 is Base64.DEFAULT, which wraps the encoded packet with line breaks.
            jsonUtil.setString(card, "base_64_packet", Base64.encodeToString(cardInfo.getData(), 0));
            addKV("card", card);
        }
    }

    private void addCustomItems() {
        Object customItems = mOrder.getJsonCustomItems();
        if (customItems != null) {
            addKV("custom_items", customItems);
        }
    }

    private void addCustomParams(Params params) {
        if (params != null) {
            for (String key : params.getKeys()) {
                // Keys that the Params object reports as known are skipped; every other key is
                // copied as-is to the top level of the request.
                if (!params.isKnownKeyParam(key)) {
                    addKV(key, params.get(key));
                }
            }
        }
    }

    private void addCustomerMobileNumber(String customerMobileNumber) {
        if (!TextUtils.isEmpty(customerMobileNumber)) {
            addKV("customer_mobile_phone", customerMobileNumber);
        }
    }

    private void addPassThroughParams() {
        addCustomParams(mOrder.getPassThroughParams());
    }

    private void addPaymentType() {
        int paymentType = mOrder.getPaymentType();
        // -1 means no payment type is set, so the key is omitted.
        if (paymentType != -1) {
            addKV("payment_type", paymentType);
        }
    }

    private void addPriceItems() {
        Object priceIds = mOrder.getJsonPriceIds();
        if (priceIds != null) {
            addKV("price_items", priceIds);
        }
    }

    private void addPublicKeyRequest() {
        Directive.Api api = CoreState.Instance().getPaymentController().getApi();
        // requires_key is sent only when the payment controller's API is TXGW_MANUAL_ENTRY or
        // TXGW_ECOM_READER; otherwise the key is absent rather than false.
        if (api == Directive.Api.TXGW_MANUAL_ENTRY || api == Directive.Api.TXGW_ECOM_READER) {
            addKV("requires_key", true);
        }
    }

    private void addSignature() {
        if (mOrder.getSignature() != null) {
            addKV("signature", mOrder.getSignature());
        }
    }

    private void addTimeInfo() {
        // The client start time is taken when the action is built, not when it is sent.
        addKV("tz", TimeUtils.getGMT());
        addKV("client_transaction_id", mOrder.getClientUniqueTransactionId());
        addKV("client_start_time", TimeUtils.getCurrentDateAndTime());
    }

    @Override
    public Class getEventClass() {
        return rpcEventCheckout.class;
    }

    private boolean requiresReaderInfo() {
        // Reads the payment type from OrderModel.Instance(), not from mOrder. Types 1 and 8 get no
        // reader entry; any other value, including -1, gets one.
        int paymentType = OrderModel.Instance().getPaymentType();
        return ((paymentType != 1) && paymentType != 8);
    }

}
