/*
 * Two table operations; getAll returns a new array of add and remove.
 */
package org.velterix.galmelor.enums;

public enum TableOperation {
    add, remove;

    public static TableOperation[] getAll() {
        return new TableOperation[]{add, remove};
    }
}
