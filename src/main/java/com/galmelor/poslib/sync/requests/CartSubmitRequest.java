/*
 * Sends a cart's new status to the server as an authorized PUT, picking the dine-in or delivery
 * cart path from the cart's target. Besides the status it sends the cashier, terminal, optional
 * requested time and reject note, a secondary order number, and the ids of items not yet linked to
 * an order item. The static OkHttpClient is built once with a 5 s connect and 60 s read timeout
 * and shared by all instances.
 */
package com.galmelor.poslib.sync.requests;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

/**
 * Request created to submit Cart
 */

public class CartSubmitRequest extends BistroPutAuthorizedRequest {

    public static OkHttpClient client;

    public CartSubmitRequest(User cashier, Cart cart, CartStatus status, POSlibApp appContext, boolean shouldBeConfirmed)
    {
        // Only Target.in_restaurant uses "api/carts/{id}"; every other target, including null,
        // goes to "api/delivery/carts/{id}".
        super(
                cart.getTarget() == Target.in_restaurant ?
                "api/carts/"+cart.getId().toString() :
                "api/delivery/carts/"+cart.getId().toString(),
                Preferences.getPreferences().getAccessToken(),
                appContext
        );

        addParam("status",status.name());
        // A reject note is sent only when the status is rejected and the cart has a note; any
        // other status drops it even if one is set.
        if(CartStatus.rejected == status && cart.getRejectNote() != null)
        {
            addParam("reject_note", cart.getRejectNote());
        }
        addParam("cashier_id",cashier.getId().toString());
        addParam("terminal_short_id",appContext.getTerminalShortId());
        if(cart.getRequestedAt() != null){
            addParam("requested_at", JSONParser.formatISODate(cart.getRequestedAt()));

        }
        JSONArray items = new JSONArray();
        for(CartItem item:cart.getCartItems())
        {
            // Only items without an order item are listed; with items 5 and 7 unlinked and 8
            // linked, item_ids is the string ["5","7"], and with none unlinked it is "[]".
            if(item.getOrderItem() == null)
            {
                items.put(item.getId().toString());
            }
        }
        // The number comes from PBLUtils.getSecondaryOrderNoWithoutPersist and is sent as its
        // decimal string.
        addParam("secondary_order_no", String.valueOf(PBLUtils.getSecondaryOrderNoWithoutPersist(appContext)));
        addParam("item_ids",items.toString());
        addParam("includes_ingredients", Boolean.TRUE.toString());
        // String.valueOf gives "true" or "false" here, and includes_ingredients above is always
        // "true".
        addParam("should_be_confirmed", String.valueOf(shouldBeConfirmed));

    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 60000;
    }

    @Override
    public OkHttpClient getClient()
    {
        if (client == null)
        {
            client = new OkHttpClient.Builder()
                    .connectTimeout(getTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.MILLISECONDS)
                    .build();
        }

        return client;
    }

}
