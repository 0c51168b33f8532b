package com.sellelor.sdk.control.bean;

import java.io.Serializable;

/**
 * 会议信息页的参数（按"conference"传给会议信息Fragment）
 */
public class ConferenceBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
