/*
 * A mutable, serializable record of one state change: the state left, the transition applied, and
 * the state reached. All three values are plain strings, and the class does not check them against
 * each other.
 */
package pl.dortanex.mpos.payment.model;

import java.io.Serializable;

public class TransactionAdvanceState implements
        Serializable {

    private String previousState;
    private String stateTransition;
    private String newState;

    public void setNewState(String newState) {
        this.newState = newState;
    }

    public void setPreviousState(String previousState) {
        this.previousState = previousState;
    }

    public void setStateTransition(String stateTransition) {
        this.stateTransition = stateTransition;
    }


    public TransactionAdvanceState(String previousState, String stateTransition,
                                    String newState) {
        super();
        this.previousState = previousState;
        this.stateTransition = stateTransition;
        this.newState = newState;
    }

    /**
     * Leaves all three fields null until the setters are called, for code that fills the object
     * step by step.
     */
    public TransactionAdvanceState() {

    }

    public String getPreviousState() {
        return previousState;
    }

    public String getStateTransition() {
        return stateTransition;
    }

    public String getNewState() {
        return newState;
    }

}
