/*
 * Runs one card payment as a state machine built on the statemap library. The context holds the
 * current state, and each public event method hands the event to that state. The state object
 * picks the next state and calls back into the owning Payment for screens, reader work and host
 * requests. A state change runs the old state's Exit, sets the new state, then runs its Entry;
 * most Entry methods start a step whose outcome arrives later as another event. The flow goes from
 * reader setup through card reading or keyed entry, optional DCC, cardholder verification and a
 * transaction decision, to authorisation, confirmation, reversal or an end state that calls
 * terminalState.
 */
package pl.dortanex.mpos.mobile.payment.process;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.POSAuthorizationResponse;
import pl.dortanex.mpos.tms.api.POSCancellationResponse;
import pl.dortanex.mpos.tms.api.POSConfirmationResponse;
import pl.dortanex.mpos.tms.api.POSDCCOfferResponse;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.POSTransactionResponse;

import statemap.State;

//---------------------------------------------------------------------------
public class PaymentContext
    extends statemap.FSMContext
{
    //-----------------------------------------------------------------------
    public PaymentContext(Payment owner)
    {
        // The context starts in EMVInit, but the constructor runs none of that state's entry
        // actions. The caller must call enterStartState afterwards so that showEMVInit and emvInit
        // actually run.
        super(PaymentMap.EMVInit);

        // Unlike setOwner, this constructor does not reject a null owner. Almost every Entry and
        // handler calls getOwner() and dereferences the result, so a null owner first fails when
        // enterStartState runs the initial Entry.
        _owner = owner;
    }

    /**
     * Lets the caller start at any state, for example one rebuilt with valueOf. As with the other
     * constructor, nothing runs until enterStartState calls that state's Entry.
     */
    public PaymentContext(Payment owner, PaymentState initState)
    {
        super(initState);

        _owner = owner;
    }

    public synchronized void enterStartState()
    {
        // Runs only the Entry of the current state; there is no Exit, because nothing was active
        // before. Calling it a second time repeats those side effects. In EMVInit, for example,
        // that means a second showEMVInit and a second emvInit.
        getState().Entry(this);
        return;
    }

    //-----------------------------------------------------------------------
    public synchronized void AuthorizationResponseReceived(POSAuthorizationResponse response)
    {
        // Every event method below has the same shape. The event name is stored so that Default
        // can name it in its exception, the current state's handler makes any state change, and
        // the name is then cleared. The methods are synchronized on the context, so events from
        // different threads are handled one at a time.
        _transition = "AuthorizationResponseReceived";
        // Java monitors are reentrant. If a Payment callback raises another event on the same
        // thread while a transition action has cleared the state, that call enters here, and
        // getState throws StateUndefinedException.
        getState().AuthorizationResponseReceived(this, response);
        _transition = "";
        return;
    }

    public synchronized void Cancel()
    {
        // Most waiting states send Cancel to the Cancel state. Exceptions: AuthorizationRequest
        // starts ReversalRequestOnError, AskConfirmation and AskSignatureConfirmation go to
        // CancelOnline, and InDoubtQuestion goes to InDoubt. States with no Cancel handler throw
        // TransitionUndefinedException; these include EMVInit, DCCDecision, UseDCC,
        // ConfirmationRequest, InputSignature, Cancel itself and the end states.
        _transition = "Cancel";
        getState().Cancel(this);
        _transition = "";
        return;
    }

    public synchronized void Cancelled()
    {
        // Only the Cancel state handles this event, moving to Cancelled. Anywhere else it reaches
        // Default and throws.
        _transition = "Cancelled";
        getState().Cancelled(this);
        _transition = "";
        return;
    }

    public synchronized void CardValidationFinished(ValidationResult validationResult)
    {
        // EMVValidateCard maps the validation result to the next state. The Cancel state drops a
        // late result on purpose. In any other state this event throws.
        _transition = "CardValidationFinished";
        getState().CardValidationFinished(this, validationResult);
        _transition = "";
        return;
    }

    public synchronized void Confirm()
    {
        // Confirm is accepted only in AskConfirmation, InDoubtQuestion and
        // AskSignatureConfirmation, and each of them moves to ConfirmationRequest.
        _transition = "Confirm";
        getState().Confirm(this);
        _transition = "";
        return;
    }

    public synchronized void ConfirmationResponseReceived(POSConfirmationResponse response)
    {
        // Only ConfirmationRequest acts on this response. Every other state inherits the empty
        // handler from PaymentMap_Default and ignores it.
        _transition = "ConfirmationResponseReceived";
        getState().ConfirmationResponseReceived(this, response);
        _transition = "";
        return;
    }

    public synchronized void DccAccepted()
    {
        // DccAccepted and DccRejected are handled only by DCCAskUserDecision and
        // DCCAskUserDecisionMoto, after the DCC question has been shown.
        _transition = "DccAccepted";
        getState().DccAccepted(this);
        _transition = "";
        return;
    }

    public synchronized void DccDecisionMade(DCCStatus dccStatus)
    {
        // Handled only by DCCDecision and DCCDecisionMoto, whose Entry calls makeDccDecision.
        // Elsewhere it throws.
        _transition = "DccDecisionMade";
        getState().DccDecisionMade(this, dccStatus);
        _transition = "";
        return;
    }

    public synchronized void DccRejected()
    {
        _transition = "DccRejected";
        getState().DccRejected(this);
        _transition = "";
        return;
    }

    public synchronized void DccResponseReceived(POSDCCOfferResponse response)
    {
        // Only the two DCC offer request states act on this response. In every other state it is
        // silently ignored through PaymentMap_Default.
        _transition = "DccResponseReceived";
        getState().DccResponseReceived(this, response);
        _transition = "";
        return;
    }

    public synchronized void EMVAmountChanged()
    {
        // Sent back after emvChangeAmount. Only UseDCC and UseDCCMoto handle it.
        _transition = "EMVAmountChanged";
        getState().EMVAmountChanged(this);
        _transition = "";
        return;
    }

    public synchronized void EMVApproved()
    {
        // Only ApprovedOnline handles this event. It then chooses between signature input and a
        // plain confirmation prompt.
        _transition = "EMVApproved";
        getState().EMVApproved(this);
        _transition = "";
        return;
    }

    public synchronized void EMVAuthorizationDataReceived(EMVAuthorizationData authzAdditionalData)
    {
        // Handled by the two prepare-request states. Both pass the data to
        // prepareAuthorizationData, then pick the next state by which path chose them.
        _transition = "EMVAuthorizationDataReceived";
        getState().EMVAuthorizationDataReceived(this, authzAdditionalData);
        _transition = "";
        return;
    }

    public synchronized void EMVCardInserted(CardEntryMode entryMode)
    {
        // Only EMVInsertCard handles card insertion. It reads entryMode.isValidCard() and the
        // retry counter.
        _transition = "EMVCardInserted";
        getState().EMVCardInserted(this, entryMode);
        _transition = "";
        return;
    }

    public synchronized void EMVCardRemoved(CardEntryMode entryMode)
    {
        // Only EMVRemoveCard handles removal. It either returns to EMVInsertCard or switches to
        // magstripe fallback, depending on cardRetriesRemaining.
        _transition = "EMVCardRemoved";
        getState().EMVCardRemoved(this, entryMode);
        _transition = "";
        return;
    }

    public synchronized void EMVConsumerDevicePresented()
    {
        // Only EMVValidateCard handles this event. It shows a message, waits 500 ms and sends the
        // user back to EMVInsertCard.
        _transition = "EMVConsumerDevicePresented";
        getState().EMVConsumerDevicePresented(this);
        _transition = "";
        return;
    }

    public synchronized void EMVDeclined()
    {
        // Handled by DeclinedOnline, which finishes the decline, and by ApprovedOnline, which
        // starts a reversal. Other states throw.
        _transition = "EMVDeclined";
        getState().EMVDeclined(this);
        _transition = "";
        return;
    }

    public synchronized void EMVError()
    {
        // Unlike most events, EMVError is ignored in any state without its own handler, because
        // PaymentMap_Default gives it an empty body. States that do handle it mostly go to
        // Aborted. DeclinedOnline instead goes to DeclinedOnlineFinished, and ApprovedOnline
        // starts ReversalRequestOnError.
        _transition = "EMVError";
        getState().EMVError(this);
        _transition = "";
        return;
    }

    public synchronized void EMVInitialized()
    {
        // Only EMVInit handles this event. It branches on the payment's transaction mode.
        _transition = "EMVInitialized";
        getState().EMVInitialized(this);
        _transition = "";
        return;
    }

    public synchronized void EMVMagstripeDragged(CardEntryMode entryMode)
    {
        // EMVInsertCard accepts only MAGSTRIPE as a swipe. EMVMagstripeFallback also accepts
        // FALLBACK and counts down retries.
        _transition = "EMVMagstripeDragged";
        getState().EMVMagstripeDragged(this, entryMode);
        _transition = "";
        return;
    }

    public synchronized void EMVPINEntered()
    {
        // EMVEnterPIN handles both PIN events. A correct PIN returns to EMVProcessCVM for the next
        // method; an incorrect one re-enters EMVEnterPIN.
        _transition = "EMVPINEntered";
        getState().EMVPINEntered(this);
        _transition = "";
        return;
    }

    public synchronized void EMVPINIncorectEntered()
    {
        _transition = "EMVPINIncorectEntered";
        getState().EMVPINIncorectEntered(this);
        _transition = "";
        return;
    }

    public synchronized void EMVTransactionDecisionMade(TransactionDecision decision)
    {
        // Only EMVTransactionDecision handles the decision. APPROVED, ONLINE and DECLINED lead to
        // different request paths; any other value throws.
        _transition = "EMVTransactionDecisionMade";
        getState().EMVTransactionDecisionMade(this, decision);
        _transition = "";
        return;
    }

    public synchronized void HostCommunicationError()
    {
        // DCC offer states continue without DCC and AuthorizationRequest declines online.
        // ConfirmationRequest asks the in-doubt question, and reversal or cancellation states end
        // in Aborted or DeclinedOffline. Other states throw.
        _transition = "HostCommunicationError";
        getState().HostCommunicationError(this);
        _transition = "";
        return;
    }

    public synchronized void ManualCardDataReceived()
    {
        // Keyed entry moves ManualEntry to RequestManualCardData, then RequestManualCardData to
        // RequestManualInfo, then RequestManualInfo to DCCDecisionMoto. Each step is a separate
        // event, so they must arrive in that order.
        _transition = "ManualCardDataReceived";
        getState().ManualCardDataReceived(this);
        _transition = "";
        return;
    }

    public synchronized void ManualEntryFinished()
    {
        _transition = "ManualEntryFinished";
        getState().ManualEntryFinished(this);
        _transition = "";
        return;
    }

    public synchronized void ManualInfoReceived()
    {
        _transition = "ManualInfoReceived";
        getState().ManualInfoReceived(this);
        _transition = "";
        return;
    }

    public synchronized void ProcessCVM(CardholderVerificationMethod method)
    {
        // Only EMVProcessCVM handles this event. It receives the method chosen after getNextCVM
        // and may loop through EMVEnterPIN several times.
        _transition = "ProcessCVM";
        getState().ProcessCVM(this, method);
        _transition = "";
        return;
    }

    public synchronized void Reactivated()
    {
        // Every state except Cancel handles Reactivated as an internal transition: it redraws the
        // screen and sometimes re-issues a request, without Exit or Entry. In the Cancel state
        // this event throws.
        _transition = "Reactivated";
        getState().Reactivated(this);
        _transition = "";
        return;
    }

    public synchronized void ReversalResponseReceived(POSCancellationResponse response)
    {
        // CancelOnline checks the response code. The two reversal states move on whatever the
        // response contains. Other states ignore it through PaymentMap_Default.
        _transition = "ReversalResponseReceived";
        getState().ReversalResponseReceived(this, response);
        _transition = "";
        return;
    }

    public synchronized void SignatureInputDone()
    {
        // Only InputSignature handles this event, moving to AskSignatureConfirmation.
        _transition = "SignatureInputDone";
        getState().SignatureInputDone(this);
        _transition = "";
        return;
    }

    public synchronized void Timeout()
    {
        // Card-reading and EMV processing states send Timeout to Cancel, and AuthorizationRequest
        // declines online. The prompts after approval go to CancelOnline, and cancellation or
        // reversal states stop in Aborted or DeclinedOffline. Every other state throws.
        _transition = "Timeout";
        getState().Timeout(this);
        _transition = "";
        return;
    }

    public synchronized void TransactionResponseReceived(POSTransactionResponse response)
    {
        // Only ConfirmationRequest acts on this response, using its successful and declined flags.
        // Other states ignore it through PaymentMap_Default.
        _transition = "TransactionResponseReceived";
        getState().TransactionResponseReceived(this, response);
        _transition = "";
        return;
    }

    //-----------------------------------------------------------------------
    public PaymentState valueOf(int id)
        throws ArrayIndexOutOfBoundsException
    {
        // The id is the array index, so ids 0 to 41 map to states in _States order. Any other id,
        // including -1, throws ArrayIndexOutOfBoundsException.
        return _States[id];
    }

    //-----------------------------------------------------------------------
    public PaymentState getState()
        throws statemap.StateUndefinedException
    {
        // _state is null inside every transition action, between clearState and the setState in
        // finally. A call from a Payment callback at that point lands in this throw.
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        // The cast holds because only PaymentState instances are ever stored here, through the
        // constructors, setState and readObject.
        return ((PaymentState) _state);
    }

    //-----------------------------------------------------------------------
    public Payment getOwner()
    {
        // States fetch the owner anew on every call instead of caching it. The state objects are
        // shared statics, so each handler must get the Payment through the context it was given.
        return (_owner);
    }

    public void setOwner(Payment owner)
    {
        // The owner field is transient and readObject does not restore it. After deserialisation
        // this must be called with a non-null Payment before any event or enterStartState.
        if (owner == null)
        {
            throw(
                new NullPointerException(
                    "null owner"));
        }
        else
        {
            _owner = owner;
        }

        return;
    }

    //-----------------------------------------------------------------------
    // Serialization methods
    //-----------------------------------------------------------------------
    private void writeObject(java.io.ObjectOutputStream ostream)
        throws java.io.IOException
    {
        // The state is written as plain integer ids: the stack size, each stacked state's id from
        // index 0 upwards, then the current state's id. Those ids are only meaningful as long as
        // _States keeps the same order.
        int i;
        int size = 0;

        // A missing stack is written as size 0, the same as an empty one.
        if (_stateStack != null)
        {
            size = _stateStack.size();
        }

        ostream.writeInt(size);
        for (i = 0; i < size; ++i)
        {
            ostream.writeInt(_stateStack.get(i).getId());
        }

        // This needs a current state. Called while a transition action has cleared it, getId fails
        // with a NullPointerException.
        ostream.writeInt(_state.getId());

        return;
    }

    private void readObject(java.io.ObjectInputStream istream)
        throws java.io.IOException
    {
        int i;
        int size;

        size = istream.readInt();
        // Size 0 restores a null stack, so an empty but non-null stack comes back as null.
        if (size == 0)
        {
            _stateStack = null;
        }
        else
        {
            _stateStack = new java.util.Stack<State>();
            for (i = 0; i < size; ++i)
            {
                // Each id is turned back into the shared static state object, so a restored
                // context points at the same instances as every other context.
                _stateStack.add(
                    i,
                    _States[istream.readInt()]);
            }
        }

        // The owner is not restored here. Events that reach a handler calling getOwner need
        // setOwner to have been called first.
        _state = _States[istream.readInt()];

        return;
    }

    //-----------------------------------------------------------------------
    // Static variables
    //-----------------------------------------------------------------------
    private static transient PaymentState[] _States =
    {
        PaymentMap.EMVInit,
        PaymentMap.ManualEntry,
        PaymentMap.RequestManualCardData,
        PaymentMap.RequestManualInfo,
        PaymentMap.EMVInsertCard,
        PaymentMap.Cancel,
        PaymentMap.EMVRemoveCard,
        PaymentMap.EMVMagstripeFallback,
        PaymentMap.EMVCardReadError,
        PaymentMap.EMVValidateCard,
        PaymentMap.CardValidationError,
        PaymentMap.DCCDecision,
        PaymentMap.DCCOfferRequest,
        PaymentMap.DCCAskUserDecision,
        PaymentMap.UseDCC,
        PaymentMap.DCCDecisionMoto,
        PaymentMap.DCCOfferRequestMoto,
        PaymentMap.DCCAskUserDecisionMoto,
        PaymentMap.UseDCCMoto,
        PaymentMap.EMVProcessCVM,
        PaymentMap.EMVEnterPIN,
        PaymentMap.EMVTransactionDecision,
        PaymentMap.EMVPrepareTransactionRequest,
        PaymentMap.EMVPrepareAuthorizationRequest,
        PaymentMap.AuthorizationRequest,
        PaymentMap.ApprovedOnline,
        PaymentMap.ReversalRequestOnOfflineDecline,
        PaymentMap.ReversalRequestOnError,
        PaymentMap.CancelOnline,
        PaymentMap.AskConfirmation,
        PaymentMap.InputSignature,
        PaymentMap.AskSignatureConfirmation,
        PaymentMap.DeclinedOffline,
        PaymentMap.DeclinedOnline,
        PaymentMap.DeclinedOnlineFinished,
        PaymentMap.ConfirmationRequest,
        PaymentMap.Confirmed,
        PaymentMap.InDoubtQuestion,
        PaymentMap.InDoubt,
        PaymentMap.ConfirmationError,
        PaymentMap.Cancelled,
        PaymentMap.Aborted,
    };

    //-----------------------------------------------------------------------
    // Member variables
    //-----------------------------------------------------------------------
    private transient Payment _owner;

    //-----------------------------------------------------------------------
    // Inner classes
    //-----------------------------------------------------------------------
    //-----------------------------------------------------------------------
    public abstract static class PaymentState
        extends statemap.State
    {
        //-------------------------------------------------------------------
        public PaymentState(String name, int id)
        {
            // State objects hold only the name and id passed to statemap.State. They keep no
            // per-payment data, which is why one instance of each can serve all contexts.
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context) {}
        /**
         * Entry and Exit do nothing by default, so a state change only has side effects where a
         * state overrides them. Of the states, only EMVProcessCVM and EMVEnterPIN override Exit.
         */
        public void Exit(PaymentContext context) {}

        //-------------------------------------------------------------------
        public void AuthorizationResponseReceived(PaymentContext context,
                                                  POSAuthorizationResponse response)
        {
            // Every event defaults to Default, which throws. Concrete states override the events
            // they accept, and PaymentMap_Default turns six response and error events into empty
            // methods.
            Default(context);
        }

        public void Cancel(PaymentContext context)
        {
            Default(context);
        }

        public void Cancelled(PaymentContext context)
        {
            Default(context);
        }

        public void CardValidationFinished(PaymentContext context,
                                           ValidationResult validationResult)
        {
            Default(context);
        }

        public void Confirm(PaymentContext context)
        {
            Default(context);
        }

        public void ConfirmationResponseReceived(PaymentContext context,
                                                 POSConfirmationResponse response)
        {
            Default(context);
        }

        public void DccAccepted(PaymentContext context)
        {
            Default(context);
        }

        public void DccDecisionMade(PaymentContext context,
                                    DCCStatus dccStatus)
        {
            Default(context);
        }

        public void DccRejected(PaymentContext context)
        {
            Default(context);
        }

        public void DccResponseReceived(PaymentContext context,
                                        POSDCCOfferResponse response)
        {
            Default(context);
        }

        public void EMVAmountChanged(PaymentContext context)
        {
            Default(context);
        }

        public void EMVApproved(PaymentContext context)
        {
            Default(context);
        }

        public void EMVAuthorizationDataReceived(PaymentContext context,
                                                 EMVAuthorizationData authzAdditionalData)
        {
            Default(context);
        }

        public void EMVCardInserted(PaymentContext context,
                                    CardEntryMode entryMode)
        {
            Default(context);
        }

        public void EMVCardRemoved(PaymentContext context,
                                   CardEntryMode entryMode)
        {
            Default(context);
        }

        public void EMVConsumerDevicePresented(PaymentContext context)
        {
            Default(context);
        }

        public void EMVDeclined(PaymentContext context)
        {
            Default(context);
        }

        public void EMVError(PaymentContext context)
        {
            Default(context);
        }

        public void EMVInitialized(PaymentContext context)
        {
            Default(context);
        }

        public void EMVMagstripeDragged(PaymentContext context,
                                        CardEntryMode entryMode)
        {
            Default(context);
        }

        public void EMVPINEntered(PaymentContext context)
        {
            Default(context);
        }

        public void EMVPINIncorectEntered(PaymentContext context)
        {
            Default(context);
        }

        public void EMVTransactionDecisionMade(PaymentContext context,
                                               TransactionDecision decision)
        {
            Default(context);
        }

        public void HostCommunicationError(PaymentContext context)
        {
            Default(context);
        }

        public void ManualCardDataReceived(PaymentContext context)
        {
            Default(context);
        }

        public void ManualEntryFinished(PaymentContext context)
        {
            Default(context);
        }

        public void ManualInfoReceived(PaymentContext context)
        {
            Default(context);
        }

        public void ProcessCVM(PaymentContext context,
                               CardholderVerificationMethod method)
        {
            Default(context);
        }

        public void Reactivated(PaymentContext context)
        {
            Default(context);
        }

        public void ReversalResponseReceived(PaymentContext context,
                                             POSCancellationResponse response)
        {
            Default(context);
        }

        public void SignatureInputDone(PaymentContext context)
        {
            Default(context);
        }

        public void Timeout(PaymentContext context)
        {
            Default(context);
        }

        public void TransactionResponseReceived(PaymentContext context,
                                                POSTransactionResponse response)
        {
            Default(context);
        }

        //-------------------------------------------------------------------
        public void Default(PaymentContext context)
        {
            // The message joins the state name with the event name stored by the context. For
            // example, Cancel arriving in EMVInit gives "State: PaymentMap.EMVInit, Transition:
            // Cancel". The context keeps its current state because no handler ran setState.
            throw(
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }

    /**
     * Holds one shared instance per state. The integer passed to each constructor is that state's
     * id, and it must equal the state's index in _States, because valueOf and readObject find
     * states by id. Adding a state means giving it the next id here and appending it to _States in
     * the same position.
     */
    public abstract static class PaymentMap
    {
        //-------------------------------------------------------------------
        public static final PaymentMap_EMVInit EMVInit =
            new PaymentMap_EMVInit(
                "PaymentMap.EMVInit",
                0);
        /**
         * Keyed entry path: ManualEntry (1), RequestManualCardData (2) and RequestManualInfo (3).
         */
        public static final PaymentMap_ManualEntry ManualEntry =
            new PaymentMap_ManualEntry(
                "PaymentMap.ManualEntry",
                1);
        public static final PaymentMap_RequestManualCardData RequestManualCardData =
            new PaymentMap_RequestManualCardData(
                "PaymentMap.RequestManualCardData",
                2);
        public static final PaymentMap_RequestManualInfo RequestManualInfo =
            new PaymentMap_RequestManualInfo(
                "PaymentMap.RequestManualInfo",
                3);
        /**
         * Card reading and retry states run from EMVInsertCard (4) to CardValidationError (10),
         * with the local Cancel state (5) placed among them.
         */
        public static final PaymentMap_EMVInsertCard EMVInsertCard =
            new PaymentMap_EMVInsertCard(
                "PaymentMap.EMVInsertCard",
                4);
        public static final PaymentMap_Cancel Cancel =
            new PaymentMap_Cancel(
                "PaymentMap.Cancel",
                5);
        public static final PaymentMap_EMVRemoveCard EMVRemoveCard =
            new PaymentMap_EMVRemoveCard(
                "PaymentMap.EMVRemoveCard",
                6);
        public static final PaymentMap_EMVMagstripeFallback EMVMagstripeFallback =
            new PaymentMap_EMVMagstripeFallback(
                "PaymentMap.EMVMagstripeFallback",
                7);
        public static final PaymentMap_EMVCardReadError EMVCardReadError =
            new PaymentMap_EMVCardReadError(
                "PaymentMap.EMVCardReadError",
                8);
        public static final PaymentMap_EMVValidateCard EMVValidateCard =
            new PaymentMap_EMVValidateCard(
                "PaymentMap.EMVValidateCard",
                9);
        public static final PaymentMap_CardValidationError CardValidationError =
            new PaymentMap_CardValidationError(
                "PaymentMap.CardValidationError",
                10);
        /**
         * Ids 11 to 14 are the DCC states of the card-present path. Ids 15 to 18 repeat them for
         * the keyed path, which skips cardholder verification.
         */
        public static final PaymentMap_DCCDecision DCCDecision =
            new PaymentMap_DCCDecision(
                "PaymentMap.DCCDecision",
                11);
        public static final PaymentMap_DCCOfferRequest DCCOfferRequest =
            new PaymentMap_DCCOfferRequest(
                "PaymentMap.DCCOfferRequest",
                12);
        public static final PaymentMap_DCCAskUserDecision DCCAskUserDecision =
            new PaymentMap_DCCAskUserDecision(
                "PaymentMap.DCCAskUserDecision",
                13);
        public static final PaymentMap_UseDCC UseDCC =
            new PaymentMap_UseDCC(
                "PaymentMap.UseDCC",
                14);
        public static final PaymentMap_DCCDecisionMoto DCCDecisionMoto =
            new PaymentMap_DCCDecisionMoto(
                "PaymentMap.DCCDecisionMoto",
                15);
        public static final PaymentMap_DCCOfferRequestMoto DCCOfferRequestMoto =
            new PaymentMap_DCCOfferRequestMoto(
                "PaymentMap.DCCOfferRequestMoto",
                16);
        public static final PaymentMap_DCCAskUserDecisionMoto DCCAskUserDecisionMoto =
            new PaymentMap_DCCAskUserDecisionMoto(
                "PaymentMap.DCCAskUserDecisionMoto",
                17);
        public static final PaymentMap_UseDCCMoto UseDCCMoto =
            new PaymentMap_UseDCCMoto(
                "PaymentMap.UseDCCMoto",
                18);
        /**
         * Ids 19 to 24 cover verification, the transaction decision, preparation of the request
         * data and the online authorisation request.
         */
        public static final PaymentMap_EMVProcessCVM EMVProcessCVM =
            new PaymentMap_EMVProcessCVM(
                "PaymentMap.EMVProcessCVM",
                19);
        public static final PaymentMap_EMVEnterPIN EMVEnterPIN =
            new PaymentMap_EMVEnterPIN(
                "PaymentMap.EMVEnterPIN",
                20);
        public static final PaymentMap_EMVTransactionDecision EMVTransactionDecision =
            new PaymentMap_EMVTransactionDecision(
                "PaymentMap.EMVTransactionDecision",
                21);
        public static final PaymentMap_EMVPrepareTransactionRequest EMVPrepareTransactionRequest =
            new PaymentMap_EMVPrepareTransactionRequest(
                "PaymentMap.EMVPrepareTransactionRequest",
                22);
        public static final PaymentMap_EMVPrepareAuthorizationRequest EMVPrepareAuthorizationRequest =
            new PaymentMap_EMVPrepareAuthorizationRequest(
                "PaymentMap.EMVPrepareAuthorizationRequest",
                23);
        public static final PaymentMap_AuthorizationRequest AuthorizationRequest =
            new PaymentMap_AuthorizationRequest(
                "PaymentMap.AuthorizationRequest",
                24);
        /**
         * Ids 25 to 31 cover what follows an online approval: reversals, cancellation and the
         * confirmation and signature prompts.
         */
        public static final PaymentMap_ApprovedOnline ApprovedOnline =
            new PaymentMap_ApprovedOnline(
                "PaymentMap.ApprovedOnline",
                25);
        public static final PaymentMap_ReversalRequestOnOfflineDecline ReversalRequestOnOfflineDecline =
            new PaymentMap_ReversalRequestOnOfflineDecline(
                "PaymentMap.ReversalRequestOnOfflineDecline",
                26);
        public static final PaymentMap_ReversalRequestOnError ReversalRequestOnError =
            new PaymentMap_ReversalRequestOnError(
                "PaymentMap.ReversalRequestOnError",
                27);
        public static final PaymentMap_CancelOnline CancelOnline =
            new PaymentMap_CancelOnline(
                "PaymentMap.CancelOnline",
                28);
        public static final PaymentMap_AskConfirmation AskConfirmation =
            new PaymentMap_AskConfirmation(
                "PaymentMap.AskConfirmation",
                29);
        public static final PaymentMap_InputSignature InputSignature =
            new PaymentMap_InputSignature(
                "PaymentMap.InputSignature",
                30);
        public static final PaymentMap_AskSignatureConfirmation AskSignatureConfirmation =
            new PaymentMap_AskSignatureConfirmation(
                "PaymentMap.AskSignatureConfirmation",
                31);
        /**
         * Ids 32 to 41 are the decline, confirmation and end states. Every state here whose Entry
         * calls terminalState handles nothing but Reactivated and the six events ignored by
         * PaymentMap_Default.
         */
        public static final PaymentMap_DeclinedOffline DeclinedOffline =
            new PaymentMap_DeclinedOffline(
                "PaymentMap.DeclinedOffline",
                32);
        public static final PaymentMap_DeclinedOnline DeclinedOnline =
            new PaymentMap_DeclinedOnline(
                "PaymentMap.DeclinedOnline",
                33);
        public static final PaymentMap_DeclinedOnlineFinished DeclinedOnlineFinished =
            new PaymentMap_DeclinedOnlineFinished(
                "PaymentMap.DeclinedOnlineFinished",
                34);
        public static final PaymentMap_ConfirmationRequest ConfirmationRequest =
            new PaymentMap_ConfirmationRequest(
                "PaymentMap.ConfirmationRequest",
                35);
        public static final PaymentMap_Confirmed Confirmed =
            new PaymentMap_Confirmed(
                "PaymentMap.Confirmed",
                36);
        public static final PaymentMap_InDoubtQuestion InDoubtQuestion =
            new PaymentMap_InDoubtQuestion(
                "PaymentMap.InDoubtQuestion",
                37);
        public static final PaymentMap_InDoubt InDoubt =
            new PaymentMap_InDoubt(
                "PaymentMap.InDoubt",
                38);
        public static final PaymentMap_ConfirmationError ConfirmationError =
            new PaymentMap_ConfirmationError(
                "PaymentMap.ConfirmationError",
                39);
        public static final PaymentMap_Cancelled Cancelled =
            new PaymentMap_Cancelled(
                "PaymentMap.Cancelled",
                40);
        public static final PaymentMap_Aborted Aborted =
            new PaymentMap_Aborted(
                "PaymentMap.Aborted",
                41);
        private static final PaymentMap_Default Default =
            new PaymentMap_Default(
                "PaymentMap.Default",
                -1);
    }

    /**
     * Initial state: it starts reader setup, then branches on the payment's transaction mode. It
     * handles no Cancel or Timeout.
     */
    public static final class PaymentMap_EMVInit
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVInit(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // The outcome of emvInit comes back as EMVInitialized or EMVError.
            payment.showEMVInit();
            payment.emvInit();

            return;
        }

        //-------------------------------------------------------------------
        public void EMVError(PaymentContext context)
        {
            // This is the plain transition used throughout: Exit the old state, set the target,
            // then Entry. Aborted's Entry shows the EMV error and calls terminalState.
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void EMVInitialized(PaymentContext context)
        {
            // CARD_PRESENT starts card reading and MANUAL_ENTRY starts keyed entry. Any other mode
            // goes to super, which reaches Default and throws, and the context stays in EMVInit.
            if (context.getOwner().getTransactionMode() ==
                TransactionMode.CARD_PRESENT)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVInsertCard);
                context.getState().Entry(context);
            }
            else if ((context.getOwner().getTransactionMode() ==
                      TransactionMode.MANUAL_ENTRY))
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.ManualEntry);
                context.getState().Entry(context);
            }
            else
            {
                super.EMVInitialized(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            // Reactivated is an internal transition. The current state is saved and cleared while
            // the screen is redrawn, then restored in finally even if drawing throws. Neither Exit
            // nor Entry runs, so emvInit is not called again.
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVInit();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * First state of keyed entry. It shows the manual entry screen and waits for
     * ManualEntryFinished, EMVError or Cancel.
     */
    public static final class PaymentMap_ManualEntry
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ManualEntry(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showManualEntry();
            // emvManualEntry is what starts keyed input; its completion arrives as
            // ManualEntryFinished.
            payment.emvManualEntry();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void ManualEntryFinished(PaymentContext context)
        {
            // The ManualEntry screen is not replaced on this step. RequestManualCardData's Entry
            // shows nothing, and its Reactivated redraws the same screen.
            context.getState().Exit(context);
            context.setState(PaymentMap.RequestManualCardData);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showManualEntry();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Requests the keyed card data through the owner and waits for ManualCardDataReceived.
     */
    public static final class PaymentMap_RequestManualCardData
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_RequestManualCardData(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // Only the request is made here; the screen from ManualEntry stays visible.
            payment.emvRequestManualCardData();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void ManualCardDataReceived(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.RequestManualInfo);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                // Redraws the ManualEntry screen, which is still the one in use while card data is
                // requested. The request itself is not repeated.
                payment.showManualEntry();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Collects extra keyed information before DCC. It has no EMVError override, so EMVError is
     * ignored here, and it has no Timeout handler.
     */
    public static final class PaymentMap_RequestManualInfo
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_RequestManualInfo(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showRequestManualInfo();

            // The request is made after the screen is up. Reactivated repeats both calls, so a
            // reactivated payment is asked for the information again.
            payment.manualInfoRequested();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void ManualInfoReceived(PaymentContext context)
        {
            context.getState().Exit(context);
            // Keyed payments go to DCCDecisionMoto. That branch reaches EMVTransactionDecision
            // without EMVValidateCard or EMVProcessCVM.
            context.setState(PaymentMap.DCCDecisionMoto);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showRequestManualInfo();

                payment.manualInfoRequested();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Waits for a card to be inserted or swiped. It counts failed insertions against the payment's
     * retry counter and falls back to the EMV reader prompt for the wrong kind of swipe.
     */
    public static final class PaymentMap_EMVInsertCard
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVInsertCard(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVInsertCard();
            // The prompt is shown before emvInsertCard starts watching for a card. The result
            // arrives as EMVCardInserted, EMVMagstripeDragged, EMVError, Timeout or Cancel.
            payment.emvInsertCard();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVCardInserted(PaymentContext context,
                                    CardEntryMode entryMode)
        {
            Payment payment = context.getOwner();

            // A valid card goes straight to validation. An unusable one uses up a retry and asks
            // for removal. For example, with cardRetriesRemaining() at 2, a bad insertion calls
            // decrementCardRetriesRemaining and moves to EMVRemoveCard.
            if (entryMode.isValidCard())
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVValidateCard);
                context.getState().Entry(context);
            }
            else if (payment.cardRetriesRemaining() > 0)
            {
                // Exit runs before the state is cleared. The decrement runs with no current state,
                // and the finally block enters EMVRemoveCard even if the decrement throws, after
                // which the exception still leaves the event method.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.decrementCardRetriesRemaining();
                }
                finally
                {
                    context.setState(PaymentMap.EMVRemoveCard);
                    context.getState().Entry(context);
                }
            }
            else
            {
                // With no retries left, the event reaches Default, which throws
                // TransitionUndefinedException, and the context stays in EMVInsertCard.
                super.EMVCardInserted(context, entryMode);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void EMVMagstripeDragged(PaymentContext context,
                                        CardEntryMode entryMode)
        {
            Payment payment = context.getOwner();

            // Only a true MAGSTRIPE read counts as a swipe here; FALLBACK is accepted only once
            // EMVMagstripeFallback is active.
            if (entryMode == CardEntryMode.MAGSTRIPE)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVValidateCard);
                context.getState().Entry(context);
            }
            else
            {
                // Must insert card
                PaymentState endState = context.getState();

                // Internal transition: the state is restored as it was, with no Exit or Entry. The
                // insert-card step is re-armed and the use-EMV-reader prompt replaces the
                // insert-card screen.
                context.clearState();
                try
                {
                    payment.emvInsertCard();
                    payment.showUseEMVReader();
                }
                finally
                {
                    context.setState(endState);
                }
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVInsertCard();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            // An insertion timeout cancels the payment locally through the Cancel state, whose
            // Entry calls emvCancel.
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Waits for the reader to report that cancellation finished. Only Cancelled, EMVError and a
     * dropped CardValidationFinished are handled; Reactivated and Timeout throw here.
     */
    public static final class PaymentMap_Cancel
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_Cancel(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // emvCancel asks the reader to stop. Its completion arrives as Cancelled, or as
            // EMVError, which ends in Aborted.
            payment.emvCancel();

            return;
        }

        // A validation result that arrives after a cancel during validation is dropped.
        public void CardValidationFinished(PaymentContext context,
                                           ValidationResult validationResult) {}

        //-------------------------------------------------------------------
        public void Cancelled(PaymentContext context)
        {
            // Cancelled's Entry shows the cancellation screen and calls terminalState.
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancelled);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Prompts for card removal, then decides between another insertion and magstripe fallback by
     * the retry counter.
     */
    public static final class PaymentMap_EMVRemoveCard
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVRemoveCard(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showRemoveCard();
            // The removal step's completion arrives as EMVCardRemoved. Reactivated redraws only
            // the prompt.
            payment.emvRemoveCard();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVCardRemoved(PaymentContext context,
                                   CardEntryMode entryMode)
        {
            Payment payment = context.getOwner();

            // Zero or fewer retries switches to magstripe fallback, with the counter reset for the
            // swipe attempts. More than zero goes back to EMVInsertCard. So a counter at 1 lets
            // the card be inserted once more, and a counter at 0 moves to fallback.
            if (payment.cardRetriesRemaining() <= 0)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // The reset runs with no current state, before EMVMagstripeFallback's Entry.
                    // The fallback state therefore reads the reset counter when it counts swipe
                    // retries.
                    payment.resetCardRetriesRemaining();
                }
                finally
                {
                    context.setState(PaymentMap.EMVMagstripeFallback);
                    context.getState().Entry(context);
                }
            }
            else if (payment.cardRetriesRemaining() > 0)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVInsertCard);
                context.getState().Entry(context);
            }
            else
            {
                super.EMVCardRemoved(context, entryMode);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showRemoveCard();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Asks for a magstripe swipe after chip reading failed. It accepts MAGSTRIPE or FALLBACK reads
     * and counts other reads against the retry counter.
     */
    public static final class PaymentMap_EMVMagstripeFallback
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVMagstripeFallback(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showDragMagstripe();
            // The swipe prompt is shown and emvDragMagstripe waits for the swipe, which comes back
            // as EMVMagstripeDragged.
            payment.emvDragMagstripe();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVMagstripeDragged(PaymentContext context,
                                        CardEntryMode entryMode)
        {
            Payment payment = context.getOwner();

            // Unlike EMVInsertCard, this state also accepts FALLBACK, and either mode goes on to
            // EMVValidateCard.
            if ((entryMode == CardEntryMode.MAGSTRIPE) ||
                (entryMode == CardEntryMode.FALLBACK))
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVValidateCard);
                context.getState().Entry(context);
            }
            else if (payment.cardRetriesRemaining() > 0)
            {
                // Internal transition with no Exit or Entry. A retry is used up and
                // emvDragMagstripe is called again, but the prompt is not redrawn. If
                // cardRetriesRemaining() is 1, a wrong read decrements it and waits for another
                // swipe.
                PaymentState endState = context.getState();

                context.clearState();
                try
                {
                    payment.decrementCardRetriesRemaining();
                    payment.emvDragMagstripe();
                }
                finally
                {
                    context.setState(endState);
                }
            }
            else if (payment.cardRetriesRemaining() <= 0)
            {
                // Once the counter reads zero or less, a wrong read ends the payment in
                // EMVCardReadError instead of waiting again.
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVCardReadError);
                context.getState().Entry(context);
            }
            else
            {
                super.EMVMagstripeDragged(context, entryMode);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showDragMagstripe();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * End state for unreadable cards: it shows the read error and calls terminalState. Any later
     * event except Reactivated or the ignored ones throws.
     */
    public static final class PaymentMap_EMVCardReadError
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVCardReadError(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showCardReadError();
            // terminalState runs after the screen is shown, so the final screen is already up when
            // the owner is told the payment ended.
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showCardReadError();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Validates the card that was read. It waits for CardValidationFinished and maps each result
     * to retry, fallback, decline, error or the DCC step.
     */
    public static final class PaymentMap_EMVValidateCard
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVValidateCard(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // emvValidateCard's result arrives as CardValidationFinished. A phone or other
            // consumer device presented meanwhile arrives as EMVConsumerDevicePresented.
            payment.emvValidateCard();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void CardValidationFinished(PaymentContext context,
                                           ValidationResult validationResult)
        {
            Payment payment = context.getOwner();

            // The retry counter is checked before the validation result. A counter below zero ends
            // in CardValidationError with CARD_READ_ERROR, whatever the card returned.
            if (payment.cardRetriesRemaining() < 0)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.CARD_READ_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.CardValidationError);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.BLOCKED)
            {
                // BLOCKED and CARD_NOT_SUPPORTED both decline offline. Each stores its own reason
                // first, so DeclinedOffline can report it.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.CARD_BLOCKED);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOffline);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.ICC_UNUSABLE)
            {
                // Use magstripe fallback
                context.getState().Exit(context);
                // Fallback does not touch the retry counter; EMVMagstripeFallback counts its swipe
                // attempts against the current value.
                context.setState(PaymentMap.EMVMagstripeFallback);
                context.getState().Entry(context);
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.CONTACTLESS_CANNOT_BE_USED)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // The message stays for 2000 ms before the insert prompt returns. The sleep
                    // runs inside the synchronized event, so events from other threads wait for
                    // it.
                    payment.showContactlessCardCannotBeUsed();
                    payment.sleepForMillis(2000);
                }
                finally
                {
                    context.setState(PaymentMap.EMVInsertCard);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.MAGSTRIPE_CANNOT_BE_USED)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // A swipe that cannot be used shows the EMV reader hint for 2000 ms, then
                    // EMVInsertCard's Entry prompts for insertion again.
                    payment.showUseEMVReader();
                    payment.sleepForMillis(2000);
                }
                finally
                {
                    context.setState(PaymentMap.EMVInsertCard);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.CARD_NOT_SUPPORTED)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.CARD_NOT_SUPPORTED);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOffline);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.INVALID)
            {
                // Try again
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // INVALID uses up a retry unconditionally, unlike EMVInsertCard, which checks
                    // first. A counter at 0 can therefore become negative here, and the next
                    // validation then fails through the first branch.
                    payment.decrementCardRetriesRemaining();
                }
                finally
                {
                    context.setState(PaymentMap.EMVRemoveCard);
                    context.getState().Entry(context);
                }
            }
            else if (validationResult.getCardValidationResult() ==
                     CardValidationResult.VALID)
            {
                // Only a VALID result continues the payment, through DCCDecision.
                context.getState().Exit(context);
                context.setState(PaymentMap.DCCDecision);
                context.getState().Entry(context);
            }
            else
            {
                // Any other result, including one added to CardValidationResult later, ends in
                // CardValidationError without setting a decline reason.
                context.getState().Exit(context);
                context.setState(PaymentMap.CardValidationError);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVConsumerDevicePresented(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // A consumer device presented during validation is treated as a retry without a
            // counter change: a 500 ms message, then back to EMVInsertCard.
            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.showConsumerDevicePresented();
                payment.sleepForMillis(500);
            }
            finally
            {
                context.setState(PaymentMap.EMVInsertCard);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state for validation failures: it shows the validation error and calls terminalState.
     */
    public static final class PaymentMap_CardValidationError
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_CardValidationError(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showCardValidationError();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showCardValidationError();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Card-present DCC entry point: makeDccDecision decides locally whether a currency offer is
     * worth asking for.
     */
    public static final class PaymentMap_DCCDecision
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCDecision(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.makeDccDecision();

            return;
        }

        //-------------------------------------------------------------------
        public void DccDecisionMade(PaymentContext context,
                                    DCCStatus dccStatus)
        {
            Payment payment = context.getOwner();

            // DCC_ELIGIBLE only moves on to the offer request and stores no status yet. The offer
            // response later decides what is stored.
            if (dccStatus == DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.DCCOfferRequest);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // Any non-eligible status is stored as the payment's final DCC status, and
                    // verification continues in EMVProcessCVM.
                    payment.setDccStatus(dccStatus);
                }
                finally
                {
                    context.setState(PaymentMap.EMVProcessCVM);
                    context.getState().Entry(context);
                }
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Asks the host for a DCC offer on the card-present path. Failures never stop the payment;
     * they only record DCC_ERROR and continue with cardholder verification.
     */
    public static final class PaymentMap_DCCOfferRequest
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCOfferRequest(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            // The host reply comes back as DccResponseReceived or HostCommunicationError. This
            // state has no Timeout handler.
            payment.sendDccOfferRequest();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void DccResponseReceived(PaymentContext context,
                                        POSDCCOfferResponse response)
        {
            Payment payment = context.getOwner();

            // The response code is checked first, so a failed response counts as DCC_ERROR even if
            // it also reports DCC_ELIGIBLE.
            if (response.getResponseCode() != POSResponseCode.SUCCESS)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDccStatus(DCCStatus.DCC_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.EMVProcessCVM);
                    context.getState().Entry(context);
                }
            }
            else if (response.getDccStatus() != DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // A successful reply that is not eligible stores the host's status as it is
                    // and skips the question.
                    payment.setDccStatus(response.getDccStatus());
                }
                finally
                {
                    context.setState(PaymentMap.EMVProcessCVM);
                    context.getState().Entry(context);
                }
            }
            else if (response.getDccStatus() == DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // The two-argument setter also stores the DCC info. UseDCC later reads the
                    // card amount and currency from it through getDccInfo.
                    payment.setDccStatus(response.getDccStatus(),
                                         response.getDccInfo());
                }
                finally
                {
                    context.setState(PaymentMap.DCCAskUserDecision);
                    context.getState().Entry(context);
                }
            }
            else
            {
                super.DccResponseReceived(context, response);
            }

            return;
        }

        public void HostCommunicationError(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // A communication error is treated like a failed response: DCC_ERROR is stored and
                // verification goes on in the original currency.
                payment.setDccStatus(DCCStatus.DCC_ERROR);
            }
            finally
            {
                context.setState(PaymentMap.EMVProcessCVM);
                context.getState().Entry(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Shows the DCC offer and waits for the cardholder to accept or reject it.
     */
    public static final class PaymentMap_DCCAskUserDecision
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCAskUserDecision(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showDccQuestion();
            // The screen is shown and emvDccQuestion asks through the reader. The answer arrives
            // as DccAccepted or DccRejected.
            payment.emvDccQuestion();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void DccAccepted(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // Acceptance stores DCC_ACCEPTED before UseDCC's Entry changes the amount, so the
                // status is already set when the new amount is applied.
                payment.setDccStatus(DCCStatus.DCC_ACCEPTED);
            }
            finally
            {
                context.setState(PaymentMap.UseDCC);
                context.getState().Entry(context);
            }

            return;
        }

        public void DccRejected(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // Rejection stores DCC_REJECTED and continues straight to verification without
                // changing the amount.
                payment.setDccStatus(DCCStatus.DCC_REJECTED);
            }
            finally
            {
                context.setState(PaymentMap.EMVProcessCVM);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showDccQuestion();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Applies the accepted DCC amount to the card transaction before verification. It has no
     * Cancel or Timeout handler.
     */
    public static final class PaymentMap_UseDCC
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_UseDCC(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // The amount and currency come from the DCC info stored when the offer was found
            // eligible. The only way into this state is acceptance in DCCAskUserDecision, which
            // follows that store.
            payment.emvChangeAmount(payment.getDccInfo().getCardAmount(),
                                    payment.getDccInfo().getCardCurrency());

            return;
        }

        //-------------------------------------------------------------------
        public void EMVAmountChanged(PaymentContext context)
        {
            // Verification starts only after the reader confirms the change with EMVAmountChanged.
            context.getState().Exit(context);
            context.setState(PaymentMap.EMVProcessCVM);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Keyed-path counterpart of DCCDecision. It has the same decision, but non-eligible statuses
     * lead to EMVTransactionDecision instead of verification.
     */
    public static final class PaymentMap_DCCDecisionMoto
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCDecisionMoto(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.makeDccDecision();

            return;
        }

        //-------------------------------------------------------------------
        public void DccDecisionMade(PaymentContext context,
                                    DCCStatus dccStatus)
        {
            Payment payment = context.getOwner();

            if (dccStatus == DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.DCCOfferRequestMoto);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDccStatus(dccStatus);
                }
                finally
                {
                    // Keyed payments skip cardholder verification, so the stored status leads
                    // straight to the transaction decision.
                    context.setState(PaymentMap.EMVTransactionDecision);
                    context.getState().Entry(context);
                }
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Keyed-path counterpart of DCCOfferRequest. It uses the same response checks, and every
     * non-eligible outcome goes to EMVTransactionDecision.
     */
    public static final class PaymentMap_DCCOfferRequestMoto
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCOfferRequestMoto(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            payment.sendDccOfferRequest();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void DccResponseReceived(PaymentContext context,
                                        POSDCCOfferResponse response)
        {
            Payment payment = context.getOwner();

            if (response.getResponseCode() != POSResponseCode.SUCCESS)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDccStatus(DCCStatus.DCC_ERROR);
                }
                finally
                {
                    // As on the card path, a failed response code wins over any status in the body
                    // and stores DCC_ERROR.
                    context.setState(PaymentMap.EMVTransactionDecision);
                    context.getState().Entry(context);
                }
            }
            else if (response.getDccStatus() != DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDccStatus(response.getDccStatus());
                }
                finally
                {
                    context.setState(PaymentMap.EMVTransactionDecision);
                    context.getState().Entry(context);
                }
            }
            else if (response.getDccStatus() == DCCStatus.DCC_ELIGIBLE)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDccStatus(response.getDccStatus(),
                                         response.getDccInfo());
                }
                finally
                {
                    // An eligible offer stores status and info, then asks the cardholder on the
                    // keyed path.
                    context.setState(PaymentMap.DCCAskUserDecisionMoto);
                    context.getState().Entry(context);
                }
            }
            else
            {
                super.DccResponseReceived(context, response);
            }

            return;
        }

        public void HostCommunicationError(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.setDccStatus(DCCStatus.DCC_ERROR);
            }
            finally
            {
                // A communication error stores DCC_ERROR and continues to the transaction decision
                // in the original currency.
                context.setState(PaymentMap.EMVTransactionDecision);
                context.getState().Entry(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Keyed-path counterpart of DCCAskUserDecision. Acceptance leads to UseDCCMoto and rejection
     * to EMVTransactionDecision.
     */
    public static final class PaymentMap_DCCAskUserDecisionMoto
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DCCAskUserDecisionMoto(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showDccQuestion();
            payment.emvDccQuestion();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void DccAccepted(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.setDccStatus(DCCStatus.DCC_ACCEPTED);
            }
            finally
            {
                context.setState(PaymentMap.UseDCCMoto);
                context.getState().Entry(context);
            }

            return;
        }

        public void DccRejected(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.setDccStatus(DCCStatus.DCC_REJECTED);
            }
            finally
            {
                // Rejection skips any amount change and goes straight to the transaction decision.
                context.setState(PaymentMap.EMVTransactionDecision);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showDccQuestion();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Keyed-path counterpart of UseDCC: it changes the amount, then makes the transaction decision
     * without verification.
     */
    public static final class PaymentMap_UseDCCMoto
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_UseDCCMoto(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            payment.emvChangeAmount(payment.getDccInfo().getCardAmount(),
                                    payment.getDccInfo().getCardCurrency());

            return;
        }

        //-------------------------------------------------------------------
        public void EMVAmountChanged(PaymentContext context)
        {
            context.getState().Exit(context);
            // The transaction decision runs on the changed amount only after the reader confirms
            // it.
            context.setState(PaymentMap.EMVTransactionDecision);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Asks for the next cardholder verification method and loops through PIN entry until the card
     * is verified, found unusable or the method is unknown.
     */
    public static final class PaymentMap_EMVProcessCVM
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVProcessCVM(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // getNextCVM's answer arrives as ProcessCVM. After each PIN entry this Entry runs
            // again and asks for the following method.
            payment.getNextCVM();

            return;
        }

        //-------------------------------------------------------------------
        public void Exit(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // Exit runs on every way out of this state: to EMVEnterPIN, to the decision, and on
            // Cancel, Timeout and EMVError. emvLeaveProcessCVM is therefore called once per visit.
            payment.emvLeaveProcessCVM();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void ProcessCVM(PaymentContext context,
                               CardholderVerificationMethod method)
        {
            Payment payment = context.getOwner();

            // PIN leads to PIN entry, which comes back here. VERIFIED ends verification and goes
            // on to the transaction decision.
            if (method == CardholderVerificationMethod.PIN)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVEnterPIN);
                context.getState().Entry(context);
            }
            else if (method == CardholderVerificationMethod.VERIFIED)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.EMVTransactionDecision);
                context.getState().Entry(context);
            }
            else if (method == CardholderVerificationMethod.INVALID)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // An INVALID method declines offline with CARD_UNUSABLE, stored before
                    // DeclinedOffline's Entry shows the decline.
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.CARD_UNUSABLE);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOffline);
                    context.getState().Entry(context);
                }
            }
            else
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // Any other method, null included, aborts with UNSPECIFIED_ERROR rather than
                    // throwing.
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.UNSPECIFIED_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.Aborted);
                    context.getState().Entry(context);
                }
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Runs one PIN entry. A correct PIN returns to verification; an incorrect PIN restarts entry
     * after a message.
     */
    public static final class PaymentMap_EMVEnterPIN
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVEnterPIN(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVEnterPIN();
            // emvStartEnterPIN begins entry; its end is paired with emvEndEnterPIN in Exit, which
            // runs on every way out.
            payment.emvStartEnterPIN();

            return;
        }

        //-------------------------------------------------------------------
        public void Exit(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // Runs on every way out, including the self-transition for an incorrect PIN, so each
            // emvStartEnterPIN is matched by one emvEndEnterPIN.
            payment.emvEndEnterPIN();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void EMVPINEntered(PaymentContext context)
        {
            context.getState().Exit(context);
            // Re-entering EMVProcessCVM calls getNextCVM again, so a card may ask for more than
            // one method in turn.
            context.setState(PaymentMap.EMVProcessCVM);
            context.getState().Entry(context);

            return;
        }

        public void EMVPINIncorectEntered(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // An external self-transition: Exit ends the current entry, and the message shows for
            // 2000 ms while events from other threads wait on the lock. Entry then starts a fresh
            // PIN entry. No retry limit is kept here.
            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.showPinIncorectEntered();
                payment.sleepForMillis(2000);
            }
            finally
            {
                context.setState(PaymentMap.EMVEnterPIN);
                context.getState().Entry(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVEnterPIN();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Asks the reader for its transaction decision and picks the offline confirmation path, the
     * online authorisation path or an offline decline.
     */
    public static final class PaymentMap_EMVTransactionDecision
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVTransactionDecision(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // The reader's answer arrives as EMVTransactionDecisionMade.
            payment.emvMakeTransactionDecision();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        public void EMVTransactionDecisionMade(PaymentContext context,
                                               TransactionDecision decision)
        {
            Payment payment = context.getOwner();

            // APPROVED chooses the offline strategy before preparing the request. The chosen
            // strategy is set before EMVPrepareTransactionRequest's Entry fetches the
            // authorisation data.
            if (decision == TransactionDecision.APPROVED)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.chooseOfflineTransactionAuthorizationStrategy();
                }
                finally
                {
                    context.setState(PaymentMap.EMVPrepareTransactionRequest);
                    context.getState().Entry(context);
                }
            }
            else if (decision == TransactionDecision.ONLINE)
            {
                // ONLINE chooses the online strategy, and the prepared data then goes to the host
                // as an authorisation request.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.chooseOnlineTransactionAuthorizationStrategy();
                }
                finally
                {
                    context.setState(PaymentMap.EMVPrepareAuthorizationRequest);
                    context.getState().Entry(context);
                }
            }
            else if (decision == TransactionDecision.DECLINED)
            {
                // DECLINED also chooses the offline strategy and stores DECLINED_OFFLINE before
                // DeclinedOffline's Entry shows the decline.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.chooseOfflineTransactionAuthorizationStrategy();
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.DECLINED_OFFLINE);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOffline);
                    context.getState().Entry(context);
                }
            }
            else
            {
                // Any other decision reaches Default and throws, and the context stays in this
                // state.
                super.EMVTransactionDecisionMade(context, decision);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Fetches the reader's data for an online authorisation, then passes it to the Payment before
     * the host request is sent.
     */
    public static final class PaymentMap_EMVPrepareAuthorizationRequest
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVPrepareAuthorizationRequest(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // The data arrives as EMVAuthorizationDataReceived.
            payment.emvGetAuthorizationData();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVAuthorizationDataReceived(PaymentContext context,
                                                 EMVAuthorizationData authzAdditionalData)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // prepareAuthorizationData runs with no current state. The finally block enters
                // AuthorizationRequest even if preparation throws, and that state's Entry sends
                // the request.
                payment.prepareAuthorizationData(authzAdditionalData);
            }
            finally
            {
                context.setState(PaymentMap.AuthorizationRequest);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Same data fetch as EMVPrepareAuthorizationRequest, but used after an offline approval, so it
     * leads to ConfirmationRequest instead of authorisation.
     */
    public static final class PaymentMap_EMVPrepareTransactionRequest
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_EMVPrepareTransactionRequest(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.emvGetAuthorizationData();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }

        public void EMVAuthorizationDataReceived(PaymentContext context,
                                                 EMVAuthorizationData authzAdditionalData)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.prepareAuthorizationData(authzAdditionalData);
            }
            finally
            {
                // An offline-approved payment goes straight to confirmation with the host; there
                // is no separate authorisation request.
                context.setState(PaymentMap.ConfirmationRequest);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Cancel);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Sends the online authorisation and maps the host's answer to approval or online decline.
     * Cancel here starts a reversal rather than a local cancel.
     */
    public static final class PaymentMap_AuthorizationRequest
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_AuthorizationRequest(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            // The reply comes back as AuthorizationResponseReceived, HostCommunicationError or
            // Timeout.
            payment.sendAuthorizationRequest();

            return;
        }

        //-------------------------------------------------------------------
        public void AuthorizationResponseReceived(PaymentContext context,
                                                  POSAuthorizationResponse response)
        {
            Payment payment = context.getOwner();

            // A failed response code is stored and declines with
            // HOST_AUTHORIZATION_RESPONSE_ERROR. The code is checked before isApproval, so such a
            // response is never treated as approved.
            if (response.getResponseCode() != POSResponseCode.SUCCESS)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setAuthorizationResponse(response);
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.HOST_AUTHORIZATION_RESPONSE_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOnline);
                    context.getState().Entry(context);
                }
            }
            else if (response.isApproval())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // A successful approval is stored before ApprovedOnline's Entry asks the
                    // reader to approve.
                    payment.setAuthorizationResponse(response);
                }
                finally
                {
                    context.setState(PaymentMap.ApprovedOnline);
                    context.getState().Entry(context);
                }
            }
            else if (!response.isApproval())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // A successful but not approved response is stored without setting a decline
                    // reason here. DeclinedOnline then runs with whatever reason was set earlier,
                    // if any.
                    payment.setAuthorizationResponse(response);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOnline);
                    context.getState().Entry(context);
                }
            }
            else
            {
                super.AuthorizationResponseReceived(context, response);
            }

            return;
        }

        public void Cancel(PaymentContext context)
        {
            // Cancel during authorisation sends a cancellation to the host through
            // ReversalRequestOnError, which ends in Aborted however the host answers.
            context.getState().Exit(context);
            context.setState(PaymentMap.ReversalRequestOnError);
            context.getState().Entry(context);

            return;
        }

        public void HostCommunicationError(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // A communication error declines online with HOST_COMMUNICATION_ERROR.
                // DeclinedOnline still asks the reader to decline.
                payment.setDeclineAbortReason(
                    DeclineAbortReason.HOST_COMMUNICATION_ERROR);
            }
            finally
            {
                context.setState(PaymentMap.DeclinedOnline);
                context.getState().Entry(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            // A host timeout declines online in the same way, but with the
            // HOST_COMMUNICATION_TIMEOUT reason.
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.setDeclineAbortReason(
                    DeclineAbortReason.HOST_COMMUNICATION_TIMEOUT);
            }
            finally
            {
                context.setState(PaymentMap.DeclinedOnline);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Sends the confirmation and maps the host's answer to Confirmed, DeclinedOnlineFinished,
     * ConfirmationError or the in-doubt question. It has no Cancel or Timeout handler, so those
     * events throw here.
     */
    public static final class PaymentMap_ConfirmationRequest
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ConfirmationRequest(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            // Re-entered from InDoubtQuestion on Confirm, so this Entry may send the confirmation
            // request more than once for one payment.
            payment.sendConfirmationRequest();

            return;
        }

        //-------------------------------------------------------------------
        public void ConfirmationResponseReceived(PaymentContext context,
                                                 POSConfirmationResponse response)
        {
            Payment payment = context.getOwner();

            // A successful response confirms the payment. Any other confirmation response is
            // stored and ends in ConfirmationError with HOST_CONFIRMATION_RESPONSE_ERROR.
            if (response.isSuccessful())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setConfirmationResponse(response);
                }
                finally
                {
                    context.setState(PaymentMap.Confirmed);
                    context.getState().Entry(context);
                }
            }
            else if (!response.isSuccessful())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setConfirmationResponse(response);
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.HOST_CONFIRMATION_RESPONSE_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.ConfirmationError);
                    context.getState().Entry(context);
                }
            }
            else
            {
                super.ConfirmationResponseReceived(context, response);
            }

            return;
        }

        public void HostCommunicationError(PaymentContext context)
        {
            context.getState().Exit(context);
            // After a communication error the outcome at the host is unknown, so the cardholder or
            // operator is asked whether to try again.
            context.setState(PaymentMap.InDoubtQuestion);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        public void TransactionResponseReceived(PaymentContext context,
                                                POSTransactionResponse response)
        {
            Payment payment = context.getOwner();

            // Checked in order: successful gives Confirmed, then declined gives
            // DeclinedOnlineFinished with DECLINED_ONLINE, and anything else gives
            // ConfirmationError. The response is stored in every case.
            if (response.isSuccessful())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setTransactionResponse(response);
                }
                finally
                {
                    context.setState(PaymentMap.Confirmed);
                    context.getState().Entry(context);
                }
            }
            else if (response.isDeclined())
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setTransactionResponse(response);
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.DECLINED_ONLINE);
                }
                finally
                {
                    context.setState(PaymentMap.DeclinedOnlineFinished);
                    context.getState().Entry(context);
                }
            }
            else
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setTransactionResponse(response);
                    payment.setDeclineAbortReason(DeclineAbortReason.HOST_CONFIRMATION_RESPONSE_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.ConfirmationError);
                    context.getState().Entry(context);
                }
            }

            return;
        }
    }

    /**
     * Asks whether to retry a confirmation whose host outcome is unknown. Confirm retries and
     * Cancel gives up as InDoubt.
     */
    public static final class PaymentMap_InDoubtQuestion
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_InDoubtQuestion(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showInDoubtQuestion();

            // The true argument marks this request as the in-doubt variant; AskConfirmation passes
            // false. Reactivated repeats the request.
            payment.confirmationRequested(true);

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            // Giving up does not contact the host; the payment ends in the InDoubt end state.
            context.setState(PaymentMap.InDoubt);
            context.getState().Entry(context);

            return;
        }

        public void Confirm(PaymentContext context)
        {
            context.getState().Exit(context);
            // Retry re-enters ConfirmationRequest, whose Entry sends the confirmation again.
            context.setState(PaymentMap.ConfirmationRequest);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showInDoubtQuestion();

                payment.confirmationRequested(true);
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state for offline declines. The reason was set by whichever state led here: validation,
     * verification, transaction decision or a reversal after a reader decline.
     */
    public static final class PaymentMap_DeclinedOffline
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DeclinedOffline(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showTransactionDeclined();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showTransactionDeclined();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Asks the reader to decline after the host refused or could not be reached, then finishes in
     * DeclinedOnlineFinished.
     */
    public static final class PaymentMap_DeclinedOnline
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DeclinedOnline(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // The reader's answer arrives as EMVDeclined or EMVError, and both end in
            // DeclinedOnlineFinished.
            payment.emvDeclineTransaction();

            return;
        }

        //-------------------------------------------------------------------
        public void EMVDeclined(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.DeclinedOnlineFinished);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            // Unlike most states, a reader error here does not abort. The host has already
            // refused, so the payment still ends as declined.
            context.setState(PaymentMap.DeclinedOnlineFinished);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state after an online decline or a declined confirmation: it shows the decline and calls
     * terminalState.
     */
    public static final class PaymentMap_DeclinedOnlineFinished
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_DeclinedOnlineFinished(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showTransactionDeclined();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showTransactionDeclined();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state for a confirmed payment: it shows the confirmation and calls terminalState.
     */
    public static final class PaymentMap_Confirmed
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_Confirmed(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showTransactionConfirmed();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showTransactionConfirmed();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state when the host rejected or failed the confirmation. The stored reason is
     * HOST_CONFIRMATION_RESPONSE_ERROR.
     */
    public static final class PaymentMap_ConfirmationError
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ConfirmationError(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showConfirmationError();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showConfirmationError();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state when a confirmation's outcome stays unknown after the retry prompt was declined.
     */
    public static final class PaymentMap_InDoubt
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_InDoubt(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showTransactionInDoubt();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showTransactionInDoubt();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state after a local cancel or a successful host cancellation.
     */
    public static final class PaymentMap_Cancelled
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_Cancelled(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showCancelled();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showCancelled();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * End state for reader errors, unknown verification methods and failed reversals or
     * cancellations. The decline reason may be unset, depending on the path taken.
     */
    public static final class PaymentMap_Aborted
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_Aborted(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVError();
            payment.terminalState();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVError();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * After an online approval without signature, asks whether to confirm. Cancel and Timeout
     * cancel the payment at the host.
     */
    public static final class PaymentMap_AskConfirmation
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_AskConfirmation(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showAskConfirmation();

            // The false argument marks a normal request; InDoubtQuestion passes true. Reactivated
            // repeats the request.
            payment.confirmationRequested(false);

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            context.getState().Exit(context);
            // The host already approved, so cancelling goes through CancelOnline, which sends a
            // cancellation instead of stopping locally.
            context.setState(PaymentMap.CancelOnline);
            context.getState().Entry(context);

            return;
        }

        public void Confirm(PaymentContext context)
        {
            context.getState().Exit(context);
            // Confirming sends the confirmation through ConfirmationRequest.
            context.setState(PaymentMap.ConfirmationRequest);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showAskConfirmation();

                payment.confirmationRequested(false);
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.CancelOnline);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Collects a signature after an online approval. It has no Cancel handler, so Cancel throws
     * here, and Timeout cancels at the host.
     */
    public static final class PaymentMap_InputSignature
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_InputSignature(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showInputSignature();
            // signatureRequested asks for the signature after the screen is shown. Its completion
            // arrives as SignatureInputDone, and Reactivated asks again.
            payment.signatureRequested();

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showInputSignature();
                payment.signatureRequested();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void SignatureInputDone(PaymentContext context)
        {
            context.getState().Exit(context);
            // The signature is not judged here; AskSignatureConfirmation records whether it was
            // accepted.
            context.setState(PaymentMap.AskSignatureConfirmation);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.CancelOnline);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Asks whether the captured signature matches the card. The answer is recorded as the
     * cardholder verification result before moving on.
     */
    public static final class PaymentMap_AskSignatureConfirmation
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_AskSignatureConfirmation(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showAskSignatureConfirmation();

            return;
        }

        //-------------------------------------------------------------------
        public void Cancel(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // Rejecting the signature records INCORRECT, then cancels at the host. A timeout
                // takes the same path.
                payment.setCardholderSignatureVerificationResult(CardholderVerificationResult.INCORRECT);
            }
            finally
            {
                context.setState(PaymentMap.CancelOnline);
                context.getState().Entry(context);
            }

            return;
        }

        public void Confirm(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                // Accepting records CORRECT before ConfirmationRequest's Entry sends the
                // confirmation, so the result is set when the request is built.
                payment.setCardholderSignatureVerificationResult(CardholderVerificationResult.CORRECT);
            }
            finally
            {
                context.setState(PaymentMap.ConfirmationRequest);
                context.getState().Entry(context);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showAskSignatureConfirmation();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            Payment payment = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                payment.setCardholderSignatureVerificationResult(CardholderVerificationResult.INCORRECT);
            }
            finally
            {
                context.setState(PaymentMap.CancelOnline);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Sends a cancellation for an already approved payment and waits for the host. Success ends in
     * Cancelled; anything else ends in Aborted.
     */
    public static final class PaymentMap_CancelOnline
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_CancelOnline(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            // The reply arrives as ReversalResponseReceived, HostCommunicationError or Timeout.
            payment.hostSendCancellation();

            return;
        }

        //-------------------------------------------------------------------
        public void HostCommunicationError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void ReversalResponseReceived(PaymentContext context,
                                             POSCancellationResponse response)
        {
            Payment payment = context.getOwner();

            // Only SUCCESS counts as cancelled. Any other code aborts with
            // HOST_CANCELLATION_RESPONSE_ERROR.
            if (response.getResponseCode() == POSResponseCode.SUCCESS)
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.Cancelled);
                context.getState().Entry(context);
            }
            else if (response.getResponseCode() != POSResponseCode.SUCCESS)
            {
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    payment.setDeclineAbortReason(
                        DeclineAbortReason.HOST_CANCELLATION_RESPONSE_ERROR);
                }
                finally
                {
                    context.setState(PaymentMap.Aborted);
                    context.getState().Entry(context);
                }
            }
            else
            {
                super.ReversalResponseReceived(context, response);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Sends a cancellation after a cancel during authorisation or a reader error after approval.
     * Every outcome ends in Aborted.
     */
    public static final class PaymentMap_ReversalRequestOnError
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ReversalRequestOnError(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showHostCommunication();
            payment.hostSendCancellation();

            return;
        }

        //-------------------------------------------------------------------
        public void HostCommunicationError(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void ReversalResponseReceived(PaymentContext context,
                                             POSCancellationResponse response)
        {
            // The response is not inspected, so success and failure both end in Aborted.
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.Aborted);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Sends a cancellation when the reader declined a host-approved payment. Every outcome ends in
     * DeclinedOffline.
     */
    public static final class PaymentMap_ReversalRequestOnOfflineDecline
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ReversalRequestOnOfflineDecline(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // The reason is set on entry, before any host reply, so DeclinedOffline reports
            // DECLINED_OFFLINE whether the cancellation succeeds, fails or times out.
            payment.setDeclineAbortReason(DeclineAbortReason.DECLINED_OFFLINE);
            payment.showHostCommunication();
            payment.hostSendCancellation();

            return;
        }

        //-------------------------------------------------------------------
        public void HostCommunicationError(PaymentContext context)
        {
            context.getState().Exit(context);
            // Communication errors, timeouts and any reversal response all lead to the same
            // offline decline.
            context.setState(PaymentMap.DeclinedOffline);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showHostCommunication();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }

        //-------------------------------------------------------------------
        public void ReversalResponseReceived(PaymentContext context,
                                             POSCancellationResponse response)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.DeclinedOffline);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Timeout(PaymentContext context)
        {
            context.getState().Exit(context);
            context.setState(PaymentMap.DeclinedOffline);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Passes the host's approval to the reader. The reader can still decline or fail, and either
     * leads to a host cancellation.
     */
    public static final class PaymentMap_ApprovedOnline
        extends PaymentMap_Default
    {
        //-------------------------------------------------------------------
        private PaymentMap_ApprovedOnline(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void Entry(PaymentContext context)
        {
            Payment payment = context.getOwner();

            payment.showEMVProcessing();
            // The reader's answer arrives as EMVApproved, EMVDeclined or EMVError.
            payment.emvApproveTransaction();

            return;
        }

        //-------------------------------------------------------------------
        public void EMVApproved(PaymentContext context)
        {
            Payment payment = context.getOwner();

            // shouldInputSignature decides between collecting a signature and a plain confirmation
            // prompt; both paths end at ConfirmationRequest or CancelOnline.
            if (payment.shouldInputSignature())
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.InputSignature);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.setState(PaymentMap.AskConfirmation);
                context.getState().Entry(context);
            }

            return;
        }

        public void EMVDeclined(PaymentContext context)
        {
            context.getState().Exit(context);
            // A reader decline after host approval triggers a cancellation at the host and then an
            // offline decline.
            context.setState(PaymentMap.ReversalRequestOnOfflineDecline);
            context.getState().Entry(context);

            return;
        }

        public void EMVError(PaymentContext context)
        {
            context.getState().Exit(context);
            // A reader error after host approval also cancels at the host, but ends in Aborted.
            context.setState(PaymentMap.ReversalRequestOnError);
            context.getState().Entry(context);

            return;
        }

        //-------------------------------------------------------------------
        public void Reactivated(PaymentContext context)
        {
            Payment payment = context.getOwner();
            PaymentState endState = context.getState();

            context.clearState();

            try
            {
                payment.showEMVProcessing();
            }
            finally
            {
                context.setState(endState);
            }

            return;
        }
    }

    /**
     * Common base of every state. Its six empty handlers mean that late host responses and reader
     * errors are ignored in states that do not expect them, instead of throwing through Default.
     */
    public static class PaymentMap_Default
        extends PaymentState
    {
        //-------------------------------------------------------------------
        public PaymentMap_Default(String name, int id)
        {
            super(name, id);
        }

        //-------------------------------------------------------------------
        public void AuthorizationResponseReceived(PaymentContext context,
                                                  POSAuthorizationResponse response) {}

        public void ConfirmationResponseReceived(PaymentContext context,
                                                 POSConfirmationResponse response) {}

        public void DccResponseReceived(PaymentContext context,
                                        POSDCCOfferResponse response) {}

        /**
         * Because of this empty body, EMVError in a state without its own override changes
         * nothing. Examples are RequestManualInfo, EMVRemoveCard and the end states.
         */
        public void EMVError(PaymentContext context) {}

        public void ReversalResponseReceived(PaymentContext context,
                                             POSCancellationResponse response) {}

        public void TransactionResponseReceived(PaymentContext context,
                                                POSTransactionResponse response) {}
    }

    //-----------------------------------------------------------------------
}
