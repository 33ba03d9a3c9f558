/*
 * Keeps the terminal-management schedule and flags: when configuration and status were last
 * fetched or tried, the intervals the server set, and whether configuration, an application update
 * or the terminal are flagged. initialise loads the shared instance from the tms_properties table,
 * and it must run before getInstance, which throws otherwise. getInstance hands out copies;
 * callers change a copy through the setters and mark methods. save then pushes the copy into the
 * shared instance and writes every persisted field in one database transaction. The due and
 * overdue checks compare elapsed wall-clock milliseconds with the stored intervals.
 */
package com.tellalix.cardeasemobile;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TmsConfigurationErrorCode;

import java.util.Date;

/**
 * Represents the state of the terminal for the TMS service.
 *
 * A single shared instance holds the values that are persisted in the database.
 */
class TmsState {

    public long lastSuccessfulConfigUpdateTime;
    /**
     * Stored under the key requireFullConfigUpdate, not the field name.
     */
    public boolean fullConfigUpdateRequired;
    public String lastConfigUpdateUtc;
    public int maximumDaysBetweenConfigUpdates;
    public String applicationUpdateRequired;
    public boolean configUpdateRequired;
    public int minimumMinutesBetweenStatusChecks;
    public long lastSuccessfulStatusUpdateTime;
    public long lastAttemptedStatusUpdateTime;
    public boolean terminalState;
    public String lastVersionConfigUpdatePerformed;

    public static TmsState instance;

    /**
     * Not loaded, saved or copied by copyState, so every copy returned by getInstance starts with
     * false.
     */
    public boolean configDownloaded;

    public TmsState() {

        OfflineStorage database = OfflineStorage.getInstance();

        // Defaults apply when a key is missing. A full configuration update is required, the times
        // are 0 so every elapsed-time check starts out due, and status checks are 60 minutes
        // apart.
        this.lastSuccessfulConfigUpdateTime = database.getLong("tms_properties", "lastSuccessfulConfigUpdateTime", 0);
        this.fullConfigUpdateRequired = database.getBoolean("tms_properties", "requireFullConfigUpdate", true);
        this.lastConfigUpdateUtc = database.getString("tms_properties", "lastConfigUpdateUtc", null);
        this.maximumDaysBetweenConfigUpdates = database.getInt("tms_properties", "maximumDaysBetweenConfigUpdates", 0);
        this.applicationUpdateRequired = database.getString("tms_properties", "applicationUpdateRequired", null);
        this.configUpdateRequired = database.getBoolean("tms_properties", "configUpdateRequired", false);
        this.minimumMinutesBetweenStatusChecks = database.getInt("tms_properties", "minimumMinutesBetweenStatusChecks", 60);
        this.lastSuccessfulStatusUpdateTime = database.getLong("tms_properties", "lastSuccessfulStatusUpdateTime", 0);
        this.lastAttemptedStatusUpdateTime = database.getLong("tms_properties", "lastAttemptedStatusUpdateTime", 0);
        this.terminalState = database.getBoolean("tms_properties", "terminalState", false);
        this.lastVersionConfigUpdatePerformed = database.getString("tms_properties", "lastVersionConfigUpdatePerformed", null);
    }

    public TmsState(TmsState state) {
        copyState(state, this);
    }

    public static synchronized void initialise() {
        instance = new TmsState();
    }

    /**
     * Copies every persisted field but not configDownloaded. A new persisted field must be added
     * here as well as in the loading constructor and in save.
     */
    public static void copyState(TmsState source, TmsState target) {

        target.lastSuccessfulConfigUpdateTime = source.lastSuccessfulConfigUpdateTime;
        target.fullConfigUpdateRequired = source.fullConfigUpdateRequired;
        target.lastConfigUpdateUtc = source.lastConfigUpdateUtc;
        target.maximumDaysBetweenConfigUpdates = source.maximumDaysBetweenConfigUpdates;
        target.applicationUpdateRequired = source.applicationUpdateRequired;
        target.configUpdateRequired = source.configUpdateRequired;
        target.minimumMinutesBetweenStatusChecks = source.minimumMinutesBetweenStatusChecks;
        target.lastSuccessfulStatusUpdateTime = source.lastSuccessfulStatusUpdateTime;
        target.lastAttemptedStatusUpdateTime = source.lastAttemptedStatusUpdateTime;
        target.terminalState = source.terminalState;
        target.lastVersionConfigUpdatePerformed = source.lastVersionConfigUpdatePerformed;
    }

    public static synchronized boolean isInitialised() {
        return instance != null;
    }

