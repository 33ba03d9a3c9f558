/*
 * Translates state-machine transitions of a payment into user-facing statuses and passes them to
 * the Payment. Each "State" property event is looked up in the static state-to-status table, and
 * any target state not listed there is reported as ABORTED. An accepted pre-authorization is
 * relabelled PREAUTHORIZED. The reason read from the payment data is only logged; updateStatus
 * receives the status plus the short names of the old state, the transition and the new state.
 */
package pl.dortanex.mpos.mobile.payment.process;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.payment.model.TransactionAdvanceState;
import pl.dortanex.mpos.tms.api.TransactionType;

import statemap.FSMContext;
import statemap.State;

public class PaymentStateChangeListener implements PropertyChangeListener {

    private static final Logger LOG = LoggerFactory.getLogger(PaymentStateChangeListener.class);

    /**
     * Keyed by target state only, and several states share one status: for example, InDoubt,
     * InDoubtQuestion and ConfirmationRequest all yield IN_DOUBT.
     */
    public static final HashMap<State, PaymentUserStatus> stateToStatus = new HashMap<>();

    private Payment payment;

    static {
        stateToStatus.put(PaymentContext.PaymentMap.Confirmed, PaymentUserStatus.ACCEPTED);
        stateToStatus.put(PaymentContext.PaymentMap.DeclinedOffline, PaymentUserStatus.DECLINED);
        stateToStatus.put(PaymentContext.PaymentMap.DeclinedOnline, PaymentUserStatus.DECLINED);
        stateToStatus.put(PaymentContext.PaymentMap.DeclinedOnlineFinished, PaymentUserStatus.DECLINED);
        stateToStatus.put(PaymentContext.PaymentMap.ReversalRequestOnOfflineDecline, PaymentUserStatus.DECLINED);
        stateToStatus.put(PaymentContext.PaymentMap.InDoubt, PaymentUserStatus.IN_DOUBT);
        stateToStatus.put(PaymentContext.PaymentMap.InDoubtQuestion, PaymentUserStatus.IN_DOUBT);
        stateToStatus.put(PaymentContext.PaymentMap.ConfirmationRequest, PaymentUserStatus.IN_DOUBT);
        stateToStatus.put(PaymentContext.PaymentMap.Cancelled, PaymentUserStatus.CANCELLED);
    }

    public PaymentStateChangeListener(Payment payment) {
        this.payment = payment;
    }

    @Override
    public void propertyChange(PropertyChangeEvent ev) {
        FSMContext ctx = (FSMContext) ev.getSource();

        // Events for any other property return here, so no status update is sent for them.
        if (!"State".equals(ev.getPropertyName())) {
            return;
        }

        State oldState = (State)ev.getOldValue();
        State newState = (State)ev.getNewValue();
        String transition = ctx.getTransition();

        Enum stateReason = null;

        PaymentData paymentData = payment.getPaymentData();

        PaymentUserStatus status = makeUserStatus(oldState, newState);

        // The reason follows the status: ABORTED and DECLINED read the decline/abort reason,
        // CANCELLED reads the cancel reason, and every other status leaves it null.
        switch (status) {
        case ABORTED:
        case DECLINED:
            stateReason = paymentData.getDeclineAbortReason();
            break;
        case CANCELLED:
            stateReason = paymentData.getCancelReason();
            break;
        default:
            break;
        }

        // an accepted PREAUTH transaction is reported as PREAUTHORIZED
        if (PaymentUserStatus.ACCEPTED == status && TransactionType.PREAUTH == payment.getPaymentData().getTransactionType()) {
            status = PaymentUserStatus.PREAUTHORIZED;
        }
        LOG.info(String.format("State change (%s): %s -> %s (%s)", transition, oldState, newState, stateReason));
        // Both state names are shortened by stateName first, so the advance state holds for
        // example "Confirmed" rather than the qualified name.
        payment.updateStatus(status, new TransactionAdvanceState(stateName(oldState), transition, stateName(newState)));

    }

    /**
     * Keeps the text after the last dot of the state's name, so "PaymentMap.Confirmed" gives
     * "Confirmed"; a name with no dot is returned whole.
     */
    private String stateName(State state) {
        String fqName = state.getName();
        String[] parts = fqName.split("\\.");
        return parts[parts.length-1];
    }

    /**
     * Only the new state decides the result; any state missing from stateToStatus becomes ABORTED.
     */
    private PaymentUserStatus makeUserStatus(State oldState, State newState) {
        PaymentUserStatus status = stateToStatus.get(newState);
        return status == null ? PaymentUserStatus.ABORTED : status;
    }

}
