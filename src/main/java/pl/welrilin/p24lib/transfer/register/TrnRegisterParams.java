package pl.welrilin.p24lib.transfer.register;

import pl.welrilin.p24lib.transfer.direct.TransactionParams;
import pl.welrilin.p24lib.util.APISecure;

/**
 * A transaction to register, and whether it goes to the sandbox server.
 */
@APISecure
public class TrnRegisterParams {

    private final TransactionParams transactionParams;
    private boolean sandbox;

    private TrnRegisterParams(TransactionParams transactionParams) {
        this.transactionParams = transactionParams;
    }

    public static TrnRegisterParams create(TransactionParams transactionParams) {
        return new TrnRegisterParams(transactionParams);
    }

    public TransactionParams getTransactionParams() {
        return transactionParams;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }
}
