/*
 * Holds the terminal's settings and credentials as rows in the preferences table. A process-wide
 * instance is cached lazily from the newest row by created_at and reused until removePreferences
 * clears it. Getters for required values throw IllegalStateException when the value is null or
 * empty, and most setters apply the same check and return this so calls can be chained. persist
 * hands the bean to PBLUtils.executeSave; the bean implements OnNotMainThreadSaveInterface, and
 * its save method writes the row and logs any failure.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.interfaces.OnNotMainThreadSaveInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PreferencesTableWelroRia;

/**
 * Bean for preferences db table; the most recently created row is used.
 */
@WelroRiaTable(tableName = "preferences")
public class Preferences implements WelroRiaInterface, OnNotMainThreadSaveInterface {

    // marks that no module has been set
    private static final int NO_MODULE = -1;

    /**
     * Volatile, so an instance set on one thread is seen at once by others. It stays null until
     * getPreferences finds a row.
     */
    public static volatile Preferences instance;
    /**
     * Starts as NO_MODULE (-1), which getModule(int) swaps for the caller's default.
     */
    public int module = NO_MODULE;
    public Location location;
    /**
     * Required column, filled by the constructor. getPreferences orders rows by it descending, so
     * the newest saved bean is the one loaded.
     */
    @WelroRiaField(canBeNull = false, columnName = "created_at")
    protected Date createdAt;
    /**
     * A random value per new bean, exposed as the row id through getId.
     */
    public UUID uuid;
    public UUID userId;
    public int tableNumber;
    public String email;
    public String accessToken;
    public String grantKey;
    public String clientID;
    public String serverUrl;
    public String privateToken;
    public String terminalShortId;
    public String clientSecret;
    public String assetsUrl;
    public String upMenuUrl;
    public boolean logged;
    public String loggedUser;
    public Menu menu;
    public long minTime;
    public String pusherOptions;


    /**
     * Every new bean gets a fresh id and the current date, so saving it makes it the newest row
     * that getPreferences picks after the cache is cleared.
     */
    public Preferences() {
        uuid = UUID.randomUUID();
        createdAt = PBLDateUtils.getDate();
    }

    public static Preferences getPreferences() {
        if (instance == null) {
            try {
                // Requests the single newest row; an empty table leaves instance null.
                List<Preferences> preferencesList = PreferencesTableWelroRia.getAll("created_at DESC", 1, 0);
                if (!preferencesList.isEmpty()) {
                    instance = preferencesList.get(0);
                }
            } catch (Exception e) {
                // Failures are only logged as warnings, and null is returned. Because instance
                // stays null, the next call queries the table again.
                Log.w(Preferences.class.getName(), e.toString());
            }
        }
        return (instance);
    }

    /**
     * Clears only the cache; the stored rows stay, and the next getPreferences reloads the newest
     * one.
     */
    public static void removePreferences() {
        instance = null;
    }

    public String getAccessToken() {
        // An empty token is rejected like a missing one; for example, "" throws.
        if ((accessToken == null) || (accessToken.isEmpty())) {
            throw new IllegalStateException("accessToken can not be null");
        }
        return accessToken;
    }

    public String getAssetsUrl() {
        if ((assetsUrl == null) || assetsUrl.isEmpty()) {
            throw new IllegalStateException("assetsUrl can not be null");
        }
        return assetsUrl;
    }

    public String getClientID() {
        if ((clientID == null) || clientID.isEmpty()) {
            throw new IllegalStateException("clientID can not be null");
        }
        return clientID;
    }

