/*
 * Stores and reads this app's settings in the default shared preferences: two boolean switches and
 * a list of action bar icons. The icon list is kept as a single JSON string under one key. The
 * serializer writes it and the deserializer turns it back into objects. On first read, when
 * nothing is stored yet, the default icons are written and then returned through the same read
 * path.
 */
package com.fenrovan.free.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PreferencesHelper {

    /**
     * Set once in the constructor; every getter and setter reads or writes this one store.
     */
    private SharedPreferences sharedPreferences;

    public static final boolean SHOW_DELETE_BUTTON_DEFAULT = false;
    public static final String SHOW_DELETE_BUTTON_KEY = "show-delete-button";

    public static final boolean START_ON_BOOT_DEFAULT = false;
    public static final String START_ON_BOOT_KEY = "start-on-boot";

    private static final String ICONS_PREFERENCES_KEY = "icons";

    /**
     * Built when the class loads, so each folder path is fixed then. For example, "Vacation"
     * becomes the public Pictures directory's absolute path followed by "/Vacation".
     */
    public static final PreferencesActionBarIcon[] DEFAULT_ICONS =
            new PreferencesActionBarIcon[]{
            new PreferencesActionBarIcon("Gifts ideas",
                    getSubdirectoryInPictures("Gifts ideas"), "gifts_box1"),
            new PreferencesActionBarIcon("Documents",
                    getSubdirectoryInPictures("Documents"), "copenhagen_survey"),
            new PreferencesActionBarIcon("Vacation",
                    getSubdirectoryInPictures("Vacation"), "vacation_flip_flops")};

    private ActionBarIconsJsonSerializer actionBarIconsJsonSerializer = new ActionBarIconsJsonSerializer();
    private ActionBarIconsJsonDeserializer actionBarIconsJsonDeserializer = new ActionBarIconsJsonDeserializer();

    public PreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isShowDeleteButton() {
        return sharedPreferences.getBoolean(SHOW_DELETE_BUTTON_KEY, SHOW_DELETE_BUTTON_DEFAULT);
    }

    public boolean isStartOnBoot() {
        return sharedPreferences.getBoolean(START_ON_BOOT_KEY, START_ON_BOOT_DEFAULT);
    }

    public static String getSubdirectoryInPictures(String subdirectoryName) {
        // Joins the name onto the Pictures directory and returns the absolute path, which is the
        // form stored in each default icon.
        return new File(getExternalPicturesDir(), subdirectoryName).getAbsolutePath();
    }

    public static File getExternalPicturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public List<PreferencesActionBarIcon> getActionBarIcons() {

        // A null default separates "never stored" from any stored value, even an empty list's
        // JSON.
        String actionBarIconsJSON = sharedPreferences.getString(ICONS_PREFERENCES_KEY, null);

        // First use: store the default icons, then read them back
        if (actionBarIconsJSON == null) {
            setActionBarIcons(Arrays.asList(DEFAULT_ICONS));
            actionBarIconsJSON = sharedPreferences.getString(ICONS_PREFERENCES_KEY, null);
        }

        return actionBarIconsJsonDeserializer.deserialize(actionBarIconsJSON);
    }

    public void setActionBarIcons(List<PreferencesActionBarIcon> actionBarIcons) {
        String actionBarIconsJSON = actionBarIconsJsonSerializer.serialize(actionBarIcons);
        // commit writes synchronously, so the read that follows in getActionBarIcons finds this
        // value.
        sharedPreferences.edit().putString(ICONS_PREFERENCES_KEY, actionBarIconsJSON).commit();
    }
}