    public static synchronized TmsState getInstance() {

        if (!isInitialised()) throw new CardEaseMobileInitialisationException("CardEaseMobile hasn't been initialised");

        // A defensive copy is returned; changes reach the shared instance and the database only through save().
        return new TmsState(instance);
    }

    /**
     * Returns to the uninitialised state, after which getInstance throws until initialise runs
     * again.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }

    public void setLastConfigUpdateUtc(String configUpdateUtc) { lastConfigUpdateUtc = configUpdateUtc; }

    public void setTerminalState(boolean terminalState) { this.terminalState = terminalState; }

    /** Whether the last configuration download arrived. */
    public void setConfigDownloaded(boolean configDownloaded) { this.configDownloaded = configDownloaded; }

    /**
     * Compares the time since the last successful configuration update with multiplier times the
     * maximum interval in milliseconds. For 7 days and multiplier 1.5 the limit is 604,800,000 ×
     * 1.5 = 907,200,000 ms, that is 10.5 days. With a maximum of 0, any elapsed time makes it
     * overdue.
     */
    public boolean isConfigUpdateOverdue(double multiplier) {
        return ((new Date().getTime() - lastSuccessfulConfigUpdateTime) > (multiplier * (maximumDaysBetweenConfigUpdates * (24 * 60 * 60 * 1000L))));
    }

    /**
     * Non-numeric text, null included, becomes a TmsConfigurationException; zero and negative
     * numbers are stored as given.
     */
    public void setMaximumDaysBetweenConfigUpdates(String maximumDaysBetweenConfigUpdates) throws TmsConfigurationException {

        try {
            this.maximumDaysBetweenConfigUpdates = Integer.parseInt(maximumDaysBetweenConfigUpdates);
        } catch (NumberFormatException e) {
            throw new TmsConfigurationException(TmsConfigurationErrorCode.MaximumDaysBetweenConfigurationUpdates);
        }
    }

    /**
     * Text longer than one character is rejected. Exactly "0" records the current software
     * version, while an empty string or any other single character clears the flag.
     */
    public void setApplicationUpdateRequired(String applicationUpdateRequired) throws TmsConfigurationException {

        if (applicationUpdateRequired.length() > 1)
            throw new TmsConfigurationException(TmsConfigurationErrorCode.ApplicationState);

        if (applicationUpdateRequired.length() == 1 && applicationUpdateRequired.charAt(0) == '0')
            this.applicationUpdateRequired = CardEaseMobileProperties.getSoftwareVersion();
        else
            this.applicationUpdateRequired = null;
    }

    /**
     * Any non-empty string, even "0", sets the flag; only an empty string clears it.
     */
    public void setConfigUpdateRequired(String configUpdateRequired) {

        if (configUpdateRequired.length() > 0)
            this.configUpdateRequired = true;
        else
            this.configUpdateRequired = false;
    }

    /**
     * The shared instance is updated first, under the class lock, so it holds these values even if
     * a later database write throws.
     */
    public void save() throws StorageException {
        synchronized (TmsState.class) {
            if (instance != null)
                TmsState.copyState(this, instance);
        }
        OfflineStorage database = OfflineStorage.getInstance();
        database.beginTransaction();
        try {
        database.setLong("tms_properties", "lastSuccessfulConfigUpdateTime", lastSuccessfulConfigUpdateTime);
        database.setBoolean("tms_properties", "requireFullConfigUpdate", fullConfigUpdateRequired);
        database.setString("tms_properties", "lastConfigUpdateUtc", lastConfigUpdateUtc);
        database.setInt("tms_properties", "maximumDaysBetweenConfigUpdates", maximumDaysBetweenConfigUpdates);
        database.setString("tms_properties", "applicationUpdateRequired", applicationUpdateRequired);
        database.setBoolean("tms_properties", "configUpdateRequired", configUpdateRequired);
        database.setInt("tms_properties", "minimumMinutesBetweenStatusChecks", minimumMinutesBetweenStatusChecks);
        database.setLong("tms_properties", "lastSuccessfulStatusUpdateTime", lastSuccessfulStatusUpdateTime);
        database.setLong("tms_properties", "lastAttemptedStatusUpdateTime", lastAttemptedStatusUpdateTime);
        database.setBoolean("tms_properties", "terminalState", terminalState);
        database.setString("tms_properties", "lastVersionConfigUpdatePerformed", lastVersionConfigUpdatePerformed);
        // Reached only when every write above has returned; endTransaction runs in either case.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Non-numeric text and zero are rejected; a negative count is stored.
     */
    public void setMinimumMinutesBetweenStatusChecks(String minimumMinutesBetweenStatusChecks) throws TmsConfigurationException {

        int minimumMinutesBetweenStatusChecksInt = 0;

        try {
            minimumMinutesBetweenStatusChecksInt = Integer.parseInt(minimumMinutesBetweenStatusChecks);
        } catch (NumberFormatException e) {
            throw new TmsConfigurationException(TmsConfigurationErrorCode.MinimumMinutesBetweenStatusUpdates);
        }

        if (minimumMinutesBetweenStatusChecksInt == 0)
            throw new TmsConfigurationException(TmsConfigurationErrorCode.MinimumMinutesBetweenStatusUpdates);

        this.minimumMinutesBetweenStatusChecks = minimumMinutesBetweenStatusChecksInt;
    }

    public void requireFullConfigUpdate() {
        fullConfigUpdateRequired = true;
    }

    /**
     * Expects three flags separated by bars, such as 1|1|1. The state is true unless any flag is
     * the character '0', so 1|0|1 gives false and 1|x|1 gives true.
     */
    public void parseTerminalState(String terminalState) throws TmsConfigurationException {

        if (terminalState.length() != 5)
            throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalState);

        if ((terminalState.charAt(1) != '|') || (terminalState.charAt(3) != '|'))
            throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalState);

        if ((terminalState.charAt(0) == '0') || (terminalState.charAt(2) == '0') || (terminalState.charAt(4) == '0'))
            this.terminalState = false;
        else
            this.terminalState = true;
    }

