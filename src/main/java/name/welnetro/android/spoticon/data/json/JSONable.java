/*
 * Two-way mapping between an object and an org.json JSONObject.
 */
package name.welnetro.android.spoticon.data.json;

import org.json.JSONObject;

public interface JSONable {
    JSONObject toJson();

    boolean fromJson(JSONObject json);
}
