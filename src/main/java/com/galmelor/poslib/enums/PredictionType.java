/*
 * Prediction modes countdown, fixed, completed and asap; getAll lists them in declaration order.
 */
package com.galmelor.poslib.enums;

public enum PredictionType {
    countdown,
    fixed,
    completed,
    asap;

    static public PredictionType[] getAll() {
        return new PredictionType[]{
                countdown,
                fixed,
                completed,
                asap
        };
    }
}
