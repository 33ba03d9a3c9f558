/*
 * Binds to an external payment app's service through Android's bound-service API and runs card
 * sale, void and batch transactions through it, reporting each outcome to an
 * EServiceSoftPosInterface. One static connection holds the service proxy. Binding must have
 * completed, with onServiceConnected already run, before any start method is called; otherwise the
 * call reports failure at once. Every transaction first registers with the service to obtain a
 * transaction id and then sends a Gson-serialized request carrying that id. Sales then poll the
 * transaction state once a second and finish with an inquiry, while voids and batches inquire
 * straight after the transaction reply. The inquiry result becomes a PaymentTerminalInfo, and
 * every callback to the interface is posted to the main thread.
 */
package com.galmelor.poslib.device.terminal.factories.softpos.eservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import cn.dorvovan.smartconnect.ISmartconnectService;
import cn.dorvovan.smartconnect.listener.IInquireResultListener;
import cn.dorvovan.smartconnect.listener.IStateResultListener;
import cn.dorvovan.smartconnect.listener.ITransactionRegisterListener;
import cn.dorvovan.smartconnect.listener.ITransactionResultListener;
import cn.dorvovan.smartconnect.model.InquireResultEntity;
import cn.dorvovan.smartconnect.model.PaymentMethod;
import cn.dorvovan.smartconnect.model.RegisterEntity;
import cn.dorvovan.smartconnect.model.RegisterResultEntity;
import cn.dorvovan.smartconnect.model.RegisterResultV2Entity;
import cn.dorvovan.smartconnect.model.StateResultEntity;
import cn.dorvovan.smartconnect.model.TransactionRequestV2Entity;
import cn.dorvovan.smartconnect.model.TransactionResultEntity;
import cn.dorvovan.smartconnect.model.TransactionResultV2Entity;

import com.google.gson.Gson;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentTerminalTransaction;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.interfaces.EServiceSoftPosInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * All members are static and share the single connection below, so there is one bound service and
 * one main-thread handler per process, whichever caller starts a transaction.
 */
public class EServiceSoftPosConnectionUtils {

    /**
     * The same instance is passed to bindService by both bind methods and read by doTransaction
     * and doSaleTransaction, so whichever package binds first fills its service field.
     */
    public static final eServiceConnection connection = new eServiceConnection();

    /**
     * Returns the shared instance itself, not a copy, so callers see the live service field.
     */
    public static eServiceConnection getConnection() {
        return connection;
    }

    /**
     * Receives the binder from the system and keeps the proxy for later transaction calls. It also
     * owns the handler that moves listener results onto the main thread.
     */
    public static final class eServiceConnection implements ServiceConnection {

        /**
         * Bound to the main looper, so every onEServiceSoftResponse and onEServiceSoftFailure call
         * runs on the main thread. The one-second state poll is also scheduled here, which means
         * each repeat stateRequest is issued from the main thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * Set on connect and cleared on disconnect. Transaction entry points read it once and
         * report failure while it is null.
         */
        public ISmartconnectService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d("eServiceSoftPos", "ISmartconnectService Service connected");

            // asInterface turns the raw binder into a typed proxy. The proxy is only used after
            // this point, once a transaction entry point reads the field.
            service = ISmartconnectService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the field is cleared. A transaction already in flight keeps the proxy it copied
            // into a local, so its next remote call may throw RemoteException and end in a failure
            // callback.
            service = null;

