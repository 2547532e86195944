/* Stand-in for Pushwoosh's tags (see com.pushwoosh.Pushwoosh): the tag names and values to send. */
package com.pushwoosh.tags;

import org.json.JSONObject;

public final class Tags {
    private final JSONObject json;

    private Tags(JSONObject json) {
        this.json = json;
    }

    public static Tags fromJson(JSONObject json) {
        return new Tags(json);
    }

    public JSONObject toJson() {
        return json;
    }
}
