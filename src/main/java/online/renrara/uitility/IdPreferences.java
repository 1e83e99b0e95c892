/*
 * Reads and writes two keys in a second private file, and a missing id reads as "". LauncherTest
 * stores "device-1" here before starting Launcher, the same id it registers with the API server in
 * redeem.
 */
package online.renrara.uitility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's id (IMEI or ANDROID_ID) and phone number, kept apart from the profile.
 */
public class IdPreferences {
    private final SharedPreferences preferences;

    public IdPreferences(Context context) {
        preferences = context.getSharedPreferences("renrara_id", Context.MODE_PRIVATE);
    }

    public String getDeviceIdImei() { return preferences.getString("deviceIdImei", ""); }
    public void setDeviceIdImei(String id) { preferences.edit().putString("deviceIdImei", id).apply(); }

    public void setDeviceIdPhone(String phone) { preferences.edit().putString("deviceIdPhone", phone).apply(); }
}
