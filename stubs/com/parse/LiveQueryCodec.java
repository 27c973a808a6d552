/*
 * Part of the stand-in for the Parse LiveQuery client (com.parse.livequery), which no registry
 * serves: it reads a query's conditions and builds objects from event JSON, which only code in
 * the SDK's own package can do.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveQueryCodec {
    private LiveQueryCodec() {
    }

    /**
     * The query's class and "where" conditions, pointers encoded, as the LiveQuery server reads them.
     */
    public static <T extends ParseObject> JSONObject toJson(ParseQuery<T> query) throws JSONException {
        JSONObject state = query.getBuilder().build().toJSON(PointerEncoder.get());
        JSONObject json = new JSONObject();
        json.put("className", query.getClassName());
        json.put("where", state.optJSONObject("where") != null ? state.getJSONObject("where") : new JSONObject());
        return json;
    }

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static <T extends ParseObject> T decode(JSONObject object, String className) {
        return ParseObject.fromJSON(object, className, ParseDecoder.get());
    }
}