    /**
     * Clearing both flags and storing the current version keeps isConfigUpdateDue false until the
     * interval passes, a flag is set again or the software version changes.
     */
    public void markConfigUpdated() {
        fullConfigUpdateRequired = false;
        lastSuccessfulConfigUpdateTime = (new Date()).getTime();
        configUpdateRequired = false;
        lastVersionConfigUpdatePerformed = CardEaseMobileProperties.getSoftwareVersion();
    }

    /**
     * Uses the same tests as isConfigUpdateDue, but the time limit is 95 percent of the interval.
     * For 10 days that is 864,000,000 × 0.95 = 820,800,000 ms, or 9.5 days.
     */
    public boolean isConfigUpdateDueSoon() {

        if (fullConfigUpdateRequired || configUpdateRequired)
            return true;

        if (!(CardEaseMobileProperties.getSoftwareVersion().equals(lastVersionConfigUpdatePerformed)))
            return true;

        return ((new Date().getTime() - lastSuccessfulConfigUpdateTime) > (maximumDaysBetweenConfigUpdates * (24 * 60 * 60 * 1000L) * 0.95));
    }

    /**
     * A version mismatch also counts as due, and that includes a stored version of null, the
     * default when nothing was saved.
     */
    public boolean isConfigUpdateDue() {

        if (fullConfigUpdateRequired || configUpdateRequired)
            return true;

        if (!(CardEaseMobileProperties.getSoftwareVersion().equals(lastVersionConfigUpdatePerformed)))
            return true;

        return ((new Date().getTime() - lastSuccessfulConfigUpdateTime) > (maximumDaysBetweenConfigUpdates * (24 * 60 * 60 * 1000L)));
    }

    public boolean isFullConfigUpdateRequired() { return fullConfigUpdateRequired; }

    public String getLastConfigUpdateUtc() { return lastConfigUpdateUtc; }

    /**
     * True only while the running software version equals the one stored by
     * setApplicationUpdateRequired, so the flag lapses once the application version changes.
     */
    public boolean isApplicationUpdateRequired() {

        boolean isRequired = false;

        if ((applicationUpdateRequired != null) && applicationUpdateRequired.equals(CardEaseMobileProperties.getSoftwareVersion()))
            isRequired = true;

        return isRequired;
    }

    /**
     * Measured from the last attempt, successful or not, with a 1.5 factor. For 60 minutes the
     * limit is 3,600,000 × 1.5 = 5,400,000 ms, or 90 minutes.
     */
    public boolean isStatusUpdateDue() {
        return ((new Date()).getTime() - lastAttemptedStatusUpdateTime) > (minimumMinutesBetweenStatusChecks * (60 * 1000L) * 1.5);
    }

    /**
     * Measured from the last success, with no factor: 60 minutes gives a limit of 3,600,000 ms.
     */
    public boolean isStatusCheckDue() {
        return ((new Date()).getTime() - lastSuccessfulStatusUpdateTime) > (minimumMinutesBetweenStatusChecks * (60 * 1000L));
    }

    public void markStatusAttempted() {
        lastAttemptedStatusUpdateTime = ((new Date()).getTime());
    }

    /**
     * A success also counts as an attempt, so both timestamps move together.
     */
    public void markStatusUpdated() {
        lastAttemptedStatusUpdateTime = lastSuccessfulStatusUpdateTime = ((new Date()).getTime());
    }

    public boolean isTerminalState() { return terminalState; }
}
