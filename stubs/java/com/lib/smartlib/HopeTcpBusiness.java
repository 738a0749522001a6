// Stand-in for HopeSDK (com.lib.smartlib, the background-music cloud SDK; not served): a plain
// stand-in for the cloud the SDK talks to. It answers the app's JSON requests ({"cmd", "token",
// "deviceId", ...}) from stubs/data/hope/music.json (the players bound to each account and their
// songs) and keeps each player's state (song, playing, volume, mode, effect, source, mute,
// position) from the commands it gets. Every answer to a player command carries that state.
package com.lib.smartlib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HopeTcpBusiness {
    /** Where the cloud's data is; the system property hope.data overrides it. */
    private static final String DATA = "stubs/data/hope/music.json";
    private static HopeTcpBusiness instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JsonObject data;
    /** The players' states by device id. */
    private final Map<Long, JsonObject> states = new HashMap<>();

    public static synchronized HopeTcpBusiness getInstance() {
        if (instance == null) {
            instance = new HopeTcpBusiness();
        }
        return instance;
    }

    /**
     * Sends request; the answer comes back on the main thread a moment later, as over the network.
     */
    public void send(final String request, final HopeCallback callback) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject answer;
                try {
                    answer = answer(JsonParser.parseString(request).getAsJsonObject());
                } catch (RuntimeException | IOException e) {
                    callback.onFail(1, String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess(answer.toString());
            }
        }, 50);
    }

    private JsonObject answer(JsonObject req) throws IOException {
        JsonObject out = new JsonObject();
        String account = str(req, "token").replaceFirst("^hope-", "");
        JsonArray devices = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "account").equals(account)) {
                devices.add(d.get("deviceId"));
            }
        }
        String cmd = str(req, "cmd");
        if (str(req, "token").isEmpty()) {
            out.addProperty("status", 401);
            return out;
        }
        if ("deviceList".equals(cmd)) {
            out.addProperty("status", 0);
            out.add("devices", devices);
            return out;
        }
        if ("bind".equals(cmd)) {
            JsonObject d = new JsonObject();
            d.addProperty("deviceId", Math.abs(str(req, "deviceSN").hashCode()) % 100000 + 1);
            d.addProperty("account", account);
            data().getAsJsonArray("devices").add(d);
            out.addProperty("status", 0);
            out.add("deviceId", d.get("deviceId"));
            return out;
        }
        long deviceId = req.has("deviceId") ? req.get("deviceId").getAsLong() : 0;
        if (!devices.contains(req.get("deviceId"))) {
            out.addProperty("status", 404);
            return out;
        }
        JsonArray songs = data().getAsJsonArray("songs");
        if ("songList".equals(cmd)) {
            int page = req.get("page").getAsInt();
            int size = req.get("size").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(songs.size(), page * size); i++) {
                list.add(songs.get(i));
            }
            out.addProperty("status", 0);
            out.addProperty("total", songs.size());
            out.add("musicList", list);
            return out;
        }
        JsonObject state = states.get(deviceId);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("status", 0);
            state.addProperty("index", 0);
            state.addProperty("vol", 5);
            state.addProperty("mode", 4);
            state.addProperty("effect", 5);
            state.addProperty("source", 1);
            state.addProperty("mute", false);
            state.addProperty("position", 0);
            states.put(deviceId, state);
        }
        int index = state.get("index").getAsInt();
        switch (cmd) {
            case "play":
                state.addProperty("status", 1);
                break;
            case "pause":
                state.addProperty("status", 0);
                break;
            case "playex":
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).getAsJsonObject().get("musicId").getAsInt() == req.get("musicId").getAsInt()) {
                        index = i;
                    }
                }
                state.addProperty("status", 1);
                state.addProperty("position", 0);
                break;
            case "prev":
            case "next":
                index = (index + ("next".equals(cmd) ? 1 : songs.size() - 1)) % songs.size();
                state.addProperty("status", 1);
                state.addProperty("position", 0);
                break;
            case "volumeset":
                state.addProperty("vol", req.get("vol").getAsInt());
                break;
            case "volumeInc":
                state.addProperty("vol", Math.min(15, state.get("vol").getAsInt() + 1));
                break;
            case "setMute":
                state.addProperty("mute", req.get("mute").getAsBoolean());
                break;
            case "changeSource":
                state.addProperty("source", req.get("source").getAsInt());
                break;
            case "changeMode":
                state.addProperty("mode", req.get("mode").getAsInt());
                break;
            case "soundEffect":
                state.addProperty("effect", req.get("effect").getAsInt());
                break;
            case "music_play_position":
                state.addProperty("position", req.get("position").getAsLong());
                break;
            case "status":
                break;
            default:
                out.addProperty("status", 1);
                return out;
        }
        state.addProperty("index", index);
        JsonObject song = songs.get(index).getAsJsonObject();
        state.addProperty("musicId", song.get("musicId").getAsInt());
        state.addProperty("musName", str(song, "musicName"));
        state.addProperty("musAut", str(song, "authorName"));
        state.addProperty("musTime", song.get("duration").getAsLong());
        state.addProperty("musImg", str(song, "imgPath"));
        out.addProperty("status", 0);
        out.addProperty("cmd", cmd);
        out.add("state", state.deepCopy());
        return out;
    }

    private JsonObject data() throws IOException {
        if (data == null) {
            File file = new File(System.getProperty("hope.data", DATA));
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        return data;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
