/*
 * Wraps an rpcAction in a JSON-RPC 2.0 request envelope (id, method, "jsonrpc", optional params)
 * and passes it to the subclass's doJSONRequest together with the action's target API, method and
 * base URL. A JsonRpcException from the transport is converted into an error response that carries
 * the same id, so callObject hands back a JSON object instead of throwing.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcProtocol;

import org.json.JSONObject;

abstract public class JsonRpcClient implements rpcProtocol {



    /**
     * Subclasses perform the actual transport and report failures as JsonRpcException.
     */
    public abstract JSONObject doJSONRequest(JSONObject jsonObject, String targetApi, String method, String subTarget) throws JsonRpcException;

    private static void setJsonRpcActionAttributes(rpcAction action, JSONObject jsonObject) {

        jsonUtil.setString(jsonObject, "id", action.getRpcId());
        jsonUtil.setString(jsonObject, "method", action.getMethod());
        jsonUtil.setString(jsonObject, "jsonrpc", "2.0");
        JSONObject actionObject = action.jsonObject();
        // The "params" member is left out entirely when the action supplies no object.
        if (actionObject != null) {
            jsonUtil.setObject(jsonObject, "params", actionObject);
        }
    }

    public JSONObject callObject(rpcAction action) {
        JSONObject res;
        JSONObject jsonObject = new JSONObject();
        setJsonRpcActionAttributes(action, jsonObject);
        try {
            res = doJSONRequest(jsonObject, action.getTargetApi(), action.getMethod(), action.getBaseUrl());

        } catch (JsonRpcException e) {
            // Resulting shape: {id, error:{message, code, isIOException, data:{message}}}, with
            // the exception message stored twice.
            JSONObject error = new JSONObject();
            JSONObject errorData = new JSONObject();
            jsonUtil.setString(errorData, "message", e.getMessage());

            jsonUtil.setObject(error, "data", errorData);
            jsonUtil.setString(error, "message", e.getMessage());
            jsonUtil.setInt(error, "code", e.getErrorCode());
            jsonUtil.setBool(error, "isIOException", e.isIOException());

            res = new JSONObject();
            jsonUtil.setString(res, "id", action.getRpcId());
            jsonUtil.setObject(res, "error", error);
        }

        return res;
    }
}
