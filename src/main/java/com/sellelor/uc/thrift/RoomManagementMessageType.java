/*
 * Thrift enum of two message categories, each carrying the integer sent on the wire.
 */
package com.sellelor.uc.thrift;

import org.apache.thrift.TEnum;

public enum RoomManagementMessageType implements TEnum {
    RoomType(1),
    AdminType(2);

    private final int value;

    private RoomManagementMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire integer back to its constant; any value other than 1 or 2 gives null.
     */
    public static RoomManagementMessageType findByValue(int value) {
        switch (value) {
            case 1:
                return RoomType;
            case 2:
                return AdminType;
        }
        return null;
    }
}
