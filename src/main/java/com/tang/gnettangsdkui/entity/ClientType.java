/*
 * Maps integer client-type codes 0 to 14 onto enum constants, and typeOfValue converts a raw code
 * back into a constant. UserListItemData.binding is the caller shown here: it reads a numeric
 * clientType property and stores the resulting constant on the list row.
 */
package com.tang.gnettangsdkui.entity;

/**
 * 客户端类型
 */
public enum ClientType {
    /**
     * Code 0 and also the fallback for every unrecognised code in typeOfValue. The two cases
     * cannot be told apart after conversion.
     */
    CLIENT_UNKNOWN(0),
    CLIENT_FLASH(1),
    CLIENT_CLIENT(2),
    CLIENT_PSTN(3),
    CLIENT_BROWER(4),
    CLIENT_MIXER(5),
    CLIENT_MOBILE(6),
    CLIENT_RECORD(7),
    CLIENT_MONITOR(8),
    CLIENT_TRANSFER_SERVER(9),
    CLIENT_BUSINESS_SERVER(10), // 业务服务器
    CLIENT_CONFERENCE(11),
    CLIENT_USER_GROUP(12),
    CLIENT_MCU(13), // MCU
    CLIENT_BOX(14); // SET-BOX

    /**
     * Stored as long, although the constructor and typeOfValue use int. getValue therefore widens
     * the code, and feeding it back into typeOfValue needs an explicit narrowing cast.
     */
    private long value;

    public long getValue() {
        return value;
    }

    ClientType(int status) {
        this.value = status;
    }

    /**
     * Codes 0–14 map one-to-one onto the constants, and anything else becomes CLIENT_UNKNOWN.
     * Example: typeOfValue(13) gives CLIENT_MCU and typeOfValue(15) gives CLIENT_UNKNOWN.
     * UserListItemData.binding casts an unsigned long property to int before calling here, so a
     * value beyond int range arrives as its low 32 bits.
     */
    public static ClientType typeOfValue(int status) {
        ClientType type;
        switch (status) {
            case 0:
                type = CLIENT_UNKNOWN;
                break;
            case 1:
                type = CLIENT_FLASH;
                break;
            case 2:
                type = CLIENT_CLIENT;
                break;
            case 3:
                type = CLIENT_PSTN;
                break;
            case 4:
                type = CLIENT_BROWER;
                break;
            case 5:
                type = CLIENT_MIXER;
                break;
            case 6:
                type = CLIENT_MOBILE;
                break;
            case 7:
                type = CLIENT_RECORD;
                break;
            case 8:
                type = CLIENT_MONITOR;
                break;
            case 9:
                type = CLIENT_TRANSFER_SERVER;
                break;
            case 10:
                type = CLIENT_BUSINESS_SERVER;
                break;
            case 11:
                type = CLIENT_CONFERENCE;
                break;
            case 12:
                type = CLIENT_USER_GROUP;
                break;
            case 13:
                type = CLIENT_MCU;
                break;
            case 14:
                type = CLIENT_BOX;
                break;
            default:
                type = CLIENT_UNKNOWN;
                break;
        }
        return type;
    }
}
