package com.zenlavex.homemate.event;

/**
 * Posted when the user picked another app language.
 */
public class LanguageSettingEvent {
    public final String language;

    public LanguageSettingEvent(String language) {
        this.language = language;
    }
}
