/*
 * Keeps kitchen display settings as JSON in config_kds.ini under key kds_es, keyed by integer
 * index, and starts or stops a KitchenServer for each display on its own thread. getKDSes reads
 * the map, while addKDS and removeKDS read it, change it and write it back through saveKDSes.
 * startKDSes clears the stored displays when the saved location differs from the app's. It then
 * starts servers for nonzero indices that have no server among the broadcast receiver's servers,
 * matched by listening port.
 */
package org.velterix.galmelor.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLStorageUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.sync.server.KitchenServer;

public class PBKDSUtils {
    public static String LOG_TAG = PBKDSUtils.class.getSimpleName();

    /**
     * Read, change and write: any existing entry under id is replaced by kds.
     */
    public static void addKDS(Integer id, KitchenType kds) throws Exception {
        Map<Integer, KitchenType> kitchenDisplays = getKDSes();
        if(kitchenDisplays.get(id) != null) {
            kitchenDisplays.remove(id);
        }
        kitchenDisplays.put(id, kds);
        saveKDSes(kitchenDisplays);
    }

    /**
     * Each display is serialized by Gson into a string and stored as a string value in the root
     * object, so getKDSes must parse each value again. Any failure is rethrown unchecked through
     * sneakyThrow.
     */
    public static void saveKDSes(Map<Integer, KitchenType> kitchenDisplays) {
        try {
            JSONObject root = new JSONObject();
            Gson gson = new Gson();

            for(Integer integer : kitchenDisplays.keySet()) {
                root.put(integer.toString(), gson.toJson(kitchenDisplays.get(integer)));
            }

            PBLStorageUtils.putKey("config_kds.ini", "kds_es", root.toString());
        } catch(Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * The server starts on a new thread; an IOException from start is logged and the thread ends.
     */
    public static void startServerInThread(final KitchenServerWebInterface server) {
        Thread thread = new Thread(() -> {
            try {
                ((NanoHTTPD) server).start();
            } catch(IOException ioe) {
                Log.e(LOG_TAG, ioe.toString(), ioe);
            }
        });
        thread.start();
    }

    /**
     * Returns an empty map when nothing is stored. Each key must parse as an Integer, or a
     * NumberFormatException is thrown.
     */
    public static Map<Integer, KitchenType> getKDSes() throws Exception {
        Map<Integer, KitchenType> kitchenDisplays = new HashMap<>();

        Gson gson = new Gson();

        String storageContent = PBLStorageUtils.getValueForKey("config_kds.ini", "kds_es");

        if (storageContent != null){
            JSONObject root = new JSONObject(storageContent);
            Iterator<String> it = root.keys();
            while (it.hasNext()) {
                Integer idx = Integer.valueOf(it.next());

                String kitchenDisplaysStr = root.get(idx.toString()).toString();
                KitchenType kitchenDisplay = gson.fromJson(kitchenDisplaysStr, KitchenType.class);
                kitchenDisplay.getRoomsList().remove(UUID.fromString("00000000-0000-0000-0000-000000000000"));
                kitchenDisplay.createTargets();
                kitchenDisplays.put(idx, kitchenDisplay);
            }
        }
        return kitchenDisplays;
    }

    /**
     * Matches a server whose listening port equals the index; if several match, the last one wins,
     * and null is returned when none does.
     */
    public static KitchenServer getKitchenServer(int kdsIdx, List<KitchenServer> servers) {
        KitchenServer server = null;
        for (KitchenServer kitchenServer : servers) {
            if (kitchenServer.getListeningPort() == kdsIdx)
                server = kitchenServer;
        }
        return server;
    }

    public static void removeKDS(Integer id) throws Exception {
        Map<Integer, KitchenType> kitchenDisplays = getKDSes();
        kitchenDisplays.remove(id);
        saveKDSes(kitchenDisplays);
    }

    public static void startKDSes(GalmelorApplication app) {
        try {
            Map<Integer, KitchenType> kitchenDisplays = new HashMap<>();

            // On a new or changed location, the location is stored and an empty map is saved, so
            // no display is started in this call.
            if (app.getLocationId().equals(PBLStorageUtils.getValueForKey("config_kds.ini", "kitchen_type_location"))){
                kitchenDisplays = getKDSes();
            }else {
                PBLStorageUtils.putKey("config_kds.ini", "kitchen_type_location", app.getLocationId());
                saveKDSes(kitchenDisplays);
            }

            List<KitchenServer> servers = app.getKitchenBroadcastReceiver().getServers();

            for (Integer idx : kitchenDisplays.keySet()) {
                KitchenServer kitchenServer = null;
                // Index 0 never gets a server here.
                if (idx != 0)
                    kitchenServer = getKitchenServer(idx, servers);

                if (idx != 0 && kitchenServer == null) {
                    final KitchenType kitchenDisplay = kitchenDisplays.get(idx);
                    // Presentation displays with a channel use the channel constructor; all other
                    // displays use the plain one.
                    if (kitchenDisplay != null && kitchenDisplay.getServiceType() == KitchenType.KitchenServiceType.presentation &&
                            kitchenDisplay.getChannel() != null) {
                        final KitchenServer server = new KitchenServer(app, idx, kitchenDisplay.getChannel(), kitchenDisplay);
                        startServerInThread(server);
                    } else {
                        final KitchenType kitchenType = kitchenDisplays.get(idx);
                        if (kitchenType != null) {
                            final KitchenServer server = new KitchenServer(app, kitchenType, idx);
                            startServerInThread(server);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

    /**
     * Toggles a server: null starts a new one and returns it, while non-null stops the given
     * server and returns null, which callers should store.
     */
    public static KitchenServerWebInterface startOrStopKitchenServer(KitchenServerWebInterface server, KitchenType kitchenType,
                                                                     GalmelorApplication application, int kdsIdx) {
        if(server == null) {
            if(kitchenType.getServiceType() == KitchenType.KitchenServiceType.presentation) {
                server = new KitchenServer(application, kdsIdx, kitchenType.getChannel(), kitchenType);
                PBKDSUtils.startServerInThread(server);
            } else {
                server = new KitchenServer(application, kitchenType, kdsIdx);
                PBKDSUtils.startServerInThread(server);
            }
        } else {
            ((KitchenServer) server).stop();
            server = null;
        }
        return server;
    }

    // rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable escapes as is and the
        // declared return never completes.
        throw (T) thrown;
    }

}
