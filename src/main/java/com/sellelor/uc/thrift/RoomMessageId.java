/*
 * Thrift enum with a single message id, carrying the integer used on the wire.
 */
package com.sellelor.uc.thrift;

import org.apache.thrift.TEnum;

public enum RoomMessageId implements TEnum {
    RoomApply(1);

    private final int value;

    private RoomMessageId(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only 1 resolves, to RoomApply; every other value returns null.
     */
    public static RoomMessageId findByValue(int value) {
        switch (value) {
            case 1:
                return RoomApply;
        }
        return null;
    }
}
