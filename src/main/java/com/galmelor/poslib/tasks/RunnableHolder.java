package com.galmelor.poslib.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Work handed along with an order that is being sent (for example the kitchen notification):
 * the pre-runnables run, in the order added, before the order leaves the device.
 */
public class RunnableHolder {

    public final List<Runnable> preRunnables = new ArrayList<>();

    public RunnableHolder addPreRunnables(Runnable... runnables) {
        Collections.addAll(preRunnables, runnables);
        return this;
    }

    public void executePreRunnables() {
        for (Runnable runnable : preRunnables) {
            runnable.run();
        }
    }
}
