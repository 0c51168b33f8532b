/*
 * Maps integer protocol codes to TCP (0), UDP (1), HTTP (2) and HTTPS (3), and any other code
 * falls back to HTTP. getValue returns the same code, so valueOf(x.getValue()) returns x for all
 * four constants.
 */
package com.sellelor.uc.base.channel;

/**
 * Network connect type
 */
enum NetConnectProtocolType{

    TCP(0),
    UDP(1),
    HTTP(2),
    HTTPS(3);

    private final int type;

    NetConnectProtocolType(int type){
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    public static NetConnectProtocolType valueOf(int type) {
        NetConnectProtocolType protocolType;

        switch (type) {
            case 0:
                protocolType = TCP;
                break;
            case 1:
                protocolType = UDP;
                break;
            case 2:
                protocolType = HTTP;
                break;
            case 3:
                protocolType = HTTPS;
                break;
            default:
                protocolType = HTTP;
        }
        return protocolType;
    }

}
