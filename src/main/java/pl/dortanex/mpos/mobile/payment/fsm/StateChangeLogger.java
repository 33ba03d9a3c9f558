/*
 * Logs each state change of an SMC-style state machine at info level, as a property change
 * listener. It reads the old and new state from the event and the current transition name from the
 * machine itself. It writes them as "State change (transition): old -> new".
 */
package pl.dortanex.mpos.mobile.payment.fsm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import statemap.FSMContext;
import statemap.State;

public class StateChangeLogger implements PropertyChangeListener {
    private static final Logger log =  LoggerFactory.getLogger(StateChangeLogger.class);

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Precondition: the event source must be an FSMContext and both values must be State
        // objects, or these casts throw ClassCastException.
        FSMContext fsm = (FSMContext) evt.getSource();

        State oldState = (State) evt.getOldValue();
        State newState = (State) evt.getNewValue();
        String transition = fsm.getTransition();
        log.info(String.format("State change (%s): %s -> %s", transition, oldState, newState));
    }

}
