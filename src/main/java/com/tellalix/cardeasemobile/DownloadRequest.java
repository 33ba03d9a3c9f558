package com.tellalix.cardeasemobile;

import android.content.Context;

import com.tellalix.internal.XMLWriter;

import java.io.IOException;

/** Asks the TMS for the configuration: all of it, or what changed since the last update. */
class DownloadRequest extends TmsRequest {

    public final TmsState tmsState;
    public final boolean forceUpdate;

    public DownloadRequest(CardEaseMobileProperties properties, String revision, Context context, TmsState tmsState,
            boolean forceUpdate) {
        super(properties, revision, context);
        this.tmsState = tmsState;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String getRequestType() {
        return "Download";
    }

    @Override
    public void writeBody(XMLWriter writer) throws IOException {
        boolean full = forceUpdate || tmsState.isFullConfigUpdateRequired() || tmsState.getLastConfigUpdateUtc() == null;
        writer.writeElementString("Full", full ? "true" : "false");
        if (!full) {
            writer.writeElementString("LastUpdateUtc", tmsState.getLastConfigUpdateUtc());
        }
    }
}
