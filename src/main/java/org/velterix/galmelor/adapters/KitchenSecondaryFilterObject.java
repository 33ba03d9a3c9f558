/*
 * Holds one secondary kitchen filter entry: its kind, an integer value, display text and an active
 * flag that starts true. all() returns the three kinds in declaration order, as a new array on
 * each call.
 */
package org.velterix.galmelor.adapters;

public class KitchenSecondaryFilterObject
{
    public KitchenObjectType objectType;
    public int value;
    public String text;
    public boolean active;

    public KitchenSecondaryFilterObject(KitchenObjectType objectType, int value, String text)
    {
        this.active = true;
        this.objectType = objectType;
        this.value = value;
        this.text = text;
    }

    public enum KitchenObjectType {
        arrow,
        ordersCounter,
        summary;

        public static KitchenObjectType[] all()
        {
            return new KitchenObjectType[] {arrow, ordersCounter, summary};
        }
    }
}
