package com.java.common.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * JSON text to Gson trees.
 */
public class GsonParserService {

    /**
     * Throws JsonSyntaxException or IllegalStateException when the text is not a JSON object.
     */
    public JsonObject toJsonOjbect(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
