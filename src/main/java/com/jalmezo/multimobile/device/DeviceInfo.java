/*
 * Holds a device's type code and name, and computes how many bytes they take once encoded for a
 * search request.
 */
package com.jalmezo.multimobile.device;

import com.jalmezo.multimobile.d.core.FieldSizes;

/**
 * Basic information of a device.
 *
 */
public class DeviceInfo {
    private short type;
    private String deviceName;

    public DeviceInfo() {
        // The type is stored as the enum constant's ordinal, so MOBILE gives 1.
        type = (short) DeviceType.MOBILE.ordinal();
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * encode Size
     *
     * @return The size of encoded block body (in bytes)
     */
    public int getEncodedSize() {
        // Adds a short field to the name's bytes in the platform default charset. deviceName must
        // be set first, or this throws NullPointerException.
        return FieldSizes.getShortSize() + deviceName.getBytes().length;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
