package com.cydelix.sdk;

import java.io.Serializable;

/**
 * What a dialog of the join shows; the code comes back with the user's answer through
 * handleAlertCallback.
 */
public class ShowAlertConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int code;
    private final String title;
    private final String content;
    private final String hintText;
    private final String positiveText;
    private final String negativeText;

    public ShowAlertConfig(int code, String title, String content, String hintText, String positiveText, String negativeText) {
        this.code = code;
        this.title = title;
        this.content = content;
        this.hintText = hintText;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getHintText() {
        return hintText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
