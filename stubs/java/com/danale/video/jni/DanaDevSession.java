// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.jni;

public class DanaDevSession {

    public enum AudioTrack {
        MONO, STEREO
    }

    /** The format of a live audio stream, filled in when the stream starts. */
    public static class AudioInfo {
        public int sampleRate = 8000;
        public int sampleBit = 16;
        AudioTrack audioTrack = AudioTrack.MONO;

        public AudioTrack getAudioTrack() {
            return audioTrack;
        }
    }

    public static class TalkBackInfo {
    }

    public static void setDebug(boolean debug) {
    }
}
