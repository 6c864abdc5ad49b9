/*
 * Reads and writes settings stored as sync objects whose oid is the setting's name and whose value
 * column holds text.
 */
package com.pelnenix.bearing.client.model;

/**
 * A named setting of the selected event's guide (its oid is its name), e.g. "loginToSyncRatings".
 */
public class AppSetting extends SyncObject {

    public static boolean settingEnabledForKey(String name) {
        AppSetting setting = findFirstByOid(AppSetting.class, name);
        // True only when the value parses as true, ignoring case; a missing setting or any other
        // text gives false.
        return setting != null && Boolean.parseBoolean(setting.values.getAsString("value"));
    }

    public static void saveSettingValueForName(String value, String name) {
        AppSetting setting = new AppSetting();
        setting.values.put("oid", name);
        setting.values.put("value", value);
        setting.save();
    }
}
