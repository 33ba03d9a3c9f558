/*
 * Writes a code value into one column of one record through an authorized PUT to the records
 * endpoint. The target is described by the CodeAssign object's id, table name and field. Setting
 * isEmpty sends the request with no value. One static OkHttpClient, built on first use, is shared
 * by every instance.
 */
package com.galmelor.poslib.sync.requests;

import android.content.Context;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.interfaces.CodeAssign;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class CodeAssignRequest extends BistroPutAuthorizedRequest {

    public static OkHttpClient client;
    public CodeAssignRequest(CodeAssign codeAssign, String code, Context appContext, boolean isEmpty) {
        super(
                "api/records",
                Preferences.getPreferences().getAccessToken(),
                appContext
        );
        // codeAssign.getId() must be non-null, as toString is called on it.
        addParam("id", codeAssign.getId().toString());
        addParam("table", codeAssign.getNameOfTable());
        addParam("column", codeAssign.getField());
        // When isEmpty is true the code argument is ignored and no "value" parameter is sent at
        // all.
        if (!isEmpty){
            addParam("value", code);
        }
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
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
