/*
 * Records how long a terminal spends in each module, as module_changes rows that are persisted
 * with an explicit timestamp. changeModule closes every open row for the terminal (open means
 * duration 0) by storing the seconds elapsed since changedAt, then inserts a new open row for the
 * given module tagged with the app version and build type. changeModuleDuration instead adds a
 * measured time to the newest row for that module, and falls back to changeModule when no row
 * exists or the sum would overflow. All saves go through persistWithTime, which prepares the row
 * for the given date before delegating to the generated table helper.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ModuleChangesTableWelroRia;

@WelroRiaTable(tableName = "module_changes", superClass = "PushableAbstractBean")
public class ModuleChanges extends PushableAbstractBean implements WelroRiaInterface {
    /**
     * duration stays 0 while a row is open; after closing, or after changeModuleDuration adds to
     * it, it holds whole seconds.
     */
    public Date changedAt;
    public int duration;
    public String terminalShortId;
    public com.galmelor.poslib.enums.Module module;
    public String version;

    public ModuleChanges() {

    }

    public ModuleChanges(UUID id) {
        super();
        this.id = id;
    }

    public static void changeModule(com.galmelor.poslib.enums.Module module, POSlibApp app) {
        Date now = PBLDateUtils.getDate();
        // Open rows are selected for this terminal regardless of module, so entering any module
        // closes whatever was open before.
        List<ModuleChanges> moduleChangesList = ModuleChangesTableWelroRia.get("active=1 AND terminal_short_id='" + app.getTerminalShortId() + "' AND duration=0 ", null);
        for (ModuleChanges moduleChanges : moduleChangesList) {
            // Duration is stored in seconds
            int duration = (int) ((now.getTime() - moduleChanges.getChangedAt().getTime()) / 1000);
            // Example: a row entered 150 500 ms ago stores 150, because integer division drops the
            // remainder.
            moduleChanges.setDuration(duration);
            // Uses the same now as the new row below, so the closed rows and the new row share one
            // timestamp.
            moduleChanges.persistWithTime(now);
        }
        try {
            // If getPackageInfo throws, the catch logs it and no new row is written, but the open
            // rows above have already been closed.
            String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            // The version is versionName, a space, then the build type's toString, e.g.
            // versionName 1.2.3 gives "1.2.3 " followed by the build type.
            String version = String.format("%s %s",versionName, POSlibApp.getBuildType().toString());
            ModuleChanges moduleChanges = new ModuleChanges(UUID.randomUUID());
            moduleChanges.setCreatedAt(now);
            moduleChanges.setUpdatedAt(now);
            // Duration 0 marks this row as open, so the next changeModule call closes it.
            moduleChanges.setDuration(0);
            moduleChanges.setTerminalShortId(app.getTerminalShortId());
            moduleChanges.setChangedAt(now);
            moduleChanges.setModule(module);
            moduleChanges.setVersion(version);
            moduleChanges.persistWithTime(now);
        } catch (Exception e) {
            Log.e(ModuleChanges.class.getName(), e.toString(), e);
        }
    }

    /**
     * duration arrives in milliseconds and is cut to whole seconds before adding, e.g. 4500 ms
     * adds 4 to a stored 10, giving 14.
     */
    public static void changeModuleDuration(com.galmelor.poslib.enums.Module module, POSlibApp app, long duration) {
        // Keeps only the newest row for this terminal and module, ordered by created_at
        // descending; it may be open or already closed.
        List<ModuleChanges> moduleChangesList = ModuleChangesTableWelroRia.get("active=1 AND terminal_short_id='" + app.getTerminalShortId() + "' AND module= '" + module + "'", "created_at DESC", 1, 0);
        if (moduleChangesList.isEmpty()) {
            changeModule(module, app);
            return;
        }
        ModuleChanges moduleChanges = moduleChangesList.get(0);
        // Start a new record when the accumulated seconds would no longer fit in an int
        if (duration / 1000 + moduleChanges.getDuration() > Integer.MAX_VALUE) {
            changeModule(module, app);
        } else {
            // The narrowing cast cannot lose value here, because the long sum was checked against
            // Integer.MAX_VALUE first.
            moduleChanges.setDuration((int) (duration / 1000 + moduleChanges.getDuration()));
            // Saved with the current time, while changedAt keeps the original entry time.
            moduleChanges.persistWithTime(PBLDateUtils.getDate());
        }
    }

    public Date getChangedAt() {
        return changedAt;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ModuleChangesTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    public com.galmelor.poslib.enums.Module getModule() {
        return module;
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ModuleChangesTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void persist() {
        try {
            ModuleChangesTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(ModuleChanges.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        // setDataForPersist must run before persist so that the given date is applied to the row
        // being saved.
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        ModuleChangesTableWelroRia.refresh(this);
    }

    public void setChangedAt(Date changedAt) {
        this.changedAt = changedAt;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setModule(com.galmelor.poslib.enums.Module module) {
        this.module = module;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            ModuleChangesTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(ModuleChanges.class.getSimpleName(), e.toString(), e);
        }
    }
}
