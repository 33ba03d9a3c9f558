/*
 * One unit of work applied to the state machine context handed to run; TransitionQueue holds and
 * runs these.
 */
package pl.dortanex.mpos.mobile.payment.fsm;

import statemap.FSMContext;

public interface Transition<AppClassContext extends FSMContext> {
    void run(AppClassContext appClassContext);
}
