package com.cydelix.sdk;

/**
 * The audio a meeting is joined with, when the caller chose it beforehand.
 */
public enum PreferredVoiceType {
    VOIP,
    PSTN,
    NO_VOICE
}
