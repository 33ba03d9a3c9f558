/*
 * Process-wide singleton that attaches one card reader device at a time and relays headset-plug
 * and log events. Init must run before getInstance returns anything. Mirivo devices are found on a
 * background AsyncTask whose result comes back through deviceAttached to the
 * OnDeviceAttachedListener, while PIN+ devices are built directly on the calling thread. destroy()
 * unregisters the plug receiver and drops the instance, after which deviceAttached ignores late
 * callbacks from an earlier task.
 */
package com.fenvevo.readerlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.mirivo.MirivoReaderDetector;
import com.fenvevo.readerlib.model.BackendLogEvent;
import com.fenvevo.readerlib.model.PythiaReaderLibLogEvent;
import com.fenvevo.readerlib.model.ReaderParameters;

import org.greenrobot.eventbus.EventBus;

public class CardReaderManager {
    private Context mContext;

    private CardReaderDevice mCardReaderDevice;
    private static CardReaderManager sInstance = null;
    private OnDeviceAttachedListener mDeviceAttachedListener;
    private BroadcastReceiver mReceiver = null;

    private OnTrrsStateChangeListener mOnTrrsStateChangeListener = null;

    /**
     * Null when the one-argument Init is used.
     */
    private final EventBus mEventBus;
    private final boolean mIsInternalBuild;

    /**
     * The most recent detection task. onPostExecute compares itself against it so that only this
     * task's result is delivered.
     */
    private AsyncTask<Void, Void, CardReaderDevice> mMirivoConnectionThread;

    private CardReaderManager(Context context, EventBus eventBus, boolean sdkInternalLog) {
        mContext = context;
        mEventBus = eventBus;
        mIsInternalBuild = sdkInternalLog;
    }

    public static void Init(Context context) {
        Init(context, null, true);
    }

    /**
     * Only the first call creates the instance; the arguments of later calls have no effect until
     * destroy() resets it.
     */
    public static void Init(Context context, EventBus eventBus, boolean sdkInternalLog) {
        if (sInstance == null) {
            sInstance = new CardReaderManager(context, eventBus, sdkInternalLog);
        }
    }

    public static void destroy() {
        if (sInstance != null) {
            // Passing null unregisters the headset receiver before the instance is dropped.
            sInstance.setOnTrrsStateChangeListener(null);
            sInstance = null;
        }
    }

    public static CardReaderManager getInstance() {
        return sInstance;
    }

    public interface OnDeviceAttachedListener {
        void onDeviceAttached(CardReaderDevice cardReaderDevice);
    }

    public interface OnTrrsStateChangeListener {
        void onTrrs_StateChanged(boolean attached);
    }

    public void attachMirivoDevice() {
        // Replacing the field makes any task still running from an earlier call stale, so its
        // result is discarded.
        mMirivoConnectionThread = new DeviceConnectionThread();
        mMirivoConnectionThread.execute();
    }

    public void attachPinPlusDevice(ReaderParameters readerParameters) {
        // The device is stored before attachDevice runs, so getDevice already returns it during
        // attaching.
        mCardReaderDevice = new PinPlusReaderDevice(this, CardReaderDevice.DeviceId.ID_PINPLUS, readerParameters);
        mCardReaderDevice.setDeviceName("PIN+");
        ((PinPlusReaderDevice)mCardReaderDevice).attachDevice();
    }

    public void deviceAttached(CardReaderDevice cardReaderDevice) {
        if (sInstance == null) {
            // This may happen if e.g. the callback of the async thread is called, but the CardReaderManager already destroyed.
            // (e.g. activity close/rotate screen)
            return;
        }

        mCardReaderDevice = cardReaderDevice;
        mDeviceAttachedListener.onDeviceAttached(mCardReaderDevice);
    }

    public void disconnectDevice() {
        if (mCardReaderDevice != null) {
            mCardReaderDevice.disconnect();
        }
    }

    public Context getContext() {
        return mContext;
    }

    public CardReaderDevice getDevice() {
        return mCardReaderDevice;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public OnTrrsStateChangeListener getOnTrrsStateChangeListener() {
        return mOnTrrsStateChangeListener;
    }

    public boolean isInternalBuild() {
        return mIsInternalBuild;
    }

    public void logToBackend(final BackendLogEvent event) {
        // Events are always posted from the main thread. Off that thread, a Handler on the main
        // Looper does the post later, so this call returns before delivery.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getEventBus().post(event);
        } else {
            // post the event on the main thread
            final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override public void run() {
                    getEventBus().post(event);
                }
            });
        }
    }

    /**
     * Unlike logToBackend, this posts on the caller's thread.
     */
    public void logToPythia(PythiaReaderLibLogEvent event) {
        getEventBus().post(event);
    }

    public void setOnDeviceAttachedListener(OnDeviceAttachedListener listener) {
        mDeviceAttachedListener = listener;
    }

    public void setOnTrrsStateChangeListener(OnTrrsStateChangeListener onTrrsStateChangeListener) {
        mOnTrrsStateChangeListener = onTrrsStateChangeListener;
        // One receiver serves any listener. It is registered when the first non-null listener
        // arrives, kept when the listener is swapped, and unregistered when null is set. It reads
        // the field at delivery time, so it always notifies the current listener.
        if (mReceiver == null && mOnTrrsStateChangeListener != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final boolean isHeadphonePlugged =
                        intent.getExtras().getInt("state", 0) == 1;
                    final boolean isMicrophoneAvailable = intent
                        .getExtras()
                        .getInt("microphone", 0) == 1;
                    if (mOnTrrsStateChangeListener != null) {
                        // Call listener
                        mOnTrrsStateChangeListener.onTrrs_StateChanged(isHeadphonePlugged && isMicrophoneAvailable);
                    }
                }
            };
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } else if (mReceiver != null && mOnTrrsStateChangeListener == null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void stopDevice() {
        // cancel(true) may interrupt the running detection, and nulling the field makes the
        // identity check in onPostExecute fail for this task.
        if(mMirivoConnectionThread != null) {
            mMirivoConnectionThread.cancel(true);
            mMirivoConnectionThread = null;
        }

        if (mCardReaderDevice != null) {
            // The device is stopped before the reference is cleared, so getDevice returns null
            // afterwards.
            mCardReaderDevice.stop();
            mCardReaderDevice = null;
        }
    }

    private class DeviceConnectionThread extends AsyncTask<Void, Void, CardReaderDevice> {
        @Override
        protected CardReaderDevice doInBackground(Void... params) {
            // The detector is created and queried on the worker thread, so its detection work
            // stays off the main thread.
            MirivoReaderDetector mirivoReaderDetector = new MirivoReaderDetector(CardReaderManager.this.getContext(), CardReaderManager.this);
            return mirivoReaderDetector.getConnectedDevice();
        }

        @Override
        protected void onPostExecute(final CardReaderDevice cardReaderDevice) {
            // Skips results from a task that stopDevice cleared or that a newer attachMirivoDevice
            // call replaced.
            if (this != mMirivoConnectionThread) {
                return;
            }
            deviceAttached(cardReaderDevice);
        }
    }
}
