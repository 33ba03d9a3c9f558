/*
 * Drives a ContactlessCardReader through a card payment as a state machine built on the statemap
 * FSMContext and State classes. Callers use the synchronized event methods of
 * ContactlessReaderContext, and each one records the event name and forwards the event to the
 * current state object. Each state class overrides the events it handles, some with handlers that
 * do nothing, and any other event falls to ContactlessCardReaderState.Default, which throws
 * TransitionUndefinedException. The state objects are shared singletons in ReaderMap with no
 * fields of their own, so all transaction data lives in the owner, reached through getOwner. A
 * typical path runs Uninitialized, MirivoInit, ReadyForTransaction, MirivoInsertCard, a validation
 * or DCC state, MirivoTransactionDecision and an authorization state, and ends in a finished,
 * declined, cancelled or error state.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Stack;

import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.EMVCancelledError;
import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.DeclineReason;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.TransactionResult;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

import statemap.FSMContext;
import statemap.State;
import statemap.StateUndefinedException;
import statemap.TransitionUndefinedException;

/**
 * Holds the current state for one ContactlessCardReader and turns each public event call into a
 * call on that state. Every event method is synchronized on this context, so events from different
 * threads are handled one at a time. A handler that calls back into the context on the same thread
 * re-enters the monitor instead of waiting. The transition name stored before dispatch is what
 * Default puts into its exception message.
 */
