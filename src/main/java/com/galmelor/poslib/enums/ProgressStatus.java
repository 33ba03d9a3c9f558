/*
 * Progress states from created through on_the_way; getAll returns a new array in declaration
 * order, the same content as values(), for callers that iterate over all states.
 */
package com.galmelor.poslib.enums;

public enum ProgressStatus {
    created,
    paid,
    enqueued,
    in_progress,
    completed,
    hold,
    taken,
    rejected,
    on_the_way;

    static public ProgressStatus[] getAll() {
        return new ProgressStatus[]{
                created,
                paid,
                enqueued,
                in_progress,
                completed,
                hold,
                taken,
                rejected,
                on_the_way,
        };
    }
}
