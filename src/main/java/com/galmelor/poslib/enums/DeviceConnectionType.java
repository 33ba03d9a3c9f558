/*
 * Seven connection types, each with an explicit index from 0 to 6 that follows declaration order.
 * getAllConnectionTypes returns them in a new array.
 */
package com.galmelor.poslib.enums;

public enum DeviceConnectionType {
    usb(0),
    net(1),
    app(2),
    bluetooth(3),
    http_service(4),
    local_socket(5),
    pax_socket(6);

    /**
     * Fixed in the constructor, so the value stays stable even if the constants are reordered.
     */
    public final int index;

    private DeviceConnectionType(int index) {
        this.index = index;
    }

    public static DeviceConnectionType[] getAllConnectionTypes() {
        DeviceConnectionType[] result = {usb, net, app, bluetooth, http_service, local_socket, pax_socket};
        return result;
    }

    public int getIndex() {
        return this.index;
    }
}
