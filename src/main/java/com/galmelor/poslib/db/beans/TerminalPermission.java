/*
 * Holds one row of the terminal_permissions table: a role, an action text, a subject text and a
 * flag for always confirming. The fields are plain public state with accessors. Storage and JSON
 * conversion are passed to the generated TerminalPermissionTableWelroRia class, and SQLExceptions
 * from persist and update are only logged.
 */
package com.galmelor.poslib.db.beans;

import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.TerminalPermissionTableWelroRia;

/**
 * Declares no constructor, so objects come only from the implicit no-argument one, and this class
 * never assigns an id.
 */
@WelroRiaTable(superClass = "AbstractBean", tableName = "terminal_permissions")
public class TerminalPermission extends AbstractBean implements WelroRiaInterface {
    public enum RoleName {
        owner,
        admin,
        manager,
        employee,
        accountant,
        cashier,
        driver,
        waiter,
        invitee;

        /**
         * Returns a fresh array with all nine roles in declaration order.
         */
        public static RoleName[] getAll() {
            return new RoleName[]{owner, admin, manager, employee, accountant, cashier, driver, waiter, invitee};
        }
    }

    public RoleName roleName;
    public String action;
    public String subject;
    public boolean alwaysConfirm;

    public RoleName getRoleName() {
        return roleName;
    }

    public String getAction() {
        return action;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isAlwaysConfirm() {
        return alwaysConfirm;
    }

    public void setRoleName(RoleName roleName) {
        this.roleName = roleName;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setAlwaysConfirm(boolean alwaysConfirm) {
        this.alwaysConfirm = alwaysConfirm;
    }

    /**
     * A failed write is logged with the class name as tag and swallowed; the bean keeps its fields
     * either way.
     */
    @Override
    public void persist() {
        try {
            TerminalPermissionTableWelroRia.persist(this);
        } catch (SQLException e) {
            android.util.Log.e(TerminalPermission.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Unlike persist and update, refresh has no catch, so any unchecked exception from the
     * generated refresh reaches the caller.
     */
    @Override
    public void refresh() {
        TerminalPermissionTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            TerminalPermissionTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            android.util.Log.e(TerminalPermission.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TerminalPermissionTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TerminalPermissionTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }
}
