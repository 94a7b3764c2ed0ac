/*
 * Declares fields for a SharedPreferences store and its editor.
 */
package cn.com.sollelor.obbetia;

import android.content.SharedPreferences;

public class ConfigureService {
    private SharedPreferences mSettings;
    private SharedPreferences.Editor mSettingsEditor;

}
