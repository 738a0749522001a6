package com.zenlavex.homemate.model.voice;

import java.util.List;

/**
 * The answer to a voice control text (cmd 238): the text to read back, whether it asks a
 * question (askType not 0: listen again), and the devices it acted on or talks about.
 */
public class VoiceControlResult {
    private int status;
    private int askType;
    private Dialoge dialoge;
    private List<String> deviceList;
    private String url;

    public static class Dialoge {
        private String text;

        public String getText() {
            return text;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAskType() {
        return askType;
    }

    public Dialoge getDialoge() {
        return dialoge;
    }

    public List<String> getDeviceList() {
        return deviceList;
    }

    public String getUrl() {
        return url;
    }
}
