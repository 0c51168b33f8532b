/*
 * Picture pick actions, each carrying an int code that getValue returns and buildAction maps back
 * to the constant.
 */
package com.sellelor.library.im.media;

public enum PicturePickenAction {
    CHOOSE_IMG(0),
    TAKE_IMG(1),
    CHOOSE_IMG_AND_SEND(2),
    TAKE_IMG_AND_SEND(3),
    DEFAULT(100),;

    private final int intVal;

    PicturePickenAction(int val) {
        this.intVal = val;
    }

    public int getValue() {
        return intVal;
    }

    /**
     * Reverse of getValue. Codes other than 0 to 3 and 100 return null, so buildAction(5) gives
     * null while buildAction(2) gives CHOOSE_IMG_AND_SEND.
     */
    public static PicturePickenAction buildAction(int val) {
        PicturePickenAction action = null;
        switch (val) {
            case 0 : {
                action = CHOOSE_IMG;
                break;
            }
            case 1 : {
                action = TAKE_IMG;
                break;
            }
            case 2 : {
                action = CHOOSE_IMG_AND_SEND;
                break;
            }
            case 3 : {
                action = TAKE_IMG_AND_SEND;
                break;
            }
            case 100 : {
                action = DEFAULT;
                break;
            }
        }
        return action;
    }
}
