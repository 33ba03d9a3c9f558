package com.galmelor.poslib.interfaces;

/**
 * Interface for ObdeRa local host event listener.
 *
 */
public interface OnObdeRaLocalHostListener {
    
    /**
	 * On local host found event.
	 * @param localhostIp ip of the ObdeRa device.
	 */
    void onLocalHostFound(String localhostIp);

    /**
	 * On local host not found event.
	 */
    void onLocalHostNotFound();
}
