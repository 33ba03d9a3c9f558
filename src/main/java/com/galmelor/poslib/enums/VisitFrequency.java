/*
 * Visit repetition options with fixed indexes, from every_week to every_five_weeks.
 */
package com.galmelor.poslib.enums;

public enum VisitFrequency {
    every_week(0),
    every_two_weeks(1),
    every_three_weeks(2),
    every_four_weeks(3),
    selected_weeks(4),
    once(5),
    every_month(6),
    every_five_weeks(7);

    /**
     * The index follows declaration order, not period length: every_month is 6 and
     * every_five_weeks is 7, so sorting by index does not sort by interval.
     */
    public final int index;

    VisitFrequency(int index) {
        this.index = index;
    }

    public static VisitFrequency[] getAll() {
        return new VisitFrequency[]{
                every_week,
                every_two_weeks,
                every_three_weeks,
                every_four_weeks,
                selected_weeks,
                once,
                every_month,
                every_five_weeks,
        };
    }

    public int getIndex() {
        return index;
    }
}
