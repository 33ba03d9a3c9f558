/*
 * Keeps eight named string-to-string config maps in memory. Each map is loaded at construction
 * from a Java-serialized HashMap file under the base directory, and static helpers reach it
 * through one shared instance. Reads return the raw string or parse it into a number, a boolean or
 * a JSON-array-encoded collection. Writes go through putValue, which changes the in-memory map
 * under the configMaps lock and, only when the value really differs, hands this object and the
 * file name to PBLUtils.executeSave; save then rewrites that one file. The class also keeps
 * encrypted snapshot files and plain-text printout files in sibling directories, and
 * createPbStorage must run before any static helper, because each one calls getInstance().
 */
package com.galmelor.poslib.utils;

import android.os.Environment;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.interfaces.OnNotMainThreadSaveInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PBLStorageUtils implements OnNotMainThreadSaveInterface {

    /**
     * Config file names; each is both the key in configMaps and the file name under the base
     * directory.
     */
    public static final String
            CONFIG_FILE = "config.ini",
            CONFIG_KIOSK_MODE = "config_kiosk_mode.ini",
            EMENU_FILE = "config_emenu.ini",
            KDS_FILE = "config_kds.ini",
            DEVICES_FILE = "config_devices.ini",
            REPORTS_FILE = "config_reports.ini",
            TERMINAL_FILE = "config_terminal.ini",
            SETTINGS_FILE = "config_settings.ini";

    /**
     * Set only by createPbStorage; until then getInstance() returns null and every static helper
     * would fail on it.
     */
    protected static PBLStorageUtils instance;

    /**
     * Shared list of snapshot file names; removeSnapshot locks on the list itself, so other code
     * touching it should do the same.
     */
    public static final List<String> SNAPSHOTS_COMPLETE = new LinkedList<>();

    public final POSlibApp app;
    /**
     * Maps each config file name to its own HashMap of string keys to string values, and doubles
     * as the lock for every read and write of those maps.
     */
    public final HashMap configMaps;
    /**
     * The app's external files dir, or the external storage root when that is null; the base and
     * snapshot dirs are built under it.
     */
    public final String basePath;

    public PBLStorageUtils(final POSlibApp app) {
        this.app = app;

        // basePath must be set before the loads below, because getConfigFilePath builds each path
        // from it.
        File f = app.getExternalFilesDir(null);
        if (f == null) {
            f = Environment.getExternalStorageDirectory();
        }
        basePath = f.getPath();

        configMaps = new HashMap();

        // A missing or unreadable file yields an empty map, so every constant always has a
        // non-null map after construction.
        configMaps.put(CONFIG_FILE, loadConfigMap(getConfigFilePath(CONFIG_FILE)));
        configMaps.put(CONFIG_KIOSK_MODE, loadConfigMap(getConfigFilePath(CONFIG_KIOSK_MODE)));
        configMaps.put(EMENU_FILE, loadConfigMap(getConfigFilePath(EMENU_FILE)));
        configMaps.put(KDS_FILE, loadConfigMap(getConfigFilePath(KDS_FILE)));
        configMaps.put(DEVICES_FILE, loadConfigMap(getConfigFilePath(DEVICES_FILE)));
        configMaps.put(REPORTS_FILE, loadConfigMap(getConfigFilePath(REPORTS_FILE)));
        configMaps.put(TERMINAL_FILE, loadConfigMap(getConfigFilePath(TERMINAL_FILE)));
        configMaps.put(SETTINGS_FILE, loadConfigMap(getConfigFilePath(SETTINGS_FILE)));
    }

    /**
     * Replaces any earlier instance, so static helpers called afterwards see only the maps loaded
     * here.
     */
    public static PBLStorageUtils createPbStorage(final POSlibApp app) {
        instance = new PBLStorageUtils(app);
        return instance;
    }

    /**
     * Creates the snapshots dir first, so a missing dir raises IOException instead of the delete
     * failing silently.
     */
    public static void deleteSnapshot(final String fileName) throws IOException {
        getInstance().createSnapshotsDir();
        File overnightSnapshotFile = new File(getInstance().getSnapshotsDirPath(false), fileName);
        overnightSnapshotFile.delete();
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so any other stored text reads
     * as false, not as the default.
     */
    public static boolean getBooleanValueForKey(final String file, final String key, final boolean defaultValue) {
        String value = getValueForKey(file, key);
        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * The default applies only to an absent key; a stored non-numeric string throws
     * NumberFormatException.
     */
    public static double getDoubleValueForKeyWithDefault(final String file, final String key, final double defaultValue) {
        String value = getValueForKey(file, key);
        if (value != null) {
            return Double.parseDouble(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Expects a JSON array of enum constant names, as written by putEmenuOptionsList; an unknown
     * name makes valueOf throw, and duplicates collapse while the first order is kept.
     */
    public static LinkedHashSet<EmenuOption> getEmenuOptionsList(final String file, final String key) throws Exception {
        final LinkedHashSet<EmenuOption> options = new LinkedHashSet<>();

        String json = getValueForKey(file, key);
        if (json != null) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                options.add(EmenuOption.valueOf(jsonArray.get(i).toString()));
            }
        }
        return options;
    }

    /**
     * Same parsing as getIntValueForKeyWithDefault: absent key gives the default, and non-numeric
     * text throws NumberFormatException.
     */
    public static int getIntValueForCashReportTypeKey(final String file, final String key, final int defaultValue) {
        String value = getValueForKey(file, key);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }

    public static int getIntValueForKeyWithDefault(final String file, final String key, final int defaultValue) {
        String value = getValueForKey(file, key);
        if (value != null) {
            return Integer.parseInt(value);
        } else {
            return defaultValue;
        }
    }

    public static long getLongValueForKeyWithDefault(final String file, final String key, final long defaultValue) {
        String value = getValueForKey(file, key);
        if (value != null) {
            return Long.parseLong(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns one nested object per config file, keyed by the file name, for example
     * {"config.ini": {...}, "config_kds.ini": {...}}; holding the configMaps lock gives a
     * consistent view across all eight maps.
     */
    public static JSONObject getPreferences() throws Exception {
        final PBLStorageUtils storage = getInstance();
        final JSONObject prefs = new JSONObject();
        HashMap hash = storage.getConfigMaps();
        synchronized (hash) {
            putConfigSection(hash, prefs, CONFIG_FILE);
            putConfigSection(hash, prefs, CONFIG_KIOSK_MODE);
            putConfigSection(hash, prefs, EMENU_FILE);
            putConfigSection(hash, prefs, KDS_FILE);
            putConfigSection(hash, prefs, DEVICES_FILE);
            putConfigSection(hash, prefs, REPORTS_FILE);
            putConfigSection(hash, prefs, TERMINAL_FILE);
            putConfigSection(hash, prefs, SETTINGS_FILE);
        }

        return prefs;
    }

    /**
     * Reverse of putSourcesList: a JSON array of Source names becomes a set in array order, and an
     * unknown name throws.
     */
    public static LinkedHashSet<PushableAbstractBean.Source> getSourcesList(final String file, final String key) throws Exception {
        final LinkedHashSet<PushableAbstractBean.Source> result = new LinkedHashSet<>();

        String json = getValueForKey(file, key);
        if (json != null) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(PushableAbstractBean.Source.valueOf(jsonArray.get(i).toString()));
            }
        }
        return result;
    }

    /**
     * An absent key gives an empty list; text that is not a JSON array throws JSONException.
     */
    public static List<String> getStringList(final String file, final String key) throws Exception {
        final List<String> result = new ArrayList<>();

        String json = getValueForKey(file, key);
        if (json != null) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.get(i).toString());
            }
        }
        return result;
    }

    /**
     * Unlike getStringList, an absent key returns defaultValue itself rather than an empty list,
     * but an empty stored array "[]" still returns an empty list.
     */
    public static List<String> getStringListWithDefault(final String file, final String key, List<String> defaultValue) throws Exception {
        final List<String> result = new ArrayList<>();

        String json = getValueForKey(file, key);
        if (json != null) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.get(i).toString());
            }
            return result;
        } else {
            return defaultValue;
        }
    }

    /**
     * Collects into a HashSet, so array order is lost and duplicates collapse.
     */
    public static Set<String> getStringSet(final String file, final String key) throws Exception {
        final Set<String> result = new HashSet<>();
        String json = getValueForKey(file, key);
        if (json != null) {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.get(i).toString());
            }
        }
        return result;
    }

    public static String getValueForKey(final String configFile, final String key) {
        return getInstance()
                .getValue(configFile, key);
    }

    /**
     * Catches any exception from the lookup, for example a config file name with no map, logs it
     * and returns the default.
     */
    public static String getValueForKeyWithDefault(final String configFile, final String key, final String defaultValue) {
        try {
            String value = getValueForKey(configFile, key);
            return (value == null ? defaultValue : value);
        } catch (Exception e) {
            Log.e(PBLStorageUtils.class.getName(), e.toString(), e);
            return defaultValue;
        }
    }

    public static PBLStorageUtils getInstance() {
        return instance;
    }

    /**
     * Stores the options as a JSON array string of constant names, for example ["A","B"], which
     * getEmenuOptionsList parses back in the same order.
     */
    public static void putEmenuOptionsList(final String file, final String key, final LinkedHashSet<EmenuOption> values) throws IOException {
        final JSONArray jsonArray = new JSONArray();
        for (EmenuOption option : values) {
            jsonArray.put(option.name());
        }
        getInstance()
                .putValue(file, key, jsonArray.toString());
    }

    /**
     * A null value removes the key, because putValue treats null as a removal.
     */
    public static void putKey(final String configFile, final String key, final String value) {
        getInstance()
                .putValue(configFile, key, value);
    }

    public static void putSourcesList(final String file, final String key, final LinkedHashSet<PushableAbstractBean.Source> values)
            throws IOException {
        final JSONArray jsonArray = new JSONArray();
        for (PushableAbstractBean.Source source : values) {
            jsonArray.put(source.name());
        }
        getInstance()
                .putValue(file, key, jsonArray.toString());
    }

    public static void putStringList(final String file, final String key, final List<String> values)
            throws IOException {
        final JSONArray jsonArray = new JSONArray();
        for (String value : values) {
            jsonArray.put(value);
        }
        getInstance().putValue(file, key, jsonArray.toString());
    }

    public static void putStringSet(final String file, final String key, final Set<String> values)
            throws IOException {
        final JSONArray jsonArray = new JSONArray();
        for (String value : values) {
            jsonArray.put(value);
        }
        getInstance().putValue(file, key, jsonArray.toString());
    }

    public static void removeKey(final String file, final String key) {
        getInstance()
                .removeValue(file, key);
    }

    /**
     * The snapshot is decrypted with the app cipher and snapshots key and must parse as a single
     * JSON object.
     */
    public static JSONObject readSnapshot(final String fileName, final POSlibApp app)
            throws IOException, JSONException {
        getInstance().createSnapshotsDir();
        File overnightSnapshotFile = new File(getInstance().getSnapshotsDirPath(false), fileName);

        // A missing snapshot is dropped from SNAPSHOTS_COMPLETE before the exception, so later
        // lookups no longer list it.
        if (!overnightSnapshotFile.isFile()) {
            removeSnapshot(fileName);
            throw new IOException("snapshot does not exist or is not a file: " + overnightSnapshotFile.getAbsolutePath());
        }

        byte[] data = FileUtils.readFileToByteArray(overnightSnapshotFile);
        String snapshot = app.getCipher().decrypt(data, app.getSnapshotsKey(), 100);

        return new JSONObject(snapshot);
    }

    /**
     * list() returns null when the path is not a readable directory; the returned list is
     * fixed-size, so callers cannot add or remove names.
     */
    public static List<String> readSnapshotNames() throws IOException {
        getInstance().createSnapshotsDir();
        File overnightSnapshotsDir = new File(getInstance().getSnapshotsDirPath(false));

        if (overnightSnapshotsDir.list() == null) {
            throw new IOException("snapshot dir is not available");
        }

        return Arrays.asList(overnightSnapshotsDir.list());
    }

    public static void removeSnapshot(String filename) {
        synchronized (SNAPSHOTS_COMPLETE) {
            SNAPSHOTS_COMPLETE.remove(filename);
        }
    }

    /**
     * Printouts are plain UTF-8 text and an existing file of the same name is overwritten.
     */
    public static void savePrintout(final String content, final String fileName)
            throws IOException {
        getInstance().createPrintoutsDir();
        FileUtils.write(new File(getInstance().getPrintoutsDirPath(false), fileName), content,
                "UTF-8");
    }

    /**
     * Counterpart of readSnapshot: content is encrypted with the same cipher, key and count before
     * writing, and any existing file of that name is replaced.
     */
    public static void saveSnapshot(final String content, final String fileName, final POSlibApp app)
            throws IOException {
        getInstance().createSnapshotsDir();
        byte[] data = app.getCipher().encryptWithKey(content, app.getSnapshotsKey(), 100);

        File snapshotFile = new File(getInstance().getSnapshotsDirPath(false), fileName);
        FileUtils.writeByteArrayToFile(snapshotFile, data);
    }

    /**
     * Any failure, such as a missing file, a corrupt stream or an unexpected class, is logged and
     * an empty map is returned instead of an exception.
     */
    public static HashMap loadConfigMap(final String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only HashMap and String may be deserialized, so the file can hold nothing
                    // but a map of strings; any other class aborts the read.
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "unexpected class in config file");
                    }
                    return super.resolveClass(desc);
                }
            };
            HashMap config = (HashMap) ois.readObject();
            ois.close();
            fis.close();

            return config;
        } catch (Exception e) {
            Log.w(PBLStorageUtils.class.getName(), "Create new config hash " + e, e);
        } finally {
            IOUtils.closeQuietly(fis);
        }

        // Reached only when reading failed; this empty map is what later writes fill and save
        // creates the file from.
        return new HashMap();
    }

    /**
     * A file name with no map still adds an empty object under that name, because putMapIntoJson
     * skips a null map.
     */
    public static void putConfigSection(final HashMap hash, final JSONObject prefs, final String fileName)
            throws Exception {
        JSONObject temp = new JSONObject();
        putMapIntoJson((HashMap) hash.get(fileName), temp);
        prefs.put(fileName, temp);
    }

    /**
     * Assumes every key is a String; values are copied into the JSON object as they are.
     */
    public static void putMapIntoJson(final HashMap map, final JSONObject json)
            throws Exception {
        if (map != null) {
            for (Object key : map.keySet()) {
                json.put((String) key, map.get(key));
            }
        }
    }

    /**
     * Succeeds when the dir already exists; throws only if it is missing and cannot be created.
     */
    public final void createBaseDir() throws IOException {
        File dir = new File(getBaseDirPath(false));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("unable to create dir " + dir.getAbsolutePath());
        }
    }

    public final void createPrintoutsDir() throws IOException {
        File dir = new File(getPrintoutsDirPath(false));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("unable to create dir " + dir.getAbsolutePath());
        }
    }

    public final void createSnapshotsDir() throws IOException {
        File dir = new File(getSnapshotsDirPath(false));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("unable to create dir " + dir.getAbsolutePath());
        }
    }

    /**
     * With false the path is basePath plus "pos_b", which is where every config file lives.
     */
    public final String getBaseDirPath(final boolean useExternalStorage) {
        return (useExternalStorage
                ? Environment.getExternalStorageDirectory().getPath()
                : basePath)
                + File.separator + "pos_b";
    }

    public final String getConfigFilePath(final String fileName) {
        return getBaseDirPath(false) + File.separator + fileName;
    }

    /**
     * Locks the instance and then configMaps; other methods lock configMaps alone, so callers must
     * not hold configMaps and wait on this instance.
     */
    public final synchronized HashMap getConfigMap(final String file) {
        synchronized (configMaps) {
            return (HashMap) configMaps.get(file);
        }
    }

    /**
     * Returns the live shared map, not a copy; callers must synchronize on it while iterating, as
     * getPreferences does.
     */
    public HashMap getConfigMaps() {
        synchronized (configMaps) {
            return configMaps;
        }
    }

    /**
     * With false this uses app.getExternalFilesDir directly rather than basePath, so printouts do
     * not get the external storage fallback that configs and snapshots use.
     */
    public final String getPrintoutsDirPath(final boolean useExternalStorage) {
        return (useExternalStorage
                ? Environment.getExternalStorageDirectory()
                : app.getExternalFilesDir(null))
                + File.separator + "pos_printouts";
    }

    public final String getSnapshotsDirPath(boolean useExternalStorage) {
        return (useExternalStorage
                ? Environment.getExternalStorageDirectory().getPath()
                : basePath)
                + File.separator + "pos_b_snapshots";
    }

    /**
     * An unknown file name has no map, so the cast map is null and the lookup throws
     * NullPointerException; getValueForKeyWithDefault catches this case.
     */
    public final String getValue(final String file, final String key) {
        synchronized (configMaps) {
            return (String) ((HashMap) configMaps.get(file)).get(key);
        }
    }

    /**
     * An unknown file name changes nothing and triggers no save.
     */
    public final void putValue(final String file, final String key, final String value) {
        boolean valueChanged = false;
        synchronized (configMaps) {
            HashMap hash = (HashMap) configMaps.get(file);
            if (hash != null) {
                String oldValue = (String) hash.get(key);
                // True when exactly one side is null or both differ: old "a" and new "a" gives
                // false, old null and new null gives false, old "a" and new null gives true and
                // removes the key, old null and new "b" gives true and adds it.
                valueChanged = (oldValue != null && !oldValue.equals(value))
                        || (value != null && !value.equals(oldValue));
                if (valueChanged) {
                    if (value == null) {
                        hash.remove(key);
                    } else {
                        hash.put(key, value);
                    }
                }
            }
        }
        // The save is requested outside the lock so writing the file does not block readers of
        // configMaps.
        if (valueChanged) {
            PBLUtils.executeSave(this, file);
        }
    }

    public final void removeValue(final String file, final String key) {
        putValue(file, key, null);
    }

    /**
     * data[0] must be one of the config file name constants; errors are logged and never thrown
     * back to the caller.
     */
    @Override
    public void save(final Object... data) {
        String file = (String) data[0];

        FileOutputStream fos = null;
        try {
            createBaseDir();
            String fileName = getConfigFilePath(file);

            File f = new File(fileName);
            // Writes only if the path is already a file or could be created, so a directory at
            // that path is skipped without any error.
            if (f.isFile() || f.createNewFile()) {
                fos = new FileOutputStream(fileName);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                HashMap eventsMap = getConfigMap(file);
                // reset clears the stream's handle table and writeUnshared writes the map afresh;
                // holding configMaps while serializing keeps putValue from changing the map
                // mid-write.
                oos.reset();
                synchronized (configMaps) {
                    oos.writeUnshared(eventsMap);
                }
                oos.flush();
                // Forces the bytes to the storage device before closing, so the file is complete
                // on disk once the save is logged.
                fos.getFD().sync();
                oos.close();
                fos.close();

                Log.d(PBLStorageUtils.class.getName(), "Saved config hash " + file);
            }
        } catch (Exception e) {
            Log.e(PBLStorageUtils.class.getName(), e.toString(), e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
}
