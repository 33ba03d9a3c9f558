/*
 * Lets PBLStorageUtils be built from GalmelorApplication. createPbStorage replaces the shared
 * static instance with a new one and returns it.
 */
package org.velterix.galmelor.utils;

import com.galmelor.poslib.utils.PBLStorageUtils;

import org.velterix.galmelor.GalmelorApplication;

public class PBStorageUtils extends PBLStorageUtils {

    public PBStorageUtils(GalmelorApplication application) {
        super(application);
    }
    
    public static PBLStorageUtils createPbStorage(GalmelorApplication application){
    	instance = new PBLStorageUtils(application);
    	return instance;
    }


}
