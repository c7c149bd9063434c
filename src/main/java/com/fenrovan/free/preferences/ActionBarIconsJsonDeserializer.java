/*
 * Turns a JSON array of icon objects back into a list of PreferencesActionBarIcon, reading the
 * same three keys that ActionBarIconsJsonSerializer writes.
 */
package com.fenrovan.free.preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBarIconsJsonDeserializer {

    /**
     * Any JSONException discards every icon read so far and returns an empty list, so a JSON error
     * never yields a partial list. The error can come from malformed text or from one element that
     * lacks a key.
     */
    public List<PreferencesActionBarIcon> deserialize(String icons) {
        List<PreferencesActionBarIcon> actionBarIcons;
        try {
            actionBarIcons = new ArrayList<PreferencesActionBarIcon>();
            JSONArray iconsJsonArray = new JSONArray(icons);
            for (int i = 0; i < iconsJsonArray.length(); i++) {
                actionBarIcons.add(deserializeIcon(iconsJsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            actionBarIcons = new ArrayList<PreferencesActionBarIcon>();
        }
        return actionBarIcons;
    }

    private PreferencesActionBarIcon deserializeIcon(JSONObject jsonObject) throws JSONException {
        // getString throws when a key is absent, which sends control to the catch in deserialize.
        String title = jsonObject.getString("title");
        String destinationDirectory = jsonObject.getString("destinationDirectory");
        String iconResourceName = jsonObject.getString("resourceName");
        return new PreferencesActionBarIcon(title, destinationDirectory, iconResourceName);
    }

}
