/*
 * Tracks whether a headset with both audio and microphone lines (a TRRS plug) is in the jack by
 * listening for ACTION_HEADSET_PLUG broadcasts. The constructor registers the receiver at once.
 * start() sets the flag from the sticky broadcast that registerReceiver returns, and each later
 * broadcast updates the flag and notifies the listener. stop() unregisters the receiver, and
 * finalize calls it only if the receiver is still held.
 */
package com.fenvevo.readerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AudioPlugStateManager {
    private boolean mIsTrrsConnected = false;
    private BroadcastReceiver mReceiver;
    private ConnectionStateChangeListener mListener;
    private Context mContext;

    public AudioPlugStateManager(Context context, ConnectionStateChangeListener listener) {
        mContext = context;
        mListener = listener;
        start();
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (mReceiver != null) {
                stop();
            }
        } finally {
            super.finalize();
        }
    }

    public boolean isTrrsConnected() { return mIsTrrsConnected; }

    public void start() {
        // Guards against a second registration, so calling start() twice keeps the first receiver.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final boolean isHeadphonePlugged =
                        intent.getExtras().getInt("state", 0) == 1;
                    final boolean isMicrophoneAvailable = intent
                        .getExtras()
                        .getInt("microphone", 0) == 1;
                    // Both extras must be 1: a plug reporting state 1 but microphone 0, such as
                    // plain headphones, gives false.
                    mIsTrrsConnected = isHeadphonePlugged && isMicrophoneAvailable;
                    if (mListener != null) {
                        // Call listener
                        mListener.onStateChanged(mIsTrrsConnected);
                    }
                }
            };
            // The return value is the last sticky headset broadcast, or null if there is none, in
            // which case the flag keeps its value. The listener is not called for this initial
            // reading.
            Intent intent = mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            if (intent != null) {
                final boolean isHeadphonePlugged =
                    intent.getExtras().getInt("state", 0) == 1;
                final boolean isMicrophoneAvailable = intent
                    .getExtras()
                    .getInt("microphone", 0) == 1;
                mIsTrrsConnected = isHeadphonePlugged && isMicrophoneAvailable;
            }

        }
    }

    public void stop() {
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    public interface ConnectionStateChangeListener {
        void onStateChanged(boolean trrsConnected);
    }
}
