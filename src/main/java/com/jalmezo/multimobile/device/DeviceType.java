package com.jalmezo.multimobile.device;

/**
 * device Type
 *
 */
public enum DeviceType {
    /** TV **/
    TV(1),
    /** mobile **/
    MOBILE(2),
    /** PC **/
    PC(3);

    /**
     * The value argument is not stored; callers use ordinal(), so TV is 0 and MOBILE is 1.
     */
    DeviceType(int value) {
    }
}
