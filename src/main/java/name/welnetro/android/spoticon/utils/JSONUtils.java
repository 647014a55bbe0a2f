/*
 * Converts JSONable models to and from JSON under a key. Writing calls each value's toJson.
 * Reading creates a fresh instance of the given class and fills it with fromJson. Single values
 * and lists follow the same path, and a null input leaves the key absent, which reads back as
 * null.
 */
package name.welnetro.android.spoticon.utils;

import java.util.ArrayList;
import java.util.List;

import name.welnetro.android.spoticon.data.json.JSONable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores JSONable objects and lists under a key; a missing key reads back null.
 */
public class JSONUtils {

    public static void putJSONable(JSONObject json, String key, JSONable value) throws JSONException {
        // putOpt skips a null value, so the key is left as it was rather than set to JSON null.
        json.putOpt(key, value != null ? value.toJson() : null);
    }

    public static void putJSONableList(JSONObject json, String key, List<? extends JSONable> values) throws JSONException {
        // A null list leaves the key out, while an empty list writes an empty array and reads back
        // as an empty list.
        if (values != null) {
            JSONArray array = new JSONArray();
            for (JSONable value : values) {
                array.put(value.toJson());
            }
            json.put(key, array);
        }
    }

    public static <T extends JSONable> T getJSONable(JSONObject json, String key, Class<T> type) {
        JSONObject value = json.optJSONObject(key);
        // A missing key, or a value there that is not an object, gives null.
        return value != null ? fromJson(value, type) : null;
    }

    public static <T extends JSONable> List<T> getJSONableList(JSONObject json, String key, Class<T> type) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            values.add(fromJson(array.optJSONObject(i), type));
        }
        return values;
    }

    private static <T extends JSONable> T fromJson(JSONObject json, Class<T> type) {
        try {
            // The class needs an accessible no-argument constructor; otherwise the failure
            // surfaces as IllegalArgumentException.
            T value = type.newInstance();
            value.fromJson(json);
            return value;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Could not create " + type.getName(), e);
        }
    }
}
