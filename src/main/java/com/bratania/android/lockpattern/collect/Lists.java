package com.bratania.android.lockpattern.collect;

import java.util.ArrayList;

/**
 * List helpers of the lock-pattern library (a copy of Guava's, which does the work).
 */
public final class Lists {
    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }
}
