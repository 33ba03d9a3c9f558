/*
 * Serializes the transitions of one state machine so that none starts while another is still
 * running. Each call appends the action and, if the machine is idle, drains the queue in FIFO
 * order, running each action against the machine. A call made while the machine is mid-transition
 * only enqueues its action. This includes a re-entrant call from inside a running action, since
 * the lock is reentrant for the same thread. The enqueued action is then run by the loop that is
 * already draining.
 */
package pl.dortanex.mpos.mobile.payment.fsm;

import com.google.common.base.Throwables;

import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import statemap.FSMContext;

public class TransitionQueue<AppClassContext extends FSMContext> {
    private static final Logger log = LoggerFactory.getLogger(TransitionQueue.class);

    private LinkedList<Transition<AppClassContext>> transitionQueue = new LinkedList<Transition<AppClassContext>>();
    private AppClassContext fsm;

    public TransitionQueue(AppClassContext fsm) {
        this.fsm = fsm;
    }

    public synchronized void transition(Transition<AppClassContext> action) {
        transitionQueue.add(action);

        // Mid-transition: leave the action queued; the active drain loop picks it up once the
        // current action returns.
        if (fsm.isInTransition()) {
            log.info("{}: Transition {} in transition (queueing)", fsm.getName(), action);
        } else {
            // Suppresses the "Dequeued" log for the first action run in this drain, which was not
            // waiting behind another.
            boolean isFirstTransition = true;
            while (!transitionQueue.isEmpty()) {
                Transition<AppClassContext> t = transitionQueue.remove(0);
                if (!isFirstTransition)
                    log.info("{}: Dequeued transition {}", fsm.getName(), t);
                try {
                    t.run(fsm);
                    isFirstTransition = false;
                } catch (Exception e) {
                    log.error("Transition " + t + " threw an exception", e);
                    throw Throwables.propagate(e);
                }
            }
        }
    }
}
