/*
 * Sends RPC actions in the background and delivers their parsed responses on the thread that
 * created the manager, which Instance requires to be the main thread. postAction assigns an rpc
 * id, stores the listener under it and queues the action. RpcThread takes actions one at a time
 * and runs each request on its own worker thread, with at most two in flight. Each worker posts
 * the raw JSON to mHandler, where processEvent finds the listener by response id, builds the event
 * by reflection, handles a rejected access token and hands the event to
 * RpcEventProgressHelper.finish.
 */
package com.fenvevo.merchant.Network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcAction;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcClient;
import com.fenvevo.merchant.jsonRpcUtilities.JsonRpcHttpClient;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.ui.Activities.LoginActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class rpcManager {

    /**
     * Number of semaphore permits, so at most two requests run at once while further actions wait
     * in the queue.
     */
    private final static int MAX_CONCURRENT_REQUESTS = 2;

    private static rpcManager sInstance;

    private final RpcThread mThread = new RpcThread();
    @VisibleForTesting
    protected final Map<String, Pair<rpcAction, Object>> mResponseListeners = new HashMap<>();
    @VisibleForTesting
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RpcResponse response = (RpcResponse) msg.obj;
            processEvent(response.mEventClass, response.mJsonResponse);
        }
    };

    public static rpcManager Instance() {
        // The first call must be made on the main thread; it reuses an instance registered in
        // CoreState before creating a new one. Later calls return the cached instance from any
        // thread.
        if (sInstance == null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalThreadStateException("Must be created from the main thread!");
            } else {
                sInstance = CoreState.Instance().get(rpcManager.class);
                if (sInstance == null) {
                    sInstance = new rpcManager();
                }
            }
        }
        return sInstance;
    }

    public rpcManager() {
        mThread.setName("RpcThread");
        mThread.start();
    }

    /**
     * Requires a public constructor taking a JSONObject. Any reflection failure is logged and null
     * is returned; for an exception thrown inside the constructor, its cause is logged.
     */
    private static rpcEvent getEventForResponse(Class<? extends rpcEvent> eventClass, JSONObject jsonResponse) {
        Constructor<? extends rpcEvent> eventConstructor;
        try {
            eventConstructor = eventClass.getConstructor(JSONObject.class);
            return eventConstructor.newInstance(jsonResponse);
        } catch (InvocationTargetException e) {
            Log.e("Failed to create event class: " + eventClass.getSimpleName() + ", response: " + jsonResponse, e.getCause());
        } catch (NoSuchMethodException e) {
            Log.e("Failed to create event class: " + eventClass.getSimpleName() + ", response: " + jsonResponse, e);
        } catch (InstantiationException e) {
            Log.e("Failed to create event class: " + eventClass.getSimpleName() + ", response: " + jsonResponse, e);
        } catch (IllegalAccessException e) {
            Log.e("Failed to create event class: " + eventClass.getSimpleName() + ", response: " + jsonResponse, e);
        }
        return null;
    }

    private static String getRpcIdForAction(rpcAction action) {
        String rpcId = action.getRpcId();
        // An id already set on the action is kept, so the same key is used if the action is posted
        // again. Otherwise the id is built from the first 8 characters of the device UUID, then
        // '#', then a random UUID, and stored on the action.
        if (TextUtils.isEmpty(rpcId)) {
            StringBuilder rpcIdBuilder = new StringBuilder();
            //Prepend the first part of the device UUID to rpcIds
            String uuid = CoreState.Instance().getUserPreferences().getDeviceUUID().toString().substring(0, 8);
            rpcIdBuilder.append(uuid);
            rpcIdBuilder.append('#');
            rpcIdBuilder.append(UUID.randomUUID().toString());
            rpcId = rpcIdBuilder.toString();
            action.setRpcId(rpcId);
        }
        return rpcId;
    }

    private static boolean isAccessTokenInvalid(rpcEvent event) {
        JSONObject errorObj = event.getErrorAsJson();
        int errorCode = event.getErrorCode();
        // Counts as an invalid token only when the error's data.endpoint_name equals "general",
        // ignoring case, and the error code is 1, 2 or 3.
        return "general".equalsIgnoreCase(jsonUtil.getString(errorObj, "data.endpoint_name", null)) &&
                (errorCode == 1 || errorCode == 2 || errorCode == 3);
    }

    private void processEvent(Class<? extends rpcEvent> eventClass, JSONObject jsonResponse) {
        String responseId = jsonUtil.getString(jsonResponse, "id");
        Object eventListener = null;
        // The listener entry is removed before the event is built, so if construction fails the
        // entry is gone and no listener is notified.
        if (mResponseListeners.containsKey(responseId)) {
            eventListener = mResponseListeners.get(responseId).second;
            mResponseListeners.remove(responseId);
        }
        rpcEvent event = getEventForResponse(eventClass, jsonResponse);
        if (event == null) {
            return;
        }
        if (event.isError()) {
            if (isAccessTokenInvalid(event)) {
                CoreState.Instance().get(UserModel.class).clearAccessToken();
                //The SDK handles this state differently
                if (!CoreState.isSDK()) {
                    LoginActivity.startForExpiredAccessToken(true);
                    return;
                }
            }
            Log.e("Event " + event.getClass().getSimpleName() + " - Reason: " + event.getPrintableErrorMessage());
        }
        RpcEventProgressHelper.finish(eventListener, event);
    }

    public static void reset() {
        if (sInstance != null) {
            // The interrupt ends the thread's loop at its next take(); worker threads already
            // started still post their responses.
            sInstance.mThread.interrupt();
        }
        sInstance = null;
    }

    public void clearResponseListeners() {
        mResponseListeners.clear();
    }

    public void postAction(rpcAction action) {
        postAction(action, false, null);
    }

    public void postAction(rpcAction action, Object outputResponse) {
        postAction(action, false, null, outputResponse);
    }

    public void postAction(rpcAction action, boolean actionHasPriority, Object listener) {
        postAction(action, actionHasPriority, listener, null);
    }

    /**
     * The listener is stored before the action is queued so a fast response can never arrive
     * before its entry exists. The listener is stored and handed to finish later; outputResponse is
     * stored instead only when no listener is given.
     */
    public void postAction(rpcAction action, boolean actionHasPriority, Object listener, Object outputResponse) {
        String rpcId = getRpcIdForAction(action);
        mResponseListeners.put(rpcId, new Pair<rpcAction, Object>(action, listener != null ? listener : outputResponse));
        mThread.sendAction(action, actionHasPriority);
    }

    @VisibleForTesting
    public static final class RpcResponse {
        final Class<? extends rpcEvent> mEventClass;
        final JSONObject mJsonResponse;

        public RpcResponse(Class<? extends rpcEvent> eventClass, JSONObject jsonResponse) {
            mEventClass = eventClass;
            mJsonResponse = jsonResponse;
        }
    }


    public final class RpcThread extends Thread {
        private final BlockingDeque<rpcAction> mQueue;
        JsonRpcClient mRpcClient;

        Semaphore mRpcRequestSemaphore;

        private RpcThread() {
            // The deque is unbounded, so put and addFirst do not block on capacity.
            mQueue = new LinkedBlockingDeque();
            mRpcClient = CoreState.Instance().get(JsonRpcHttpClient.class);
            mRpcRequestSemaphore = new Semaphore(MAX_CONCURRENT_REQUESTS);

        }

        private rpcAction getNextAction() throws InterruptedException {
            return mQueue.take();
        }

        @Override
        public final void run() {
            while (true) {
                final rpcAction action;
                try {
                    rpcAction nextAction;
                    do {
                        nextAction = getNextAction();
                    } while (nextAction == null);
                    action = nextAction;
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    // Blocks while two requests are in flight; the worker releases the permit
                    // after it posts the response.
                    mRpcRequestSemaphore.acquire();
                } catch (InterruptedException e) {
                    // Interruption while waiting for a permit is deferred until a permit is held;
                    // the request is still sent and the loop ends at the next take().
                    mRpcRequestSemaphore.acquireUninterruptibly();
                    Thread.currentThread().interrupt();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // callObject runs on this worker thread, and the response is sent with the
                        // action's event class to mHandler, to be processed on the handler's
                        // thread.
                        JSONObject jsonResponse = mRpcClient.callObject(action);
                        mHandler.obtainMessage(0, new RpcResponse(action.getEventClass(), jsonResponse)).sendToTarget();
                        mRpcRequestSemaphore.release();
                    }
                }).start();
            }
        }

        public final void sendAction(rpcAction action, boolean actionHasPriority) {
            try {
                // A priority action goes to the front of the queue, ahead of waiting actions but
                // not of requests already running.
                if (actionHasPriority) {
                    mQueue.addFirst(action);
                } else {
                    mQueue.put(action);
                }
            } catch (InterruptedException e) {
                // If queueing is interrupted, the listener entry stored by postAction is removed,
                // so none is left behind for a request that was never sent.
                mResponseListeners.remove(action.getRpcId());
            }
        }
    }
}
