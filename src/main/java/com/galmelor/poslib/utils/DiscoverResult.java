package com.galmelor.poslib.utils;

import java.util.List;

/**
 * The devices a network search found.
 */
public class DiscoverResult {

    public List<BistroDevice> devices;

    public DiscoverResult(List<BistroDevice> devices) {
        this.devices = devices;
    }

    public List<BistroDevice> getDevices() {
        return devices;
    }
}
