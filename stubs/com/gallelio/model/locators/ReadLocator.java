/* Stand-in for the outside GalleLio reader library (not served): a read position, the chapter and how far down it. */
package com.gallelio.model.locators;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadLocator {
    public final String href;
    public final int index;
    public final int offset;

    public ReadLocator(String href, int index, int offset) {
        this.href = href;
        this.index = index;
        this.offset = offset;
    }

    public String toJson() {
        try {
            return new JSONObject().put("href", href).put("index", index).put("offset", offset).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The position in the JSON, or null when there is none. */
    public static ReadLocator fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new ReadLocator(o.optString("href"), o.optInt("index"), o.optInt("offset"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