public class ContactlessReaderContext
    extends FSMContext
{
//---------------------------------------------------------------
// Constructor.
//

    public ContactlessReaderContext(ContactlessCardReader owner)
    {
        // A new context starts in Uninitialized, which accepts only EMVInit. Entry is not run by
        // either constructor, so the caller follows with enterStartState, which does nothing for
        // Uninitialized, and then EMVInit to reach MirivoInit.
        super(ReaderMap.Uninitialized);

        // The owner supplies every action the states run. Each handler fetches it through getOwner
        // at the time of the event, so replacing it with setOwner takes effect on the next event.
        _owner = owner;

        return;
    }

    public ContactlessReaderContext(
            ContactlessCardReader owner,
            final ContactlessCardReaderState initState)
    {
        // Lets the caller start at any ContactlessCardReaderState, for example one obtained from
        // valueOf(id). As with the other constructor, that state's Entry runs only when
        // enterStartState is called.
        super(initState);

        _owner = owner;

        return;
    }

//---------------------------------------------------------------
// Member methods.
//

    public synchronized void enterStartState()
    {
        // Runs the Entry action of the state the context currently holds, without Exit and without
        // setting a transition name. For a context built on MirivoInit this is the call that
        // invokes mirivoInit on the owner, and calling it twice repeats that action.
        getState().Entry(this);
        return;
    }

    public synchronized void MirivoError()
    {


        // Every event method follows the same three steps: store the event name, dispatch to the
        // current state, clear the name. Default reads the name through getTransition for its
        // message, so a MirivoError event in ReadyForTransaction throws with "State:
        // ReaderMap.ReadyForTransaction, Transition: MirivoError". The clearing step is not in a
        // finally block, so when the handler throws, the name stays set until the next event
        // overwrites it.
        _transition = "MirivoError";
        // States that accept this event move to MirivoError with no owner action.
        // ReadyForTransaction, ManualEntry, MirivoValidateCard, ProcessCVM, the authorization
        // states and the end states do not override it, so it throws there.
        getState().MirivoError(this);
        _transition = "";

        return;
    }

    public synchronized void MirivoInitialized()
    {


        // Only MirivoInit handles this event and moves to ReadyForTransaction; in every other
        // state it throws.
        _transition = "MirivoInitialized";
        getState().MirivoInitialized(this);
        _transition = "";

        return;
    }

    public synchronized void MirivoTransactionDecisionMade(TransactionDecision transactionDecision)
    {


        _transition = "MirivoTransactionDecisionMade";
        // Only MirivoTransactionDecision handles this event. The decision value picks
        // AuthorizationOnline, DeclinedOffline or AuthorizationOffline, and each of these reports
        // the decision back to the owner in its Entry.
        getState().MirivoTransactionDecisionMade(this, transactionDecision);
        _transition = "";

        return;
    }

    public synchronized void EMVApproveTransaction()
    {


        _transition = "EMVApproveTransaction";
        // Only AuthorizationOnline accepts this event. It moves to ApprovedOnline, whose Entry
        // calls mirivoApproveTransaction.
        getState().EMVApproveTransaction(this);
        _transition = "";

        return;
    }

    public synchronized void EMVChangeAmount(
            Long amount,
            POSCurrency currency)
    {


        _transition = "EMVChangeAmount";
        // Handled only by the four states that ask the user about DCC. Each stores the new amount
        // and currency on the owner without leaving the state, and any other state throws.
        getState().EMVChangeAmount(this, amount, currency);
        _transition = "";

        return;
    }

    public synchronized void EMVDCCQuestion(DCCInfo dccInfo)
    {


        _transition = "EMVDCCQuestion";
        // Handled by the four DCC decision states (chip, magstripe with PIN, magstripe without PIN
        // and the Moto state). Each stores dccInfo on the owner and moves to its matching ask-user
        // state, whose Entry presents the question.
        getState().EMVDCCQuestion(this, dccInfo);
        _transition = "";

        return;
    }

    public synchronized void EMVDeclineTransaction()
    {


        _transition = "EMVDeclineTransaction";
        // Only AuthorizationOnline accepts this event. It moves to DeclinedOnline, whose Entry
        // calls mirivoDeclineTransaction.
        getState().EMVDeclineTransaction(this);
        _transition = "";

        return;
    }

    public synchronized void EMVEnterPIN()
    {


        _transition = "EMVEnterPIN";
        // Accepted in MirivoTransactionDecision and ProcessCVM (emvPinEntered),
        // EMVEnterPINMagstripe (promptPINEntry) and EMVEnterPIN (emvPinEnteredWanted). None of
        // these leaves its state.
        getState().EMVEnterPIN(this);
        _transition = "";

        return;
    }

    public synchronized void EMVGetNextCVM()
    {


        _transition = "EMVGetNextCVM";
        // The answer depends on the state. EMVEnterPIN answers PIN and stays;
        // MirivoTransactionDecision answers VERIFIED and stays; ProcessCVM only calls
        // emvNextCVMWanted. The DCC decision and ask-user states leave: chip ones go to re-read
        // the card, magstripe ones go to the decision or to PIN entry. Neither Moto state handles
        // it.
        getState().EMVGetNextCVM(this);
        _transition = "";

        return;
    }

    public synchronized void EMVInit()
    {


        _transition = "EMVInit";
        // Only Uninitialized accepts this event, so a second call throws once the context has left
        // Uninitialized.
        getState().EMVInit(this);
        _transition = "";

        return;
    }

    public synchronized void EMVInsertCard()
    {


        _transition = "EMVInsertCard";
        // Only ReadyForTransaction accepts this event. This includes the returns to
        // ReadyForTransaction after a contactless or magstripe fallback, where the next insertion
        // starts from here.
        getState().EMVInsertCard(this);
        _transition = "";

        return;
    }

    public synchronized void EMVMakeTransactionDecision()
    {


        _transition = "EMVMakeTransactionDecision";
        // Accepted in MirivoTransactionDecision, EMVDCCDecisionMoto and EMVAskUserDCCDecisionMoto.
        // Only the first checks hasCardBeenReplaced before asking the owner for a decision.
        getState().EMVMakeTransactionDecision(this);
        _transition = "";

        return;
    }

    public synchronized void EMVValidateCard()
    {


        _transition = "EMVValidateCard";
        // Never changes state. The card-reading states (MirivoInsertCard,
        // MirivoValidContactlessCardInserted, MobileTransactionStarted, MirivoValidateCard) call
        // emvCardValidationFinishedWanted because the outcome is not known yet.
        // MirivoTransactionDecision, ProcessCVM, the two magstripe DCC decision states and
        // EMVEnterPIN answer emvCardValidationFinished(VALID) at once.
        getState().EMVValidateCard(this);
        _transition = "";

        return;
    }

    public synchronized void StartManualEntry()
    {


        _transition = "StartManualEntry";
        // Only ReadyForTransaction accepts this event; it moves to ManualEntry, whose Entry calls
        // mirivoManualEntry.
        getState().StartManualEntry(this);
        _transition = "";

        return;
    }

    public synchronized void acceptDCC()
    {


        _transition = "acceptDCC";
        // Handled only by the four ask-user DCC states, which call emvDCCAccepted and stay where
        // they are.
        getState().acceptDCC(this);
        _transition = "";

        return;
    }

    public synchronized void cancelled()
    {


        _transition = "cancelled";
        // ManualEntry, MirivoInsertCard, ProcessCVM, EMVDCCDecisionMoto, EMVEnterPINMagstripe and
        // EMVEnterPIN move to Cancelled without any owner call, so no error object is raised on
        // this path. Cancelled, DeclinedOffline and InvalidCardEntered ignore the event, and any
        // other state throws.
        getState().cancelled(this);
        _transition = "";

        return;
    }

    public synchronized void dccRequestReceived(MirivoTlvTags tags)
    {


        _transition = "dccRequestReceived";
        // Only MirivoValidateCard accepts this event, and it moves to EMVDCCDecisionChip without
        // using the tags.
        getState().dccRequestReceived(this, tags);
        _transition = "";

        return;
    }

    public synchronized void finished(MirivoTlvTags tags)
    {


        _transition = "finished";
        // The most widely handled event. Most states branch on the transaction result, decline
        // reason or used interface in the tags, and the end states ignore it.
        getState().finished(this, tags);
        _transition = "";

        return;
    }

    public synchronized void onlineAuth(MirivoTlvTags tags)
    {


        _transition = "onlineAuth";
        // Accepted in ManualEntry, MirivoValidContactlessCardInserted, MirivoValidateCard,
        // MirivoReadCardAfterDCCDecisionChip, ProcessCVM and EMVEnterPIN. Each stores the tags
        // before moving on, except MirivoValidateCard when it refuses a magstripe read.
        getState().onlineAuth(this, tags);
        _transition = "";

        return;
    }

    public synchronized void pinEntryForMagstripeCancelledByUser()
    {


        _transition = "pinEntryForMagstripeCancelledByUser";
        // This event and the three other magstripe PIN events below are handled only by
        // EMVEnterPINMagstripe.
        getState().pinEntryForMagstripeCancelledByUser(this);
        _transition = "";

        return;
    }

    public synchronized void pinEntryForMagstripeTimeoutOccured()
    {


        _transition = "pinEntryForMagstripeTimeoutOccured";
        // Handled only in EMVEnterPINMagstripe, which reports a PIN timeout error and moves to
        // Cancelled.
        getState().pinEntryForMagstripeTimeoutOccured(this);
        _transition = "";

        return;
    }

    public synchronized void pinEntryInternalErrorOccured(int statusCode)
    {


        _transition = "pinEntryInternalErrorOccured";
        // Handled only in EMVEnterPINMagstripe; the status code ends up in the error message given
        // to the owner.
        getState().pinEntryInternalErrorOccured(this, statusCode);
        _transition = "";

        return;
    }

    public synchronized void pinForMagstripeHasBeenEntered()
    {


        _transition = "pinForMagstripeHasBeenEntered";
        // Handled only in EMVEnterPINMagstripe, which confirms the PIN and moves to
        // MirivoTransactionDecision.
        getState().pinForMagstripeHasBeenEntered(this);
        _transition = "";

        return;
    }

    public synchronized void rejectDCC()
    {


        _transition = "rejectDCC";
        // Counterpart of acceptDCC: only the four ask-user DCC states handle it, by calling
        // emvDCCRejected without leaving the state.
        getState().rejectDCC(this);
        _transition = "";

        return;
    }

    public synchronized void updateUI(PinpadMessage message)
    {


        _transition = "updateUI";
        // Pinpad messages are handled per state. Some states act on a few messages and ignore the
        // rest, some ignore every message, and others pass unlisted messages to super, which
        // throws.
        getState().updateUI(this, message);
        _transition = "";

        return;
    }

    public ContactlessCardReaderState valueOf(int idx)
            throws ArrayIndexOutOfBoundsException {
        // State ids equal array positions, so valueOf(27) returns Cancelled. The Default state's
        // id of -1 and any id above 30 throw ArrayIndexOutOfBoundsException.
        return (_States[idx]);
    }

    public ContactlessCardReaderState getState()
            throws StateUndefinedException {
        // The current state is missing while a transition has detached it with clearState and not
        // yet installed the next one. During that window this throws StateUndefinedException,
        // which includes event calls made from inside an owner action on the same thread.
        if (_state == null) {
            throw (new StateUndefinedException());
        }

        return ((ContactlessCardReaderState)_state);
    }

    public ContactlessCardReader getOwner() {
        // _owner is transient and readObject does not restore it, so after deserialization this
        // returns null until setOwner is called. Every state action would fail before that.
        return (_owner);
    }

    public void setOwner(ContactlessCardReader owner) {
        // Rejects null so that a later transition cannot reach a state action with no owner.
        if (owner == null) {
            throw (new NullPointerException("null owner"));
        }
        else {
            _owner = owner;
        }

        return;
    }

    // Serializes the state stack and the current state as state ids.
    private void writeObject(ObjectOutputStream ostream)
            throws IOException {
        // The stream holds the stack size, then each stacked state's id from the bottom (index 0)
        // upward, then the current state's id. A null stack is written as size 0. For example, a
        // context in ProcessCVM with no stack writes 0 and then 11.
        int size = (_stateStack == null ? 0 : _stateStack.size());
        int i;

        ostream.writeInt(size);

        for (i = 0; i < size; ++i) {
            ostream.writeInt(
                    ((ContactlessCardReaderState) _stateStack.get(i)).getId());
        }

        // _state is read without a null check, so this expects a current state to be set; it
        // cannot run while a transition has the state detached.
        ostream.writeInt(_state.getId());

        return;
    }

    private void readObject(ObjectInputStream istream)
            throws IOException {
        int size;

        // Reads the values in the same order writeObject wrote them. Each id is used directly as
        // an index into _States, so an id outside 0..30 throws ArrayIndexOutOfBoundsException.
        size = istream.readInt();

        // A size of 0 gives a null stack, so an empty stack and a null stack both come back as
        // null.
        if (size == 0) {
            _stateStack = null;
        }
        else {
            int i;

            _stateStack = new Stack<>();

            for (i = 0; i < size; ++i) {
                _stateStack.add(i, _States[istream.readInt()]);
            }
        }

        // For the stream 0, 11 the context comes back with no stack and with ProcessCVM as the
        // current state. No Entry action is run, and the owner stays unset.
        _state = _States[istream.readInt()];

        return;
    }

//---------------------------------------------------------------
// Member data.
//

    transient private ContactlessCardReader _owner;
    /**
     * Position n must hold the state built with id n in ReaderMap, because writeObject stores
     * getId() and both readObject and valueOf look that id up here. A new state must be appended
     * with the next id, 31, in both places. Reordering the entries would make serialized contexts
     * come back in a different state.
     */
    private static transient ContactlessCardReaderState[] _States =
    {
        ReaderMap.Uninitialized,
        ReaderMap.MirivoInit,
        ReaderMap.ReadyForTransaction,
        ReaderMap.ManualEntry,
        ReaderMap.MirivoInsertCard,
        ReaderMap.MirivoValidContactlessCardInserted,
        ReaderMap.MobileTransactionStarted,
        ReaderMap.MirivoValidateCard,
        ReaderMap.EMVDCCDecisionChip,
        ReaderMap.EMVDCCAskUserDecisionChip,
        ReaderMap.MirivoReadCardAfterDCCDecisionChip,
        ReaderMap.ProcessCVM,
        ReaderMap.EMVDCCDecisionMagstripeWithPIN,
        ReaderMap.EMVAskUserDCCDecisionMagstripeWithPIN,
        ReaderMap.EMVEnterPINMagstripe,
        ReaderMap.EMVDCCDecisionMagstripeWithoutPIN,
        ReaderMap.EMVAskUserDCCDecisionMagstripeWithoutPIN,
        ReaderMap.EMVDCCDecisionMoto,
        ReaderMap.EMVAskUserDCCDecisionMoto,
        ReaderMap.EMVEnterPIN,
        ReaderMap.MirivoTransactionDecision,
        ReaderMap.AuthorizationOnline,
        ReaderMap.AuthorizationOffline,
        ReaderMap.DeclinedOnline,
        ReaderMap.ApprovedOnline,
        ReaderMap.DeclinedOffline,
        ReaderMap.InvalidCardEntered,
        ReaderMap.Cancelled,
        ReaderMap.ApprovedOnlineFinished,
        ReaderMap.DeclinedOnlineFinished,
        ReaderMap.MirivoError
    };

//---------------------------------------------------------------
// Inner classes.
//

    static abstract public class ReaderMap
    {

    //-----------------------------------------------------------
    // Member data.
    //

        //-------------------------------------------------------
        // Statics.
        //

        public static final ReaderMap_Uninitialized Uninitialized = new ReaderMap_Uninitialized("ReaderMap.Uninitialized", 0);
        /**
         * Each state is a single shared static instance, used by every context and passed to
         * setState by reference, so a state class must not keep per-context data. The string is
         * the name that Default prints, and the number is the id used for serialization through
         * _States.
         */
        public static final ReaderMap_MirivoInit MirivoInit = new ReaderMap_MirivoInit("ReaderMap.MirivoInit", 1);
        public static final ReaderMap_ReadyForTransaction ReadyForTransaction = new ReaderMap_ReadyForTransaction("ReaderMap.ReadyForTransaction", 2);
        public static final ReaderMap_ManualEntry ManualEntry = new ReaderMap_ManualEntry("ReaderMap.ManualEntry", 3);
        public static final ReaderMap_MirivoInsertCard MirivoInsertCard = new ReaderMap_MirivoInsertCard("ReaderMap.MirivoInsertCard", 4);
        public static final ReaderMap_MirivoValidContactlessCardInserted MirivoValidContactlessCardInserted = new ReaderMap_MirivoValidContactlessCardInserted("ReaderMap.MirivoValidContactlessCardInserted", 5);
        public static final ReaderMap_MobileTransactionStarted MobileTransactionStarted = new ReaderMap_MobileTransactionStarted("ReaderMap.MobileTransactionStarted", 6);
        public static final ReaderMap_MirivoValidateCard MirivoValidateCard = new ReaderMap_MirivoValidateCard("ReaderMap.MirivoValidateCard", 7);
        public static final ReaderMap_EMVDCCDecisionChip EMVDCCDecisionChip = new ReaderMap_EMVDCCDecisionChip("ReaderMap.EMVDCCDecisionChip", 8);
        public static final ReaderMap_EMVDCCAskUserDecisionChip EMVDCCAskUserDecisionChip = new ReaderMap_EMVDCCAskUserDecisionChip("ReaderMap.EMVDCCAskUserDecisionChip", 9);
        public static final ReaderMap_MirivoReadCardAfterDCCDecisionChip MirivoReadCardAfterDCCDecisionChip = new ReaderMap_MirivoReadCardAfterDCCDecisionChip("ReaderMap.MirivoReadCardAfterDCCDecisionChip", 10);
        public static final ReaderMap_ProcessCVM ProcessCVM = new ReaderMap_ProcessCVM("ReaderMap.ProcessCVM", 11);
        public static final ReaderMap_EMVDCCDecisionMagstripeWithPIN EMVDCCDecisionMagstripeWithPIN = new ReaderMap_EMVDCCDecisionMagstripeWithPIN("ReaderMap.EMVDCCDecisionMagstripeWithPIN", 12);
        public static final ReaderMap_EMVAskUserDCCDecisionMagstripeWithPIN EMVAskUserDCCDecisionMagstripeWithPIN = new ReaderMap_EMVAskUserDCCDecisionMagstripeWithPIN("ReaderMap.EMVAskUserDCCDecisionMagstripeWithPIN", 13);
        public static final ReaderMap_EMVEnterPINMagstripe EMVEnterPINMagstripe = new ReaderMap_EMVEnterPINMagstripe("ReaderMap.EMVEnterPINMagstripe", 14);
        public static final ReaderMap_EMVDCCDecisionMagstripeWithoutPIN EMVDCCDecisionMagstripeWithoutPIN = new ReaderMap_EMVDCCDecisionMagstripeWithoutPIN("ReaderMap.EMVDCCDecisionMagstripeWithoutPIN", 15);
        public static final ReaderMap_EMVAskUserDCCDecisionMagstripeWithoutPIN EMVAskUserDCCDecisionMagstripeWithoutPIN = new ReaderMap_EMVAskUserDCCDecisionMagstripeWithoutPIN("ReaderMap.EMVAskUserDCCDecisionMagstripeWithoutPIN", 16);
        public static final ReaderMap_EMVDCCDecisionMoto EMVDCCDecisionMoto = new ReaderMap_EMVDCCDecisionMoto("ReaderMap.EMVDCCDecisionMoto", 17);
        public static final ReaderMap_EMVAskUserDCCDecisionMoto EMVAskUserDCCDecisionMoto = new ReaderMap_EMVAskUserDCCDecisionMoto("ReaderMap.EMVAskUserDCCDecisionMoto", 18);
        public static final ReaderMap_EMVEnterPIN EMVEnterPIN = new ReaderMap_EMVEnterPIN("ReaderMap.EMVEnterPIN", 19);
        public static final ReaderMap_MirivoTransactionDecision MirivoTransactionDecision = new ReaderMap_MirivoTransactionDecision("ReaderMap.MirivoTransactionDecision", 20);
        public static final ReaderMap_AuthorizationOnline AuthorizationOnline = new ReaderMap_AuthorizationOnline("ReaderMap.AuthorizationOnline", 21);
        public static final ReaderMap_AuthorizationOffline AuthorizationOffline = new ReaderMap_AuthorizationOffline("ReaderMap.AuthorizationOffline", 22);
        public static final ReaderMap_DeclinedOnline DeclinedOnline = new ReaderMap_DeclinedOnline("ReaderMap.DeclinedOnline", 23);
        public static final ReaderMap_ApprovedOnline ApprovedOnline = new ReaderMap_ApprovedOnline("ReaderMap.ApprovedOnline", 24);
        public static final ReaderMap_DeclinedOffline DeclinedOffline = new ReaderMap_DeclinedOffline("ReaderMap.DeclinedOffline", 25);
        public static final ReaderMap_InvalidCardEntered InvalidCardEntered = new ReaderMap_InvalidCardEntered("ReaderMap.InvalidCardEntered", 26);
        public static final ReaderMap_Cancelled Cancelled = new ReaderMap_Cancelled("ReaderMap.Cancelled", 27);
        public static final ReaderMap_ApprovedOnlineFinished ApprovedOnlineFinished = new ReaderMap_ApprovedOnlineFinished("ReaderMap.ApprovedOnlineFinished", 28);
        public static final ReaderMap_DeclinedOnlineFinished DeclinedOnlineFinished = new ReaderMap_DeclinedOnlineFinished("ReaderMap.DeclinedOnlineFinished", 29);
        public static final ReaderMap_MirivoError MirivoError = new ReaderMap_MirivoError("ReaderMap.MirivoError", 30);

        /**
         * The id of -1 keeps this instance out of _States, so neither valueOf nor readObject can
         * return it.
         */
        private static final ReaderMap_Default Default = new ReaderMap_Default("ReaderMap.Default", -1);
    }

    /**
     * Common base of every concrete state. It adds nothing to ContactlessCardReaderState, so an
     * event that a state does not override still ends in Default and throws.
     */
    public static class ReaderMap_Default
        extends ContactlessCardReaderState
    {

        //-------------------------------------------------------
        // Constructors.
        //

        public ReaderMap_Default(String name, int id)
        {
            super(name, id);
        }
    }

    /**
     * Starting state. It has no Entry action and accepts only EMVInit.
     */
    public static final class ReaderMap_Uninitialized
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void EMVInit(ContactlessReaderContext context)
            {

                // Process the transition.
                context.getState().Exit(context);
                // No state in this class overrides Exit, so every Exit call here currently does
                // nothing; an override added later would run on each transition out of that state.
                // Setting MirivoInit and running its Entry is what invokes mirivoInit on the
                // owner.
                context.setState(ReaderMap.MirivoInit);
                context.getState().Entry(context);

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_Uninitialized(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Waits for the owner's initialization outcome. MirivoInitialized moves to ReadyForTransaction
     * and MirivoError moves to MirivoError; any other event throws.
     */
    public static final class ReaderMap_MirivoInit
            extends ReaderMap_Default
    {

        //-------------------------------------------------------
        // Member methods.
        //

        public void Entry(ContactlessReaderContext context)
        {
            // The Entry action runs on each entry. The only transition into this state is EMVInit
            // from Uninitialized, unless a context is constructed or deserialized here.
            ContactlessCardReader ctx = context.getOwner();

            ctx.mirivoInit();
            return;
        }

        public void MirivoError(ContactlessReaderContext context)
        {
            context.getState().Exit(context);
            // Transitions with no owner action skip clearState and the try/finally: the target is
            // set and its Entry runs directly. MirivoError has no Entry, so nothing further
            // happens.
            context.setState(ReaderMap.MirivoError);
            context.getState().Entry(context);

            return;
        }

        public void MirivoInitialized(ContactlessReaderContext context)
        {

            // Process the transition.
            context.getState().Exit(context);
            // ReadyForTransaction has no Entry action, so after this transition the machine stays
            // idle until EMVInsertCard or StartManualEntry arrives.
            context.setState(ReaderMap.ReadyForTransaction);
            context.getState().Entry(context);

            return;
        }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoInit(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Idle point between attempts. Several paths also come back here with the owner told why:
     * contactless cannot be used, magstripe cannot be used, or a consumer device was tapped. The
     * next insertion then starts again with EMVInsertCard.
     */
    public static final class ReaderMap_ReadyForTransaction
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void EMVInsertCard(ContactlessReaderContext context)
            {

                // Process the transition.
                context.getState().Exit(context);
                // MirivoInsertCard's Entry calls mirivoInsertCard, so the card read starts as part
                // of this transition.
                context.setState(ReaderMap.MirivoInsertCard);
                context.getState().Entry(context);

                return;
            }

            public void StartManualEntry(ContactlessReaderContext context)
            {

                // Process the transition.
                context.getState().Exit(context);
                // ManualEntry's Entry calls mirivoManualEntry; the card is not read through
                // MirivoInsertCard on this path.
                context.setState(ReaderMap.ManualEntry);
                context.getState().Entry(context);

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_ReadyForTransaction(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Handles the manually keyed path started from ReadyForTransaction. Pinpad messages are
     * ignored, onlineAuth moves to EMVDCCDecisionMoto, and END_APPLICATION or cancelled end in
     * Cancelled.
     */
    public static final class ReaderMap_ManualEntry
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Runs once on entry from ReadyForTransaction; nothing else in this state calls
                // the owner until onlineAuth or finished arrives.
                ctx.mirivoManualEntry();
                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                // The pattern for transitions with owner actions: run Exit, detach the state with
                // clearState, run the actions inside try, then install the target and run its
                // Entry in finally. Because the target is set in finally, an exception from
                // setTransactionResult or manualEntryFinished still leaves the context in
                // EMVDCCDecisionMoto before the exception reaches the event caller.
                context.clearState();
                try {
                    // The tags are stored first, so the owner already holds the result when
                    // manualEntryFinished runs.
                    ctx.setTransactionResult(tags);
                    ctx.manualEntryFinished();
                }
                finally {
                    // EMVDCCDecisionMoto has no Entry action. It waits for EMVDCCQuestion,
                    // EMVMakeTransactionDecision, cancelled or MirivoError.
                    context.setState(ReaderMap.EMVDCCDecisionMoto);
                    context.getState().Entry(context);
                }

                return;
            }

            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // END_APPLICATION is reported to the owner as an EMVCancelledError with status
                // CANCELLED. Any other result goes to Default and throws, and the state stays
                // ManualEntry.
                if (tags.getTransactionResult() == TransactionResult.END_APPLICATION) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new EMVCancelledError(EMVErrorStatus.CANCELLED,
                                "Transaction has been cancelled by user"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {
                    super.finished(context, tags);
                }

                return;
            }

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                // This path calls no owner action, so unlike finished with END_APPLICATION, no
                // EMVCancelledError is passed to the owner.
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                // Every pinpad message is ignored while card data is keyed in, so unlike most
                // states this never throws for an unknown message.
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_ManualEntry(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Waits for a card to be presented. Pinpad messages decide the card entry mode passed to the
     * owner and the next state. A finished callback here means the attempt ended before a usable
     * card was seen, and each handled result passes an error to the owner and ends in Cancelled.
     */
    public static final class ReaderMap_MirivoInsertCard
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Entered only from ReadyForTransaction on EMVInsertCard; the reader is told to
                // wait for a card here.
                ctx.mirivoInsertCard();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void cancelled(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                // The pattern for internal transitions: the current state is saved, detached while
                // the owner action runs and restored in finally. No Exit or Entry runs, so
                // mirivoInsertCard is not called again.
                context.clearState();
                try {
                    // The validation result is not known yet. Later states supply it through
                    // emvCardValidationFinishedIfWanted with VALID, BLOCKED or one of the
                    // CANNOT_BE_USED values.
                    ctx.emvCardValidationFinishedWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The tests run in order and the first match wins. For example, END_APPLICATION
                // with reason CANCELED misses the TIMEOUT and FAILED tests and becomes an
                // EMVCancelledError. END_APPLICATION with an unlisted reason such as CARD_BLOCKED
                // falls through to Default and throws. Every handled branch ends in Cancelled,
                // which is set in finally even if emvError throws.
                if (tags.getTransactionResult() == TransactionResult.CONTACTLESS_ERROR) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Card collision has been detected"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.TIMEOUT)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError(
                                "Transaction timeout during waiting for card insertion"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.TRY_ANOTHER_INTERFACE) &&
                        (tags.getDeclineReason() == DeclineReason.INVALID_CARD)) {
                    // This pair and END_APPLICATION with FAILED below both produce the same
                    // "Invalid card inserted" processing error with status UNSPECIFIED.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new EMVProcessingError(EMVErrorStatus.UNSPECIFIED,
                                "Invalid card inserted"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.FAILED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new EMVProcessingError(EMVErrorStatus.UNSPECIFIED,
                                "Invalid card inserted"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.CANCELED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new EMVCancelledError(EMVErrorStatus.CANCELLED,
                                "Transaction has been canceled by user"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {
                    // Any other result, for example APPROVED or DECLINED, goes to Default and
                    // throws, and the state stays MirivoInsertCard.
                    super.finished(context, tags);
                }

                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The message picks the CardEntryMode given to emvCardInserted and the next state.
                // TRY_OTHER_INTERFACE reports CONTACTLESS and TRY_OTHER_CARD and PROCESSING report
                // ICC, all three going to MirivoValidateCard. SEE_PHONE reports CONTACTLESS and
                // goes to MobileTransactionStarted. Unlisted messages fall through every branch
                // and are ignored, because there is no final else calling super.
                if (message == PinpadMessage.TRY_OTHER_INTERFACE) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        // emvCardInserted runs before the target is installed; if it throws,
                        // MirivoValidateCard is still entered in finally.
                        ctx.emvCardInserted(CardEntryMode.CONTACTLESS);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoValidateCard);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.TRY_OTHER_CARD) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardInserted(CardEntryMode.ICC);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoValidateCard);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.PROCESSING) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardInserted(CardEntryMode.ICC);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoValidateCard);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.SEE_PHONE) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardInserted(CardEntryMode.CONTACTLESS);
                    }
                    finally {
                        context.setState(ReaderMap.MobileTransactionStarted);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.CARD_READ_OK_REMOVE) {
                    // A completed contactless read goes to MirivoValidContactlessCardInserted,
                    // which waits for pinpad messages or finished to show how the transaction
                    // continues.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardInserted(CardEntryMode.CONTACTLESS);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoValidContactlessCardInserted);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.CARD_COLLISION) {
                    // Produces the same error as a CONTACTLESS_ERROR result in finished and also
                    // ends in Cancelled.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Card collision has been detected"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoInsertCard(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Card data was read contactlessly, and emvCardInserted(CONTACTLESS) was already reported on
     * the way in. The state waits for the outcome: PIN prompts, online authorisation, finished
     * results and the SEE_PHONE message each route the flow onward, and a few informational
     * messages are ignored.
     */
    public static final class ReaderMap_MirivoValidContactlessCardInserted
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Repeated read-complete and insert-card messages leave the state unchanged.
                if (message == PinpadMessage.CARD_READ_OK_REMOVE ||
                        message == PinpadMessage.INSERT_CARD) {
                    return;
                } else if (message == PinpadMessage.SEE_PHONE) {

                    // Process the transition.
                    context.getState().Exit(context);
                    // This path has no owner action, so there is no clearState. The entry mode was
                    // already reported as CONTACTLESS on the transition into this state.
                    context.setState(ReaderMap.MobileTransactionStarted);
                    context.getState().Entry(context);
                } else if ((message == PinpadMessage.APPROVED) ||
                        (message == PinpadMessage.DECLINED) ||
                        (message == PinpadMessage.PRESENT_CARD) ||
                        (message == PinpadMessage.TRY_OTHER_CARD)) {
                    // These result and prompt messages are ignored here, because the outcome is
                    // taken from finished or onlineAuth instead.
                    return;
                } else if (message == PinpadMessage.PLEASE_ENTER_PIN) {
                    // The pending validation is answered VALID before moving to EMVEnterPIN, which
                    // handles repeated PIN prompts and the final result.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.EMVEnterPIN);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.ONLINE_AUTHORISATION) {
                    // Online authorisation moves to ProcessCVM, which waits for the CVM outcome
                    // before the decision.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.ProcessCVM);
                        context.getState().Entry(context);
                    }
                } else {
                    // Any other message, for example PROCESSING or CARD_COLLISION, goes to Default
                    // and throws.
                    super.updateUI(context, message);
                }

                return;
            }

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // Stays in this state; the answer is given later through
                    // emvCardValidationFinishedIfWanted by whichever branch leaves it.
                    ctx.emvCardValidationFinishedWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The tags are stored before validation is answered VALID.
                    // MirivoTransactionDecision then waits for EMVMakeTransactionDecision.
                    ctx.setTransactionResult(tags);
                    ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The tests run in order. TRY_ANOTHER_INTERFACE or END_APPLICATION returns to
                // ReadyForTransaction with CONTACTLESS_CANNOT_BE_USED; the tags are not stored.
                // APPROVED and DECLINED keep the tags and go on to MirivoTransactionDecision,
                // except DECLINED with switchInterfaceWhenOfflineAuthenticationFails true, which
                // is treated like the first case. The DECLINED-with-switch test must stay ahead of
                // the plain DECLINED test, or it would never be reached.
                if ((tags.getTransactionResult() == TransactionResult.TRY_ANOTHER_INTERFACE) ||
                        (tags.getTransactionResult() == TransactionResult.END_APPLICATION)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.CONTACTLESS_CANNOT_BE_USED);
                    }
                    finally {
                        context.setState(ReaderMap.ReadyForTransaction);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() == TransactionResult.APPROVED) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoTransactionDecision);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.DECLINED) &&
                        (tags.switchInterfaceWhenOfflineAuthenticationFails())) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.CONTACTLESS_CANNOT_BE_USED);
                        // After the owner learns that contactless cannot be used, contactless is
                        // also turned off, so the next EMVInsertCard from ReadyForTransaction
                        // starts without it.
                        ctx.dontUseContactlessInterface();
                    }
                    finally {
                        context.setState(ReaderMap.ReadyForTransaction);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() == TransactionResult.DECLINED) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                        // This branch is the only one in the state that also answers a pending CVM
                        // request, and it answers INVALID, before the decision.
                        ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.INVALID);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoTransactionDecision);
                        context.getState().Entry(context);
                    }
                } else {
                    // Any other result goes to Default and throws.
                    super.finished(context, tags);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoValidContactlessCardInserted(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Entered on the SEE_PHONE message. A finished callback with END_APPLICATION or
     * CONTACTLESS_ERROR reports the tap through consumerDeviceTapped and returns to
     * ReadyForTransaction. updateUI, cancelled and MirivoError are not overridden here, so they
     * throw.
     */
    public static final class ReaderMap_MobileTransactionStarted
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // Stays in this state; the validation answer is left pending.
                    ctx.emvCardValidationFinishedWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) ||
                        (tags.getTransactionResult() == TransactionResult.CONTACTLESS_ERROR)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        // No transaction result is stored, and the flow starts again from
                        // ReadyForTransaction with the next insertion.
                        ctx.consumerDeviceTapped();
                    }
                    finally {
                        context.setState(ReaderMap.ReadyForTransaction);
                        context.getState().Entry(context);
                    }
                } else {
                    // Other results, including APPROVED, go to Default and throw.
                    super.finished(context, tags);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MobileTransactionStarted(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * The card entry mode is known and the card is being processed. finished chooses between read
     * error, blocked card, contactless fallback and moving to the decision. onlineAuth chooses a
     * magstripe DCC path, dccRequestReceived starts the chip DCC path, and a PIN prompt leads to
     * EMVEnterPIN.
     */
    public static final class ReaderMap_MirivoValidateCard
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvCardValidationFinishedWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Order matters here. A CONTACTLESS read ending in END_APPLICATION is a read error
                // even when the reason is CARD_BLOCKED, because this test runs first; only on
                // other interfaces does CARD_BLOCKED lead to InvalidCardEntered with BLOCKED. For
                // example, ICC with END_APPLICATION and reason TIMEOUT misses the first two tests,
                // matches the ICC test, and ends in Cancelled with a read error.
                if (tags.getUsedInterface() == CardEntryMode.CONTACTLESS &&
                        tags.getTransactionResult() == TransactionResult.END_APPLICATION) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Error during reading EMV card"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.CARD_BLOCKED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.BLOCKED);
                    }
                    finally {
                        context.setState(ReaderMap.InvalidCardEntered);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getUsedInterface() == CardEntryMode.ICC) &&
                        (tags.getTransactionResult() == TransactionResult.END_APPLICATION)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Error during reading EMV card"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() == TransactionResult.TRY_ANOTHER_INTERFACE &&
                        tags.getUsedInterface() == CardEntryMode.CONTACTLESS) {
                    // Contactless fallback. Validation is answered CONTACTLESS_CANNOT_BE_USED,
                    // contactless is switched off and the machine returns to ReadyForTransaction
                    // for the next insertion. A TRY_ANOTHER_INTERFACE result on ICC does not match
                    // here and reaches the next test.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.CONTACTLESS_CANNOT_BE_USED);
                        ctx.dontUseContactlessInterface();
                    }
                    finally {
                        context.setState(ReaderMap.ReadyForTransaction);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() != TransactionResult.END_APPLICATION &&
                        tags.getTransactionResult() != TransactionResult.DECLINED) {
                    // Any result other than END_APPLICATION and DECLINED, such as APPROVED or an
                    // ICC TRY_ANOTHER_INTERFACE, keeps the tags and goes to
                    // MirivoTransactionDecision with validation VALID.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoTransactionDecision);
                        context.getState().Entry(context);
                    }
                } else {
                    // Left over: DECLINED on any interface, or END_APPLICATION on an interface
                    // other than CONTACTLESS and ICC with a reason other than CARD_BLOCKED. Both
                    // are treated as a blocked card and end in InvalidCardEntered, which ignores
                    // later cancelled, updateUI and finished calls.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.BLOCKED);
                    }
                    finally {
                        context.setState(ReaderMap.InvalidCardEntered);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // A magstripe read of a card whose tags say chip is feasible is refused with
                // MAGSTRIPE_CANNOT_BE_USED, and the tags are not stored. Otherwise the tags are
                // stored, validation is VALID and the CVM picks the next state: PIN on magstripe
                // goes to EMVDCCDecisionMagstripeWithPIN. Anything else goes to
                // EMVDCCDecisionMagstripeWithoutPIN, including another CVM on magstripe or a
                // non-magstripe interface.
                if ((tags.getUsedInterface() == CardEntryMode.MAGSTRIPE) &&
                        (tags.chipFeasible())) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.MAGSTRIPE_CANNOT_BE_USED);
                    }
                    finally {
                        context.setState(ReaderMap.ReadyForTransaction);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getUsedInterface() == CardEntryMode.MAGSTRIPE) &&
                        (tags.getCVM() == CardholderVerificationMethod.PIN)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.EMVDCCDecisionMagstripeWithPIN);
                        context.getState().Entry(context);
                    }
                } else {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.EMVDCCDecisionMagstripeWithoutPIN);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            public void dccRequestReceived(ContactlessReaderContext context, final MirivoTlvTags tags)
            {
                // The tags argument is not used. EMVDCCDecisionChip stores tags only when a
                // finished call with DCC_REQUEST reaches it.
                context.getState().Exit(context);
                context.setState(ReaderMap.EMVDCCDecisionChip);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Only PLEASE_ENTER_PIN changes state. Every other message is ignored, because
                // there is no fallback to super.
                if (message == PinpadMessage.PLEASE_ENTER_PIN) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(ReaderMap.EMVEnterPIN);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoValidateCard(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Entered after the DCC step on the chip path. Its Entry asks the owner to read the card
     * again, and the outcome arrives as onlineAuth, finished or a pinpad message.
     */
    public static final class ReaderMap_MirivoReadCardAfterDCCDecisionChip
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Both ways in, from EMVDCCDecisionChip and EMVDCCAskUserDecisionChip, check
                // isCardPresentInSmartCardReader before this runs.
                ctx.readCardAfterDCCDecision();
                return;
            }

            @Override
            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setTransactionResult(tags);
                    // Answers the pending CVM request with VERIFIED after the tags are stored,
                    // then continues to MirivoTransactionDecision.
                    ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Timeout and user cancellation are tested first and end in Cancelled. Results
                // other than END_APPLICATION and DECLINED then go on to MirivoTransactionDecision
                // with VERIFIED, except TRY_ANOTHER_INTERFACE with INVALID_CARD, which ends as an
                // invalid card. END_APPLICATION with another reason such as FAILED, or any
                // DECLINED, reaches the last branch and is reported as a declined invalid card.
                if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.TIMEOUT)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError(
                                "Transaction timeout during waiting for card insertion"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.CANCELED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new EMVCancelledError(EMVErrorStatus.CANCELLED, "Transaction has been canceled by user"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() != TransactionResult.END_APPLICATION) &&
                        (tags.getTransactionResult() != TransactionResult.DECLINED)) {
                    // For example, TRY_ANOTHER_INTERFACE with INVALID_CARD ends in Cancelled with
                    // an invalid card error, while APPROVED stores the tags and goes on to the
                    // decision.
                    if ((tags.getTransactionResult() == TransactionResult.TRY_ANOTHER_INTERFACE)
                            && (tags.getDeclineReason() == DeclineReason.INVALID_CARD)) {
                        context.getState().Exit(context);
                        context.clearState();
                        try {
                            ctx.emvError(
                                    new EMVProcessingError(
                                            EMVErrorStatus.UNSPECIFIED,
                                            "Invalid card inserted"));
                        }
                        finally {
                            context.setState(ReaderMap.Cancelled);
                            context.getState().Entry(context);
                        }
                    } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                            (tags.getDeclineReason() == DeclineReason.CARD_BLOCKED)) {
                        context.getState().Exit(context);
                        context.clearState();
                        try {
                            ctx.emvError(
                                    new EMVProcessingError(
                                            EMVErrorStatus.UNSPECIFIED,
                                            "Card blocked inserted"));
                        }
                        finally {
                            context.setState(ReaderMap.Cancelled);
                            context.getState().Entry(context);
                        }
                    } else if ((tags.getUsedInterface() == CardEntryMode.ICC) &&
                            (tags.getTransactionResult() == TransactionResult.END_APPLICATION)) {
                        context.getState().Exit(context);
                        context.clearState();
                        try {
                            ctx.emvError(new CardReaderError("Error during reading EMV card"));
                        }
                        finally {
                            context.setState(ReaderMap.Cancelled);
                            context.getState().Entry(context);
                        }
                    } else {
                        context.getState().Exit(context);
                        context.clearState();
                        try {
                            ctx.setTransactionResult(tags);
                            ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                        }
                        finally {
                            context.setState(ReaderMap.MirivoTransactionDecision);
                            context.getState().Entry(context);
                        }
                    }
                } else {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new EMVProcessingError(
                                        EMVErrorStatus.UNSPECIFIED,
                                        "Invalid card, transaction result - Declined"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // A PIN prompt answers the CVM request with PIN and moves to EMVEnterPIN, and a
                // collision aborts to Cancelled. Every other message is ignored.
                if (message == PinpadMessage.PLEASE_ENTER_PIN) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.PIN);
                    }
                    finally {
                        context.setState(ReaderMap.EMVEnterPIN);
                        context.getState().Entry(context);
                    }
                } else if (message == PinpadMessage.CARD_COLLISION) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Card collision has been detected"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {
                    return;
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoReadCardAfterDCCDecisionChip(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Handles the last owner requests before the decision and then waits for the decision itself.
     * Validation, PIN and CVM requests are answered in place with VALID, emvPinEntered and
     * VERIFIED. EMVMakeTransactionDecision starts the decision, and MirivoTransactionDecisionMade
     * routes to online authorisation, offline approval or offline decline.
     */
    public static final class ReaderMap_MirivoTransactionDecision
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoTransactionDecisionMade(
                    ContactlessReaderContext context,
                    TransactionDecision decision)
            {
                // The decision comes back from the owner after mirivoMakeTransactionDecision. Any
                // other value reaches the base handler and throws.
                if (decision == TransactionDecision.ONLINE) {

                    // Process the transition.
                    context.getState().Exit(context);
                    // AuthorizationOnline's Entry reports ONLINE to the owner; the state then
                    // waits for EMVApproveTransaction or EMVDeclineTransaction.
                    context.setState(ReaderMap.AuthorizationOnline);
                    context.getState().Entry(context);
                } else if (decision == TransactionDecision.DECLINED) {

                    // Process the transition.
                    context.getState().Exit(context);
                    // DeclinedOffline's Entry reports DECLINED to the owner; that state accepts
                    // nothing else and only swallows late callbacks.
                    context.setState(ReaderMap.DeclinedOffline);
                    context.getState().Entry(context);
                } else if (decision == TransactionDecision.APPROVED) {

                    // Process the transition.
                    context.getState().Exit(context);
                    // AuthorizationOffline's Entry reports APPROVED to the owner. No event is
                    // accepted after that.
                    context.setState(ReaderMap.AuthorizationOffline);
                    context.getState().Entry(context);
                } else {
                    super.MirivoTransactionDecisionMade(context, decision);
                }

                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // At this point the non-IfWanted variant is used, and validation is answered
                    // VALID without looking at the tags.
                    ctx.emvCardValidationFinished(CardValidationResult.VALID);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVEnterPIN(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvPinEntered();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVMakeTransactionDecision(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Checked before any Exit. A replaced card ends in Cancelled with an ABORTED
                // processing error, and no decision is requested.
                if (ctx.hasCardBeenReplaced()) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new EMVProcessingError(
                                        EMVErrorStatus.ABORTED,
                                        "Invalid card inserted, card was changed"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {

                    // Process the transition.
                    ContactlessCardReaderState endState = context.getState();
                    // Stays in MirivoTransactionDecision, with the state detached only while
                    // mirivoMakeTransactionDecision runs. A MirivoTransactionDecisionMade from
                    // another thread waits for this context's monitor, so it is handled after the
                    // state is restored. One sent from inside the call on the same thread would
                    // find no state, and getState would throw.
                    context.clearState();
                    try {
                        ctx.mirivoMakeTransactionDecision();
                    }
                    finally {
                        context.setState(endState);
                    }
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoTransactionDecision(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Entered only on ONLINE_AUTHORISATION from MirivoValidContactlessCardInserted, while
     * cardholder verification runs. A PIN prompt leads to EMVEnterPIN, finished or onlineAuth
     * leads to MirivoTransactionDecision with VERIFIED, and cancelled ends in Cancelled.
     */
    public static final class ReaderMap_ProcessCVM
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void cancelled(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Progress messages are ignored. A message not listed, such as CARD_COLLISION,
                // goes to Default and throws.
                if (message == PinpadMessage.PRESENT_CARD ||
                        message == PinpadMessage.PROCESSING ||
                        message == PinpadMessage.ONLINE_AUTHORISATION) {
                    return;
                } else if (message == PinpadMessage.PLEASE_ENTER_PIN) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.PIN);
                    }
                    finally {
                        context.setState(ReaderMap.EMVEnterPIN);
                        context.getState().Entry(context);
                    }
                } else {
                    super.updateUI(context, message);
                }

                return;
            }

            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvCardValidationFinished(CardValidationResult.VALID);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVEnterPIN(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvPinEntered();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // Only records that a CVM was asked for. A later PLEASE_ENTER_PIN, finished or
                    // onlineAuth in this state passes the CVM through emvNextCVMReceivedIfWanted.
                    ctx.emvNextCVMWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The result is not checked: any finished call, including a decline, is stored and
                // passed on to MirivoTransactionDecision with VERIFIED.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setTransactionResult(tags);
                    ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setTransactionResult(tags);
                    ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_ProcessCVM(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Shows the DCC offer on entry and waits for the user's choice and the next CVM request.
     * acceptDCC, rejectDCC and EMVChangeAmount are answered in place. EMVGetNextCVM leaves the
     * state: it re-reads the card only if the card is still in the smart card reader, and
     * otherwise it aborts.
     */
    public static final class ReaderMap_EMVDCCAskUserDecisionChip
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The offer shown here was stored by setDccInfo in
                // EMVDCCDecisionChip.EMVDCCQuestion, which runs inside try before this Entry runs
                // in finally.
                ctx.presentDCCInfoQuestion();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void acceptDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // The choice is passed to the owner and the state does not change, so the user
                    // can still get EMVChangeAmount or EMVGetNextCVM afterwards.
                    ctx.emvDCCAccepted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void rejectDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCRejected();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Tested while still in this state. A removed card gives an ABORTED processing
                // error and ends in Cancelled instead of re-reading.
                if (ctx.isCardPresentInSmartCardReader()) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvNextCVMWanted();
                    }
                    finally {
                        context.setState(ReaderMap.MirivoReadCardAfterDCCDecisionChip);
                        context.getState().Entry(context);
                    }
                } else {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new EMVProcessingError(
                                        EMVErrorStatus.ABORTED,
                                        "Card removed during DCC offer question"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            public void EMVChangeAmount(
                    ContactlessReaderContext context,
                    Long transactionAmount,
                    POSCurrency transactionCurrency)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // The amount and currency are set before emvAmountChanged, so the owner holds
                    // both new values when it is notified. This code does not check either value
                    // for null.
                    ctx.setTransactionAmount(transactionAmount);
                    ctx.setTransactionCurrency(transactionCurrency);
                    ctx.emvAmountChanged();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVDCCAskUserDecisionChip(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Magstripe DCC question for a card without PIN. Like the chip version it answers accept,
     * reject and amount changes in place, but EMVGetNextCVM answers VERIFIED and goes straight to
     * MirivoTransactionDecision, with no card presence check.
     */
    public static final class ReaderMap_EMVAskUserDCCDecisionMagstripeWithoutPIN
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                ctx.presentDCCInfoQuestion();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void acceptDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCAccepted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void rejectDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCRejected();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVChangeAmount(
                    ContactlessReaderContext context,
                    Long transactionAmount,
                    POSCurrency transactionCurrency)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.setTransactionAmount(transactionAmount);
                    ctx.setTransactionCurrency(transactionCurrency);
                    ctx.emvAmountChanged();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // No PIN is collected on this path: the CVM is answered VERIFIED and the next
                    // step is the decision.
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVAskUserDCCDecisionMagstripeWithoutPIN(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Magstripe DCC question for a card that needs a PIN. It differs from the version without PIN
     * only in EMVGetNextCVM, which answers PIN and moves to EMVEnterPINMagstripe.
     */
    public static final class ReaderMap_EMVAskUserDCCDecisionMagstripeWithPIN
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                ctx.presentDCCInfoQuestion();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void acceptDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCAccepted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void rejectDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCRejected();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVChangeAmount(
                    ContactlessReaderContext context,
                    Long transactionAmount,
                    POSCurrency transactionCurrency)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.setTransactionAmount(transactionAmount);
                    ctx.setTransactionCurrency(transactionCurrency);
                    ctx.emvAmountChanged();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // EMVEnterPINMagstripe has no Entry action. The owner must then send
                    // EMVEnterPIN, which calls promptPINEntry.
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.PIN);
                }
                finally {
                    context.setState(ReaderMap.EMVEnterPINMagstripe);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVAskUserDCCDecisionMagstripeWithPIN(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * DCC question on the Moto path started from ManualEntry. It answers accept, reject and amount
     * changes in place. EMVMakeTransactionDecision moves to MirivoTransactionDecision;
     * EMVGetNextCVM and cancelled are not handled and throw.
     */
    public static final class ReaderMap_EMVAskUserDCCDecisionMoto
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                ctx.presentDCCInfoQuestion();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void acceptDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCAccepted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void rejectDCC(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvDCCRejected();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVChangeAmount(
                    ContactlessReaderContext context,
                    Long transactionAmount,
                    POSCurrency transactionCurrency)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.setTransactionAmount(transactionAmount);
                    ctx.setTransactionCurrency(transactionCurrency);
                    ctx.emvAmountChanged();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVMakeTransactionDecision(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The decision is requested before the state becomes
                    // MirivoTransactionDecision, and unlike that state's own handler, no
                    // hasCardBeenReplaced check is made.
                    ctx.mirivoMakeTransactionDecision();
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVAskUserDCCDecisionMoto(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Reached from MirivoValidateCard on dccRequestReceived. A finished call with DCC_REQUEST
     * stores the tags and remembers the card without leaving. After that, EMVDCCQuestion moves to
     * the ask-user state, or EMVGetNextCVM continues without asking.
     */
    public static final class ReaderMap_EMVDCCDecisionChip
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The same presence test as in EMVDCCAskUserDecisionChip, but with its own error
                // message, so the owner can tell the two aborts apart.
                if (ctx.isCardPresentInSmartCardReader()) {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvNextCVMWanted();
                    }
                    finally {
                        context.setState(ReaderMap.MirivoReadCardAfterDCCDecisionChip);
                        context.getState().Entry(context);
                    }
                } else {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new EMVProcessingError(
                                        EMVErrorStatus.ABORTED,
                                        "Card removed during DCC decision"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            public void EMVDCCQuestion(ContactlessReaderContext context, final DCCInfo dccInfo)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The DCC info is stored before EMVDCCAskUserDecisionChip's Entry calls
                    // presentDCCInfoQuestion.
                    ctx.setDccInfo(dccInfo);
                }
                finally {
                    context.setState(ReaderMap.EMVDCCAskUserDecisionChip);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Only DCC_REQUEST is handled, as an internal transition. Any other result goes to
                // Default and throws.
                if (tags.getTransactionResult() == TransactionResult.DCC_REQUEST) {

                    // Process the transition.
                    ContactlessCardReaderState endState = context.getState();
                    context.clearState();
                    try {
                        ctx.setTransactionResult(tags);
                        // In this class, rememberInsertedCard is called only here;
                        // hasCardBeenReplaced is checked later in
                        // MirivoTransactionDecision.EMVMakeTransactionDecision.
                        ctx.rememberInsertedCard();
                        ctx.emvCardValidationFinishedIfWanted(CardValidationResult.VALID);
                    }
                    finally {
                        context.setState(endState);
                    }
                } else {
                    super.finished(context, tags);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVDCCDecisionChip(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Magstripe DCC decision without PIN, entered from MirivoValidateCard.onlineAuth.
     * EMVDCCQuestion asks the user, EMVGetNextCVM skips the question and goes to the decision with
     * VERIFIED, and EMVValidateCard is answered VALID in place.
     */
    public static final class ReaderMap_EMVDCCDecisionMagstripeWithoutPIN
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVDCCQuestion(ContactlessReaderContext context, final DCCInfo dccInfo)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setDccInfo(dccInfo);
                }
                finally {
                    context.setState(ReaderMap.EMVAskUserDCCDecisionMagstripeWithoutPIN);
                    context.getState().Entry(context);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // With no DCC question asked, the CVM is answered VERIFIED and the flow moves
                    // on to the decision.
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // The validation answer is VALID at once here, because the tags were already
                    // accepted on the way in through onlineAuth.
                    ctx.emvCardValidationFinished(CardValidationResult.VALID);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVDCCDecisionMagstripeWithoutPIN(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Magstripe DCC decision with PIN. It mirrors the version without PIN, except that
     * EMVGetNextCVM answers PIN and moves to EMVEnterPINMagstripe.
     */
    public static final class ReaderMap_EMVDCCDecisionMagstripeWithPIN
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVDCCQuestion(ContactlessReaderContext context, final DCCInfo dccInfo)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setDccInfo(dccInfo);
                }
                finally {
                    context.setState(ReaderMap.EMVAskUserDCCDecisionMagstripeWithPIN);
                    context.getState().Entry(context);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // EMVEnterPINMagstripe waits for EMVEnterPIN before it prompts, because it has
                    // no Entry action.
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.PIN);
                }
                finally {
                    context.setState(ReaderMap.EMVEnterPINMagstripe);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvCardValidationFinished(CardValidationResult.VALID);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVDCCDecisionMagstripeWithPIN(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * DCC decision on the Moto path from ManualEntry. EMVDCCQuestion asks the user,
     * EMVMakeTransactionDecision skips the question, and cancelled ends in Cancelled.
     */
    public static final class ReaderMap_EMVDCCDecisionMoto
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVDCCQuestion(ContactlessReaderContext context, final DCCInfo dccInfo)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.setDccInfo(dccInfo);
                }
                finally {
                    context.setState(ReaderMap.EMVAskUserDCCDecisionMoto);
                    context.getState().Entry(context);
                }

                return;
            }

            public void EMVMakeTransactionDecision(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The owner is asked for a decision, and the machine then waits in
                    // MirivoTransactionDecision for MirivoTransactionDecisionMade.
                    ctx.mirivoMakeTransactionDecision();
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            public void cancelled(ContactlessReaderContext context)
            {
                // No error is given to the owner on this cancel path.
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVDCCDecisionMoto(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Collects a PIN for a magstripe transaction through the owner. EMVEnterPIN makes the owner
     * prompt, and the outcome arrives as pinForMagstripeHasBeenEntered, a user cancel, a timeout
     * or an internal error. A finished call is handled only for a timeout.
     */
    public static final class ReaderMap_EMVEnterPINMagstripe
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVEnterPIN(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // An internal transition: the prompt is requested and the state is kept while
                    // the dedicated pinEntryForMagstripe events are awaited.
                    ctx.promptPINEntry();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void pinForMagstripeHasBeenEntered(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The PIN is confirmed to the owner before the CVM is answered VERIFIED. Both
                    // run before MirivoTransactionDecision is entered.
                    ctx.emvPinEntered();
                    ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            public void pinEntryForMagstripeCancelledByUser(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // User cancellation carries PIN_ENTRY_CANCELLED rather than CANCELLED, so the
                    // owner can tell it from a cancel during card reading.
                    ctx.emvError(
                            new EMVCancelledError(EMVErrorStatus.PIN_ENTRY_CANCELLED,
                            "Transaction has been canceled, PIN entering has been cancelled by user"));
                }
                finally {
                    context.setState(ReaderMap.Cancelled);
                    context.getState().Entry(context);
                }

                return;
            }

            public void pinEntryForMagstripeTimeoutOccured(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The message matches that of finished with a TIMEOUT reason below, so both
                    // timeout sources look the same to the owner.
                    ctx.emvError(new CardReaderError("Transaction timeout during waiting for a pin entry"));
                }
                finally {
                    context.setState(ReaderMap.Cancelled);
                    context.getState().Entry(context);
                }

                return;
            }

            public void pinEntryInternalErrorOccured(
                    ContactlessReaderContext context,
                    int statusCode)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    ctx.emvError(
                            new CardReaderError(
                                    "Internal error occured during waiting for a pin entry. Status code: "
                                            + statusCode));
                }
                finally {
                    // An internal PIN entry failure goes to MirivoError, not Cancelled, and the
                    // status code is kept in the message.
                    context.setState(ReaderMap.MirivoError);
                    context.getState().Entry(context);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Only END_APPLICATION with TIMEOUT is handled. Any other finished result goes to
                // Default and throws.
                if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.TIMEOUT)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Transaction timeout during waiting for a pin entry"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {
                    super.finished(context, tags);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVEnterPINMagstripe(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * The reader is collecting the PIN. A repeated PLEASE_ENTER_PIN counts as a wrong PIN.
     * finished or onlineAuth ends PIN entry and moves to the decision, except a timeout or user
     * cancel, which end in Cancelled.
     */
    public static final class ReaderMap_EMVEnterPIN
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.Cancelled);
                context.getState().Entry(context);
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            public void EMVEnterPIN(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // Only records that PIN entry was requested; emvPinEnteredIfWanted in finished
                    // or onlineAuth completes it later.
                    ctx.emvPinEnteredWanted();
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            public void EMVGetNextCVM(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    // The CVM is answered PIN in place, since the PIN is already being collected
                    // in this state.
                    ctx.emvNextCVMReceived(CardholderVerificationMethod.PIN);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void EMVValidateCard(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                ContactlessCardReaderState endState = context.getState();
                context.clearState();
                try {
                    ctx.emvCardValidationFinished(CardValidationResult.VALID);
                }
                finally {
                    context.setState(endState);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // getTVR is read only when the result is END_APPLICATION, because && stops early.
                // The try-limit branch runs the same actions as the last branch, so an exceeded
                // PIN try limit still reaches MirivoTransactionDecision instead of Cancelled. For
                // example, END_APPLICATION with CANCELED skips the first two tests and gives a
                // PIN_ENTRY_CANCELLED error; END_APPLICATION with FAILED under the limit falls to
                // the last branch.
                if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getTVR().pinTryLimitExceeded()) &&
                        (tags.getDeclineReason() == DeclineReason.FAILED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        // The PIN confirmation runs first, then the tags are stored, then the CVM
                        // is answered VERIFIED. The owner sees them in that order.
                        ctx.emvPinEnteredIfWanted();
                        ctx.setTransactionResult(tags);
                        ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoTransactionDecision);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.TIMEOUT)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new CardReaderError(
                                        "Transaction timeout during waiting for a pin entry"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if ((tags.getTransactionResult() == TransactionResult.END_APPLICATION) &&
                        (tags.getDeclineReason() == DeclineReason.CANCELED)) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(
                                new EMVCancelledError(
                                        EMVErrorStatus.PIN_ENTRY_CANCELLED,
                                        "Transaction has been canceled by user during waiting for a pin entry"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else {

                    // Process the transition.
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvPinEnteredIfWanted();
                        ctx.setTransactionResult(tags);
                        ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                    }
                    finally {
                        context.setState(ReaderMap.MirivoTransactionDecision);
                        context.getState().Entry(context);
                    }
                }

                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                ContactlessCardReader ctx = context.getOwner();

                // PROCESSING is ignored and a PIN prompt is a self transition. Any other message
                // goes to Default and throws.
                if (message == PinpadMessage.PROCESSING) {
                    return;
                } else if (message == PinpadMessage.PLEASE_ENTER_PIN) {

                    // Process the transition.
                    context.getState().Exit(context);
                    // The first PLEASE_ENTER_PIN came in an earlier state and led here, so a
                    // second one in this state is reported as an incorrect PIN. Exit and Entry run
                    // but do nothing for EMVEnterPIN, so only pinIncorectEntered has an effect.
                    context.clearState();
                    try {
                        ctx.pinIncorectEntered();
                    }
                    finally {
                        context.setState(ReaderMap.EMVEnterPIN);
                        context.getState().Entry(context);
                    }
                } else {
                    super.updateUI(context, message);
                }

                return;
            }

            @Override
            public void onlineAuth(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The same three steps in the same order as the non-error finished branches,
                    // so online authorisation and offline completion leave the owner in the same
                    // condition.
                    ctx.emvPinEnteredIfWanted();
                    ctx.setTransactionResult(tags);
                    ctx.emvNextCVMReceivedIfWanted(CardholderVerificationMethod.VERIFIED);
                }
                finally {
                    context.setState(ReaderMap.MirivoTransactionDecision);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_EMVEnterPIN(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state after an error or cancellation. Late cancelled, updateUI and finished calls are
     * swallowed, so trailing reader callbacks after the error do not throw. Any other event still
     * does.
     */
    public static final class ReaderMap_Cancelled
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_Cancelled(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state for an offline decline. Its Entry reports DECLINED to the owner, and late
     * cancelled, finished and updateUI calls are swallowed.
     */
    public static final class ReaderMap_DeclinedOffline
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Runs once, from MirivoTransactionDecision on a DECLINED decision.
                ctx.emvTransactionDecisionMade(TransactionDecision.DECLINED);
                return;
            }

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_DeclinedOffline(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state for a blocked or unusable card. The owner was already given BLOCKED validation and
     * the tags on the way in, so this state only swallows late cancelled, updateUI and finished
     * calls.
     */
    public static final class ReaderMap_InvalidCardEntered
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void cancelled(ContactlessReaderContext context)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_InvalidCardEntered(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state after an online decline has been reported with emvTransactionDeclined. It swallows
     * finished and updateUI only, so cancelled still throws here.
     */
    public static final class ReaderMap_DeclinedOnlineFinished
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_DeclinedOnlineFinished(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state after an online approval has been reported with emvTransactionApproved. Like the
     * declined end state, it swallows only finished and updateUI.
     */
    public static final class ReaderMap_ApprovedOnlineFinished
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_ApprovedOnlineFinished(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * End state after an owner-reported error or an internal PIN entry failure. No Entry action
     * runs and no transition leaves it. Late finished and updateUI calls are swallowed, and
     * cancelled throws.
     */
    public static final class ReaderMap_MirivoError
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_MirivoError(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * The owner has approved online, and the reader is told to complete the approval on entry. The
     * final finished result picks the end state: DECLINED goes to DeclinedOnlineFinished,
     * END_APPLICATION to Cancelled with a read error, and APPROVED to ApprovedOnlineFinished.
     */
    public static final class ReaderMap_ApprovedOnline
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Entered only from AuthorizationOnline on EMVApproveTransaction.
                ctx.mirivoApproveTransaction();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                // Progress and result messages are ignored; any other message, for example
                // PLEASE_ENTER_PIN, goes to Default and throws.
                if (message == PinpadMessage.PROCESSING ||
                        message == PinpadMessage.APPROVED ||
                        message == PinpadMessage.DECLINED) {
                    return;
                } else {
                    super.updateUI(context, message);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // An online approval can still end as DECLINED if the card result says so, and the
                // owner is then given emvTransactionDeclined, not emvTransactionApproved.
                if (tags.getTransactionResult() == TransactionResult.DECLINED) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvTransactionDeclined();
                    }
                    finally {
                        context.setState(ReaderMap.DeclinedOnlineFinished);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() == TransactionResult.END_APPLICATION) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvError(new CardReaderError("Error during reading EMV card"));
                    }
                    finally {
                        context.setState(ReaderMap.Cancelled);
                        context.getState().Entry(context);
                    }
                } else if (tags.getTransactionResult() == TransactionResult.APPROVED) {
                    context.getState().Exit(context);
                    context.clearState();
                    try {
                        ctx.emvTransactionApproved();
                    }
                    finally {
                        context.setState(ReaderMap.ApprovedOnlineFinished);
                        context.getState().Entry(context);
                    }
                } else {
                    super.finished(context, tags);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_ApprovedOnline(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * The owner has declined online, and the reader is told to complete the decline on entry.
     * Every finished result, whatever its value, is reported as emvTransactionDeclined and ends in
     * DeclinedOnlineFinished.
     */
    public static final class ReaderMap_DeclinedOnline
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Entered only from AuthorizationOnline on EMVDeclineTransaction.
                ctx.mirivoDeclineTransaction();
                return;
            }

            public void MirivoError(ContactlessReaderContext context)
            {
                context.getState().Exit(context);
                context.setState(ReaderMap.MirivoError);
                context.getState().Entry(context);
                return;
            }

            @Override
            public void updateUI(
                    ContactlessReaderContext context,
                    final PinpadMessage message)
            {
                if (message == PinpadMessage.DECLINED) {
                    return;
                } else {
                    super.updateUI(context, message);
                }

                return;
            }

            @Override
            public void finished(
                    ContactlessReaderContext context,
                    final MirivoTlvTags tags)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Process the transition.
                context.getState().Exit(context);
                context.clearState();
                try {
                    // The tags are not examined here, so even an APPROVED result from the card is
                    // reported as declined.
                    ctx.emvTransactionDeclined();
                }
                finally {
                    context.setState(ReaderMap.DeclinedOnlineFinished);
                    context.getState().Entry(context);
                }

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_DeclinedOnline(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Offline approval. The Entry reports APPROVED to the owner, and no event is overridden, so
     * every later call, including finished and updateUI, throws from Default.
     */
    public static final class ReaderMap_AuthorizationOffline
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // Runs once, from MirivoTransactionDecision on an APPROVED decision.
                ctx.emvTransactionDecisionMade(TransactionDecision.APPROVED);
                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_AuthorizationOffline(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Online authorisation. The Entry reports ONLINE to the owner, and the state then waits for
     * the owner's EMVApproveTransaction or EMVDeclineTransaction; any other event throws.
     */
    public static final class ReaderMap_AuthorizationOnline
            extends ReaderMap_Default
        {

        //-------------------------------------------------------
        // Member methods.
        //

            @Override
            public void Entry(ContactlessReaderContext context)
            {
                ContactlessCardReader ctx = context.getOwner();

                // The owner's answer must arrive as a separate event after this Entry returns,
                // because this transition runs with the state already installed.
                ctx.emvTransactionDecisionMade(TransactionDecision.ONLINE);
                return;
            }

            @Override
            public void EMVApproveTransaction(ContactlessReaderContext context)
            {

                // Process the transition.
                context.getState().Exit(context);
                // Plain transition with no owner action; ApprovedOnline's Entry then calls
                // mirivoApproveTransaction.
                context.setState(ReaderMap.ApprovedOnline);
                context.getState().Entry(context);

                return;
            }

            @Override
            public void EMVDeclineTransaction(ContactlessReaderContext context)
            {

                // Process the transition.
                context.getState().Exit(context);
                // Plain transition; DeclinedOnline's Entry then calls mirivoDeclineTransaction.
                context.setState(ReaderMap.DeclinedOnline);
                context.getState().Entry(context);

                return;
            }

            //---------------------------------------------------
            // Constructors.
            //

            private ReaderMap_AuthorizationOnline(String name, int id)
            {
                super(name, id);
            }
        }

    /**
     * Base of every state. Entry and Exit do nothing, and every transition method calls Default,
     * so a state handles an event only by overriding it. An override can still reject a case by
     * calling super, which throws.
     */
    abstract public static class ContactlessCardReaderState
        extends State
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        public ContactlessCardReaderState(
                final String name,
                final int id)
        {
            super(name, id);

            return;
        }

        /**
         * States that need an action on arrival override Entry. Since no state in this class
         * overrides Exit, every Exit call in the transitions is currently a no-op.
         */
        public void Entry(ContactlessReaderContext context) {}
        public void Exit(ContactlessReaderContext context) {}

        //-------------------------------------------------------
        // Transitions.
        //

        public void MirivoError(ContactlessReaderContext context)
        {
            // Every transition method in this base class delegates to Default in the same way, so
            // adding a new event needs a method here and an override in each state that should
            // accept it.
            Default(context);
        }

        public void MirivoInitialized(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void MirivoTransactionDecisionMade(
                ContactlessReaderContext context,
                TransactionDecision decision)
        {
            Default(context);
        }

        public void EMVApproveTransaction(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVChangeAmount(
                ContactlessReaderContext context,
                Long transactionAmount,
                POSCurrency transactionCurrency)
        {
            Default(context);
        }

        public void EMVDCCQuestion(ContactlessReaderContext context, final DCCInfo dccInfo)
        {
            Default(context);
        }

        public void EMVDeclineTransaction(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVEnterPIN(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVGetNextCVM(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVInit(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVInsertCard(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVMakeTransactionDecision(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void EMVValidateCard(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void StartManualEntry(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void acceptDCC(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void cancelled(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void dccRequestReceived(ContactlessReaderContext context, final MirivoTlvTags tags)
        {
            Default(context);
        }

        public void finished(
                ContactlessReaderContext context,
                final MirivoTlvTags tags)
        {
            Default(context);
        }

        public void onlineAuth(
                ContactlessReaderContext context,
                final MirivoTlvTags tags)
        {
            Default(context);
        }

        public void pinEntryForMagstripeCancelledByUser(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void pinEntryForMagstripeTimeoutOccured(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void pinEntryInternalErrorOccured(
                ContactlessReaderContext context,
                int statusCode)
        {
            Default(context);
        }

        public void pinForMagstripeHasBeenEntered(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void rejectDCC(ContactlessReaderContext context)
        {
            Default(context);
        }

        public void updateUI(
                ContactlessReaderContext context,
                final PinpadMessage message)
        {
            Default(context);
        }

        public void Default(ContactlessReaderContext context)
        {
            // The message combines the current state's name with the event name stored by the
            // context, for example "State: ReaderMap.MirivoError, Transition: cancelled". The
            // exception goes back to the event caller, and the state is left unchanged.
            throw (
                new TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }
}