    public String getClientSecret() {
        if ((clientSecret == null) || clientSecret.isEmpty()) {
            throw new IllegalStateException("clientSecret  can not be null");
        }
        return clientSecret;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getEmail() {
        return email;
    }

    public String getGrantKey() {
        if ((grantKey == null) || grantKey.isEmpty()) {
            throw new IllegalStateException("grantKey can not be null");
        }
        return grantKey;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return PreferencesTableWelroRia.getJSONObject(this, inferface);
    }

    public Location getLocation() {
        // A location object without an id counts as missing too.
        if ((location == null) || (location.getId() == null)) {
            throw new IllegalStateException("Current location can not be null");
        }
        return location;
    }

    public String getLoggedUser() {
        if ((loggedUser == null) || loggedUser.isEmpty()) {
            throw new IllegalStateException("loggedUser can not be null");
        }
        return loggedUser;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * The primitive field is boxed, so the result is never null and is 0 when never set.
     */
    public Long getMinTime() {
        return minTime;
    }

    public Integer getModule() {
        // Returns -1 when no module was set; getModule(int) substitutes a default instead.
        return module;
    }

    public int getModule(int def) {
        // With module -1 and def 2 the result is 2; with module 3 the result is 3 whatever def is.
        if (module == NO_MODULE) return def;
        return module;
    }

    @Override
    public UUID getId() {
        return uuid;
    }

    public String getPrivateToken() {
        if ((privateToken == null) || privateToken.isEmpty()) {
            throw new IllegalStateException("privateToken can not be null");
        }
        return privateToken;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return PreferencesTableWelroRia.getPushableRow(this, inferface);
    }

    public String getPusherOptions() {
        return pusherOptions;
    }

    public String getServerUrl() {
        if ((serverUrl == null) || serverUrl.isEmpty()) {
            throw new IllegalStateException("serverUrl can not be null");
        }
        return serverUrl;
    }

    public Integer getTableNumber() {
        return tableNumber;
    }

    public String getTerminalShortId() {
        // Only the empty string is checked here; a null field throws NullPointerException from
        // equals instead.
        if (terminalShortId.equals("")) {
            throw new IllegalStateException("terminalShortId can not be less than 1");
        }
        return terminalShortId;
    }

    public String getUpMenuUrl() {
        if ((upMenuUrl == null) || upMenuUrl.isEmpty()) {
            throw new IllegalStateException("serverUrl can not be null");
        }
        return upMenuUrl;
    }

    public UUID getUserId() {
        if (userId == null) {
            throw new IllegalStateException("userId can not be null");
        }
        return userId;
    }

    public boolean isLogged() {
        return logged;
    }

    @Override
    public void persist() {
        // Delegates saving to PBLUtils.executeSave; the actual write happens in save.
        PBLUtils.executeSave(this);
    }

    @Override
    public void refresh() {
        PreferencesTableWelroRia.refresh(this);
    }

    @Override
    public void save(Object... params) {
        // Any exception is logged and swallowed, so a failed write leaves the in-memory bean
        // unchanged and reports nothing to the caller.
        try {
            PreferencesTableWelroRia.persist(this);
        } catch (Exception e) {
            Log.e(Preferences.class.getName(), e.toString(), e);
        }
    }

    public Preferences setAccessToken(String accessToken) {
        if ((accessToken == null) || accessToken.isEmpty()) {
            throw new IllegalStateException("accessToken can not be null");
        }
        this.accessToken = accessToken;
        return this;
    }

    public Preferences setAssetsUrl(String assetsUrl) {
        if ((assetsUrl == null) || assetsUrl.isEmpty()) {
            throw new IllegalStateException("assetsUrl can not be null");
        }
        this.assetsUrl = assetsUrl;
        return this;
    }

    public Preferences setClientID(String clientID) {
        if ((clientID == null) || clientID.isEmpty()) {
            throw new IllegalStateException("clientID can not be null");
        }
        this.clientID = clientID;
        return this;
    }

    public Preferences setClientSecret(String clientSecret) {
        if ((clientSecret == null) || clientSecret.isEmpty()) {
            throw new IllegalStateException("clientSecret can not be null");
        }
        this.clientSecret = clientSecret;
        return this;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Preferences setEmail(String email) {
        this.email = email;
        return this;
    }

    public Preferences setGrantKey(String grantKey) {
        if ((grantKey == null) || grantKey.isEmpty()) {
            throw new IllegalStateException("grantKey can not be null");
        }
        this.grantKey = grantKey;
        return this;
    }

    /**
     * Typed overload that assigns directly with no parsing.
     */
    public void setId(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setId(Object id) {
        // Strings are parsed with UUID.fromString, which throws IllegalArgumentException on
        // malformed text. Values that are neither a String nor a UUID, including null, leave the
        // id unchanged.
        if (id instanceof String) {
            uuid = UUID.fromString((String) id);
        } else if (id instanceof UUID) {
            uuid = (UUID) id;
        }
    }

    public Preferences setLocation(Location location) {
        if ((location == null) || (location.getId() == null)) {
            throw new IllegalStateException("Location can not be null");
        }
        this.location = location;
        return this;
    }

    public Preferences setLogged(boolean logged) {
        this.logged = logged;
        return this;
    }

    public Preferences setLoggedUser(String loggedUser) {
        if ((loggedUser == null) || loggedUser.isEmpty()) {
            throw new IllegalStateException("loggedUser can not be null");
        }
        this.loggedUser = loggedUser;
        return this;
    }

    public Preferences setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public Preferences setMinTime(long time) {
        this.minTime = time;
        return this;
    }

    public Preferences setModule(int module) {
        this.module = module;
        return this;
    }

    public Preferences setPrivateToken(String privateToken) {
        if ((privateToken == null) || privateToken.isEmpty()) {
            throw new IllegalStateException("privateToken can not be null");
        }
        this.privateToken = privateToken;
        return this;
    }

    public Preferences setPusherOptions(String pusherOptions) {
        this.pusherOptions = pusherOptions;
        return this;
    }

    public Preferences setServerUrl(String serverUrl) {
        if ((serverUrl == null) || serverUrl.isEmpty()) {
            throw new IllegalStateException("serverUrl can not be null");
        }
        this.serverUrl = serverUrl;
        return this;
    }

    public Preferences setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
        return this;
    }

    public Preferences setTerminalShortId(String terminalShortId) {
        // A null argument throws NullPointerException from isEmpty, while an empty one throws
        // IllegalStateException.
        if (terminalShortId.isEmpty()) {
            throw new IllegalStateException("terminalShortId can not be less not 1");
        }
        this.terminalShortId = terminalShortId;
        return this;
    }

    public Preferences setUpMenuUrl(String upMenuUrl) {
        if ((upMenuUrl == null) || upMenuUrl.isEmpty()) {
            throw new IllegalStateException("clientSecret can not be null");
        }
        // Every "http:" in the value becomes "https:", so an http scheme is upgraded and an https
        // value stays the same.
        this.upMenuUrl = upMenuUrl.replace("http:", "https:");
        return this;
    }

    public Preferences setUserId(UUID userId) {
        if (userId == null) {
            throw new IllegalStateException("userId can not be null");
        }
        this.userId = userId;
        return this;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // A SQLException is only logged and not rethrown, so the caller cannot tell whether
            // the update succeeded.
            PreferencesTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Preferences.class.getSimpleName(), e.toString(), e);
        }
    }
}