            Log.d("eServiceSoftPos", "ISmartconnectService onServiceDisconnected");
        }
    }

    /**
     * Tries the first package and falls back to the second only when the first attempt returns
     * false. If both return false, the method only logs and nothing is bound.
     */
    public static void bindEServiceSoftPos(POSlibApp app) {
        if (!bindEServiceApp(app)) {
            if (!bindAtomApp(app)) {
                Log.d("eServiceSoftPos", "Eservice app not found");
            }
        }
    }

    /**
     * The package name gets a ".dev" suffix when the app runs in dev mode. The result is whatever
     * bindService returned, or false when the package is missing or any exception is thrown.
     */
    public static boolean bindEServiceApp(POSlibApp app) {
        String packageName = "com.globalpayments.atom_eservice";

        if (app.isDev()) {
            packageName += ".dev";
        }

        try {
            // The returned info is not kept. The call is there so that a missing package throws
            // NameNotFoundException and the method returns false before any bind is attempted.
            app.getPackageManager().getPackageInfo(packageName, 0);

            boolean bound;
            // On API 34 and later, BIND_ALLOW_ACTIVITY_STARTS is added so the bound app may start
            // its own activities while bound. Older versions bind with BIND_AUTO_CREATE only,
            // which still creates the service if it is not running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                bound = app.bindService(createServiceIntent(packageName), connection, Context.BIND_ALLOW_ACTIVITY_STARTS | Context.BIND_AUTO_CREATE);
            } else {
                bound = app.bindService(createServiceIntent(packageName), connection, Context.BIND_AUTO_CREATE);
            }

            // True means bindService accepted the binding, not that the connection succeeded. The
            // service stays null until onServiceConnected runs.
            return bound;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.i("eServiceSoftPos", "Eservice app " + packageName + " not found");
        } catch (Exception e) {
            Log.e("eServiceSoftPos", e.toString(), e);
        }

        return false;
    }

    /**
     * Same lookup and bind as bindEServiceApp but for a second package. This one returns true as
     * soon as the package exists and bindService does not throw, whatever boolean bindService
     * returns.
     */
    public static boolean bindAtomApp(POSlibApp app) {
        String packageName = "com.globalpayments.atom";

        if (app.isDev()) {
            packageName += ".dev";
        }

        try {
            app.getPackageManager().getPackageInfo(packageName, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                app.bindService(createServiceIntent(packageName), connection, Context.BIND_ALLOW_ACTIVITY_STARTS | Context.BIND_AUTO_CREATE);
            } else {
                app.bindService(createServiceIntent(packageName), connection, Context.BIND_AUTO_CREATE);
            }

            return true;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.i("eServiceSoftPos", "Eservice app " + packageName + " not found");
        } catch (Exception e) {
            Log.e("eServiceSoftPos", e.toString(), e);
        }

        return false;
    }

    /**
     * Builds an explicit intent naming the package and the service class. Both bind methods use
     * the same class name and differ only in package.
     */
    public static Intent createServiceIntent(String packageName){
        Intent intent = new Intent();

        intent.setComponent(new ComponentName(packageName, "com.globalpayments.atom.data.external.api.DorvovanAPIService"));

        return intent;
    }

    /**
     * Passes every argument unchanged to buildPaymentTerminalInfo and returns its result.
     */
    public static PaymentTerminalInfo createPaymentTerminalInfo(
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            InquireResultEntity inquireResult,
            Device device,
            BigDecimal amount,
            BigDecimal tip) {

        return buildPaymentTerminalInfo(
                transactionType,
                app,
                order,
                inquireResult,
                device,
                amount,
                tip
        );
    }

    /**
     * Delegates to requestState. It is called once right after a sale's transaction reply, and
     * again from each delayed poll in requestState.
     */
    public static void retryStateRequest(
            ISmartconnectService service,
            Device device,
            String transactionID,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) throws RemoteException {
        requestState(
                service,
                device,
                transactionID,
                transactionType,
                app,
                order,
                amount,
                tip,
                eServiceSoftPosInterface
        );
    }

    /**
     * Sale path, in order: register to get an id, send the request with that id, then poll the
     * state until requestState settles it. Failures after registration are reported through
     * onEServiceSoftFailure with the same amount and tip the caller passed in.
     */
    public static void doSaleTransaction(
            TransactionRequestV2Entity requestEntity,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) {
        try {
            // Read once into a local so that every nested callback uses this proxy, even if
            // onServiceDisconnected later nulls the shared field.
            ISmartconnectService service = connection.service;

            if (service != null) {
                // Looked up before registering and captured by the callbacks, so the same device
                // is passed on to the built terminal info.
                Device terminal = PBLDeviceUtils.getEserviceSoftposPaymentTerminal(app.getTerminalShortId());
                // The register payload carries only the CARD payment method. The service takes it
                // as a JSON string, hence the Gson serialization.
                RegisterEntity registerEntity = new RegisterEntity();
                registerEntity.setPaymentMethod(PaymentMethod.CARD);
                String json = new Gson().toJson(registerEntity);

                // The call returns before the result arrives. The reply comes later in
                // onRegisterV2Result, which sends the real request, so nothing after this line
                // waits for it.
                service.transactionRegisterV2(json, new ITransactionRegisterListener.Stub() {
                    @Override
                    public void onRegisterV2Result(String value) {
                        try {
                            Log.d("eServiceSoftPos", "onRegisterV2Result: " + value);

                            RegisterResultV2Entity registerResultV2Entity = new Gson().fromJson(value, RegisterResultV2Entity.class);
                            String transactionID = registerResultV2Entity.getTransactionId();

                            // Without an id there is nothing to send or poll, so the flow stops
                            // here with a failure and no transaction request is made.
                            if (transactionID == null) {
                                connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));

                                return;
                            }

                            // This changes the caller's request object, so it must happen before
                            // the serialization on the next line or the id would be missing from
                            // the JSON.
                            requestEntity.setTransactionID(transactionID);

                            String json = new Gson().toJson(requestEntity);

                            // Only the V2 callback continues the flow. onTransactionResult is left
                            // empty.
                            service.transactionRequestV2(json, new ITransactionResultListener.Stub() {
                                @Override
                                public void onTransactionResult(TransactionResultEntity transactionResultEntity) {
                                    // DO NOTHING !!!
                                }

                                @Override
                                public void onTransactionV2Result(String value) {
                                    try {
                                        Log.d("eServiceSoftPos", " onTransactionV2Result: " + value);

                                        TransactionResultV2Entity transactionResultV2Entity = new Gson().fromJson(value, TransactionResultV2Entity.class);

                                        // The final outcome is decided by polling the state of
                                        // this transaction id, which ends either in an inquiry or
                                        // in a failure callback.
                                        retryStateRequest(
                                                service,
                                                terminal,
                                                transactionID,
                                                transactionType,
                                                app,
                                                order,
                                                amount,
                                                tip,
                                                eServiceSoftPosInterface
                                        );
                                    } catch (Exception e) {
                                        // This also catches a RemoteException from the first
                                        // stateRequest call, so a dropped service still reaches
                                        // the caller as a failure on the main thread.
                                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                                        Log.e("eServiceSoftPos", e.toString(), e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                            Log.e("eServiceSoftPos", e.toString(), e);
                        }
                    }

                    @Override
                    public void onRegisterResult(RegisterResultEntity value) {
                        // DO NOTHING !!!!
                    }
                });
            } else {
                // No bound service means no remote call is made, and the caller gets a failure
                // right away.
                connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
            }
        } catch (Exception e) {
            // Only exceptions thrown on the calling thread land here, such as a RemoteException
            // from transactionRegisterV2. They show a toast for a duration argument of 2 and log
            // the error. Exceptions inside the nested callbacks are handled by their own catch
            // blocks.
            app.showToast(R.string.payment_terminal_error, 2);
            Log.e("eServiceSoftPos", e.toString(), e);
        }
    }

    /**
     * Same mapping as toTerminalStatus: 0 gives ok and any other value gives error.
     */
    public static TerminalStatus getTerminalStatus(int value) {
        return toTerminalStatus(value);
    }

    /**
     * Used for void and batch requests. It registers and sends the request like doSaleTransaction,
     * but it queries the transaction with TransactionInquire as soon as the transaction reply
     * arrives, with no state polling in between.
     */
    public static void doTransaction(
            TransactionRequestV2Entity requestEntity,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) {
        try {
            ISmartconnectService service = connection.service;

            if (service != null) {
                Device terminal = PBLDeviceUtils.getEserviceSoftposPaymentTerminal(app.getTerminalShortId());
                RegisterEntity registerEntity = new RegisterEntity();
                registerEntity.setPaymentMethod(PaymentMethod.CARD);
                String json = new Gson().toJson(registerEntity);

                service.transactionRegisterV2(json, new ITransactionRegisterListener.Stub() {
                    @Override
                    public void onRegisterV2Result(String value) {
                        try {
                            Log.d("eServiceSoftPos", "onRegisterV2Result: " + value);

                            RegisterResultV2Entity registerResultV2Entity = new Gson().fromJson(value, RegisterResultV2Entity.class);
                            String transactionID = registerResultV2Entity.getTransactionId();

                            if (transactionID == null) {
                                connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));

                                return;
                            }

                            requestEntity.setTransactionID(transactionID);

                            String json = new Gson().toJson(requestEntity);

                            service.transactionRequestV2(json, new ITransactionResultListener.Stub() {
                                @Override
                                public void onTransactionResult(TransactionResultEntity transactionResultEntity) {
                                    // DO NOTHING !!!
                                }

                                @Override
                                public void onTransactionV2Result(String value) {
                                    try {
                                        Log.d("eServiceSoftPos", " onTransactionV2Result: " + value);

                                        TransactionResultV2Entity transactionResultV2Entity = new Gson().fromJson(value, TransactionResultV2Entity.class);

                                        // The inquiry uses the id from registration, not anything
                                        // read from the transaction reply.
                                        service.TransactionInquire(transactionID, new IInquireResultListener.Stub() {
                                            @Override
                                            public void onInquireResult(InquireResultEntity inquireResultEntity) {
                                                try {
                                                    Log.d("eServiceSoftPos", " onTransactionV2Result: " + inquireResultEntity);

                                                    // The info is built before the result check, so it
                                                    // is built for failed results too. It is only passed
                                                    // on when the result is 0.
                                                    PaymentTerminalInfo paymentTerminalInfo = createPaymentTerminalInfo(
                                                            transactionType,
                                                            app,
                                                            order,
                                                            inquireResultEntity,
                                                            terminal,
                                                            amount,
                                                            tip
                                                    );
                                                    // Inside this branch getTerminalStatus always
                                                    // receives 0, so the status handed to the caller is
                                                    // always ok.
                                                    if (inquireResultEntity.getResult() == 0) {
                                                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftResponse(
                                                                getTerminalStatus(inquireResultEntity.getResult()),
                                                                paymentTerminalInfo,
                                                                amount,
                                                                tip
                                                        ));
                                                    } else {
                                                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                                                    }
                                                } catch (Exception e) {
                                                    connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                                                    Log.e("eServiceSoftPos", e.toString(), e);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                                        Log.e("eServiceSoftPos", e.toString(), e);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                            Log.e("eServiceSoftPos", e.toString(), e);
                        }
                    }

                    @Override
                    public void onRegisterResult(RegisterResultEntity value) {
                        // DO NOTHING !!!
                    }
                });
            } else {
                connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
            }
        } catch (Exception e) {
            // Same as in doSaleTransaction: only a synchronous exception on the calling thread
            // shows the toast here.
            app.showToast(R.string.payment_terminal_error, 2);
            Log.e("eServiceSoftPos", e.toString(), e);
        }
    }

    /**
     * Delegates to requestInquire. requestState calls it once the state reaches 6.
     */
    public static void retryInquire(
            ISmartconnectService service,
            Device terminal,
            String transactionID,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) throws RemoteException {
        requestInquire(
                service,
                terminal,
                transactionID,
                transactionType,
                app,
                order,
                amount,
                tip,
                eServiceSoftPosInterface
        );
    }

    /**
     * Copies the inquiry fields into a new PaymentTerminalInfo for this protocol, stamps it with
     * the current date and the location currency, and adds a JSON extra-info string. When an order
     * is given, it is also passed to generatePaymentTerminalInfo along with the order's cashier,
     * the device and the transaction type.
     */
    public static PaymentTerminalInfo buildPaymentTerminalInfo(
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            InquireResultEntity inquireResult,
            Device device,
            BigDecimal amount,
            BigDecimal tip
    ) {
        PaymentTerminalInfo paymentTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eServiceSoftPos);
        // Stores the enum name, so a result of 0 is stored as "ok" and any other result as
        // "error".
        paymentTerminalInfo.setTransactionStatus(toTerminalStatus(inquireResult.getResult()).name());
        paymentTerminalInfo.setCurrencyCode(app.getLocationCurrency());
        paymentTerminalInfo.setTransactionCode(inquireResult.getTrasanctionID());
        paymentTerminalInfo.setMid(inquireResult.getMerchantID());
        paymentTerminalInfo.setPosid(inquireResult.getTerminalID());
        paymentTerminalInfo.setTransactionDate(PBLDateUtils.getDate());
        // The amount here includes the tip. For example, amount 10.00 with tip 1.50 gives 11.5,
        // and the tip is also stored on its own as 1.5.
        paymentTerminalInfo.setAmount(amount.add(tip).doubleValue());
        paymentTerminalInfo.setTip(tip.doubleValue());
        paymentTerminalInfo.setAid(inquireResult.getEmvAid());
        paymentTerminalInfo.setAuthCode(inquireResult.getApprovedCode());
        paymentTerminalInfo.setPan(inquireResult.getCardNumber());

        // If building the JSON throws, the error is logged and the extra info is left unset, while
        // the fields set above stay in place.
        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("transaction_type", PaymentTerminalTransactionType.SALE);
            extraInfo.put("merchant_id", inquireResult.getMerchantID());
            extraInfo.put("pos_id", inquireResult.getTerminalID());
            extraInfo.put("transaction_amount", amount.add(tip).doubleValue());
            extraInfo.put("tip", tip.doubleValue());
            extraInfo.put("AID", inquireResult.getEmvAid());
            extraInfo.put("authorization_code", inquireResult.getApprovedCode());
            extraInfo.put("PAN", inquireResult.getCardNumber());

            paymentTerminalInfo.setExtraInfo(extraInfo.toString());
        } catch (Exception e) {
            Log.e("eServiceSoftPos", e.toString(), e);
        }

        // Batch requests pass a null order, so this step is skipped for them. Here the amount and
        // tip go in separately, not summed as above.
        if (order != null) {
            PaymentTerminalTransaction.generatePaymentTerminalInfo(app, paymentTerminalInfo, order, order.getCashier(), device, transactionType, amount.doubleValue(), tip.doubleValue());
        }

        return paymentTerminalInfo;
    }

    /**
     * Sets only transaction type 4, with no amount or payment method. The transaction id is added
     * later by doTransaction after registration.
     */
    public static TransactionRequestV2Entity createBatchRequest() {
        TransactionRequestV2Entity requestEntity = new TransactionRequestV2Entity();
        requestEntity.setTransactionType(4);

        return requestEntity;
    }

    /**
     * Amounts are converted to hundredths and truncated by longValue. For example, amount 12.34
     * gives 1234, and a tip of 1.50 gives 150.
     */
    public static TransactionRequestV2Entity createSaleRequest(BigDecimal amount, BigDecimal tip) {
        TransactionRequestV2Entity requestEntity = new TransactionRequestV2Entity();
        // Asks the payment app to do the printing itself.
        requestEntity.setPrintByPaymentApp(true);

        // A zero or negative tip sends 0. Tip collection is set to false in both branches, so the
        // payment app is not asked to collect a tip.
        if (tip.doubleValue() > 0) {
            requestEntity.setTipAmount(tip.multiply(new BigDecimal(100)).longValue());
            requestEntity.setTipCollect(false);
        } else {
            requestEntity.setTipAmount(0L);
            requestEntity.setTipCollect(false);
        }

        requestEntity.setTransactionType(1);
        requestEntity.setPaymentMethod(PaymentMethod.CARD);
        requestEntity.setAmount(amount.multiply(new BigDecimal(100)).longValue());

        return requestEntity;
    }

    /**
     * Carries only the original transaction id, cancel mode 2, type 2 and CARD. There is no
     * amount, so the amount the caller passes to startVoidTransaction is used only for reporting
     * and for the built info.
     */
    public static TransactionRequestV2Entity createVoidRequest(String originTransactionID) {
        TransactionRequestV2Entity requestEntity = new TransactionRequestV2Entity();
        requestEntity.setOriginTransactionID(originTransactionID);
        requestEntity.setCancelMode(2);
        requestEntity.setTransactionType(2);
        requestEntity.setPaymentMethod(PaymentMethod.CARD);

        return requestEntity;
    }

    /**
     * Asks the service for the state of one transaction and acts on the JSON reply. The reply
     * either moves on to an inquiry, reports failure, or schedules another call to this same
     * method through retryStateRequest.
     */
    public static void requestState(
            ISmartconnectService service,
            Device terminal,
            String transactionID,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) throws RemoteException {
        service.stateRequest(transactionID, new IStateResultListener.Stub() {
            @Override
            public void onStateResult(String value) {
                try {
                    Log.d("eServiceSoftPos", " onStateResult: " + value);

                    // A null or malformed reply makes the field reads below throw, which the catch
                    // turns into a failure callback.
                    StateResultEntity stateResultEntity = new Gson().fromJson(value, StateResultEntity.class);

                    // Only a zero result code with a non-null state is acted on. Any other reply
                    // reports failure.
                    if (stateResultEntity.getResultCode() == 0 && stateResultEntity.getState() != null) {
                        // State 6 moves on to an inquiry, which builds the terminal info. States
                        // 7, 8 and 3 report failure. States 1, 2 and 5 poll again. Any other state
                        // reports failure.
                        if (stateResultEntity.getState() == 6) {
                            retryInquire(
                                    service,
                                    terminal,
                                    transactionID,
                                    transactionType,
                                    app,
                                    order,
                                    amount,
                                    tip,
                                    eServiceSoftPosInterface
                            );
                        } else if (stateResultEntity.getState() == 7
                                || stateResultEntity.getState() == 8
                                || stateResultEntity.getState() == 3) {
                            connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                        } else if (stateResultEntity.getState() == 1
                                || stateResultEntity.getState() == 2
                                || stateResultEntity.getState() == 5) {
                            // Transaction still in progress: ask for the state again after a second
                            connection.handler.postDelayed(() -> {
                                try {
                                    retryStateRequest(
                                            service,
                                            terminal,
                                            transactionID,
                                            transactionType,
                                            app,
                                            order,
                                            amount,
                                            tip,
                                            eServiceSoftPosInterface
                                    );
                                } catch (Exception e) {
                                    // Any exception from the repeated request, such as a
                                    // RemoteException after the service dropped, ends the poll
                                    // with a failure callback.
                                    connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                                    Log.e("eServiceSoftPos", e.toString(), e);
                                }
                            }, 1000);

                        } else {
                            connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                        }
                    } else {
                        // This is reached when the result code is not zero or the state is null.
                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                    }
                } catch (Exception e) {
                    connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                    Log.e("eServiceSoftPos", e.toString(), e);
                }
            }
        });
    }


    /**
     * Same inquiry handling as the block inside doTransaction, used on the sale path once state
     * polling reaches state 6.
     */
    public static void requestInquire(
            ISmartconnectService service,
            Device terminal,
            String transactionID,
            PaymentTerminalTransaction.TransactionType transactionType,
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) throws RemoteException {
        service.TransactionInquire(transactionID, new IInquireResultListener.Stub() {
            @Override
            public void onInquireResult(InquireResultEntity inquireResultEntity) {
                try {
                    Log.d("eServiceSoftPos", " onTransactionV2Result: " + inquireResultEntity);

                    // Built before the result check, like in doTransaction, but handed to the
                    // caller only when the result is 0.
                    PaymentTerminalInfo paymentTerminalInfo = createPaymentTerminalInfo(
                            transactionType,
                            app,
                            order,
                            inquireResultEntity,
                            terminal,
                            amount,
                            tip
                    );
                    // A result of 0 is reported as a response with status ok. Any other result is
                    // reported as a failure without the built info.
                    if (inquireResultEntity.getResult() == 0) {
                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftResponse(
                                getTerminalStatus(inquireResultEntity.getResult()),
                                paymentTerminalInfo,
                                amount,
                                tip
                        ));
                    } else {
                        connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                    }
                } catch (Exception e) {
                    connection.handler.post(() -> eServiceSoftPosInterface.onEServiceSoftFailure(amount, tip));
                    Log.e("eServiceSoftPos", e.toString(), e);
                }
            }
        });
    }

    /**
     * Only 0 maps to ok. Every other value maps to error, for example 1 or -1.
     */
    public static TerminalStatus toTerminalStatus(int value) {
        TerminalStatus status = TerminalStatus.error;

        if (value == 0) {
            status = TerminalStatus.ok;
        }

        return status;
    }

    /**
     * Runs through doTransaction with a null order and a null transaction type, and zero amount
     * and tip. The built info therefore skips the order step and records 0 for both amounts.
     */
    public static void startBatchTransaction(POSlibApp app, EServiceSoftPosInterface eServiceSoftPosInterface) {
        doTransaction(
                createBatchRequest(),
                null,
                app,
                null,
                new BigDecimal(0),
                new BigDecimal(0),
                eServiceSoftPosInterface
        );
    }

    /**
     * The only entry point that uses doSaleTransaction, so sales are the only transactions that go
     * through state polling before the inquiry.
     */
    public static void startTransaction(
            POSlibApp app,
            Order order,
            BigDecimal amount,
            BigDecimal tip,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) {
        doSaleTransaction(
                createSaleRequest(amount, tip),
                PaymentTerminalTransaction.TransactionType.sale,
                app,
                order,
                amount,
                tip,
                eServiceSoftPosInterface
        );
    }

    /**
     * Goes through doTransaction with the cancel transaction type and a zero tip. The caller's
     * amount is used only for reporting and the built info, not sent in the void request.
     */
    public static void startVoidTransaction(
            POSlibApp app,
            String originTransactionID,
            Order order,
            BigDecimal amount,
            EServiceSoftPosInterface eServiceSoftPosInterface
    ) {
        doTransaction(
                createVoidRequest(originTransactionID),
                PaymentTerminalTransaction.TransactionType.cancel,
                app,
                order,
                amount,
                new BigDecimal(0),
                eServiceSoftPosInterface
        );
    }
}
