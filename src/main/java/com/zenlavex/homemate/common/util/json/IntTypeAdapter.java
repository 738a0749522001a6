package com.zenlavex.homemate.common.util.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads an int that the server may send as a number or as a string; an empty or unreadable string
 * reads as 0.
 */
class IntTypeAdapter extends TypeAdapter<Number> {

    @Override
    public void write(JsonWriter out, Number value) throws IOException {
        out.value(value);
    }

    @Override
    public Number read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (in.peek() == JsonToken.STRING) {
            try {
                return Integer.parseInt(in.nextString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return (int) in.nextDouble();
    }
}
