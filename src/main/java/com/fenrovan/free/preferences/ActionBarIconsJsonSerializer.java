/*
 * Writes a list of icons as a JSON array string, one object per icon under the keys title,
 * destinationDirectory and resourceName, in the form ActionBarIconsJsonDeserializer reads back.
 */
package com.fenrovan.free.preferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBarIconsJsonSerializer {

    public String serialize(List<PreferencesActionBarIcon> actionBarIcons) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (PreferencesActionBarIcon actionBarIcon : actionBarIcons) {
                jsonArray.put(prepareJsonObject(actionBarIcon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    private JSONObject prepareJsonObject(PreferencesActionBarIcon actionBarIcon) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", actionBarIcon.getTitle());
        jsonObject.put("destinationDirectory", actionBarIcon.getDestinationDirectory());
        jsonObject.put("resourceName", actionBarIcon.getResourceName());
        return jsonObject;
    }

}
