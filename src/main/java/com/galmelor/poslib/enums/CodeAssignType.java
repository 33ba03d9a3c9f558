/*
 * Twelve constants. getAllAssignTypes returns them in a new array, in declaration order.
 */
package com.galmelor.poslib.enums;

public enum CodeAssignType {
    user_role,
    relation_assigned,
    order_assign,
    open_order_assign,
    order,
    client,
    item,
    item_assign,
    client_loyalty_card,
    table,
    table_assign,
    time_item_assign;

    private CodeAssignType() {}

    /**
     * This hand-written list must be extended whenever a constant is added to the enum.
     */
    public static CodeAssignType[] getAllAssignTypes() {
        return new CodeAssignType[]{user_role, relation_assigned, order_assign, open_order_assign, order, client, item, item_assign, client_loyalty_card, table, table_assign, time_item_assign};
    }
}
