/*
 * Builds or updates a Client from an order-processing JSON client block. It loads the stored
 * client by id, or creates one at the app's current location, then overwrites only the fields
 * present in the input and replaces the payload with clientCode, clientId and the optional
 * cardType and totalPoints.
 */
package com.galmelor.poslib.utils.processing;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.UUID;

import org.json.JSONObject;
import org.welroria.generated.ClientTableWelroRia;

public class OrderProcessingClientParser {

    public static Client parseOrderProcessingClient(JSONObject input, POSlibApp poSlibApp) throws Exception {
        // clientId and clientCode are required; a missing key throws JSONException and a malformed
        // id throws IllegalArgumentException, both reaching the caller.
        String clientIdString = input.getString("clientId");
        UUID clientId = UUID.fromString(clientIdString);
        Client client = ClientTableWelroRia.getClient(clientId);
        String clientCode = input.getString("clientCode");
        if (client == null) {
            client = new Client();
            client.setId(clientId);
            client.setLocation(poSlibApp.getCurrentLocation());
            client.setCreatedAt(PBLDateUtils.getDate());
        }
        // Absent keys leave an existing client's stored values untouched.
        if (input.has("email"))
            client.setEmail(input.getString("email"));
        if (input.has("phone"))
            client.setPhone(input.getString("phone"));
        if (input.has("taxNumber"))
            client.setNip(input.getString("taxNumber"));
        // With both names they are joined by one space; with neither, the client's name is left as
        // it was.
        if (input.has("firstName") && input.has("lastName"))
            client.setName(input.getString("firstName") + " " + input.getString("lastName"));
        else if (input.has("firstName"))
            client.setName(input.getString("firstName"));
        else if (input.has("lastName"))
            client.setName(input.getString("lastName"));

        //additional payload
        JSONObject additionalPayload = new JSONObject();
        // The payload is rebuilt from scratch, so any earlier payload content on an existing
        // client is replaced.
        additionalPayload.put("clientCode", clientCode);
        additionalPayload.put("clientId", clientIdString);
        if (input.has("cardType"))
            additionalPayload.put("cardType", input.getString("cardType"));
        if (input.has("totalPoints"))
            additionalPayload.put("totalPoints", input.getString("totalPoints"));
        client.setSource(PushableAbstractBean.Source.order_processing);
        client.setPayload(additionalPayload.toString());

        return client;
    }

}
