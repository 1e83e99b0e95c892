/*
 * Typed getters and setters over one private SharedPreferences file named "renrara", with one key
 * per value. Every instance opens the same file, so a value written through one instance is read
 * by any other, as the tests do when they set prefs and the app reads them. Missing strings read
 * as "", booleans as false and the profile type as 0.
 */
package online.renrara.uitility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The voucher, the API domain and app id, and the VPN profile that the API answered with.
 */
public class CustomPreferences {
    private final SharedPreferences preferences;

    public CustomPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app's uid.
        preferences = context.getSharedPreferences("renrara", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // The "" default lets callers test isEmpty() rather than null, as the tests do with
        // getAPIDomain() while waiting for the first domain.
        return preferences.getString(key, "");
    }

    private void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getVoucher() { return get("voucher"); }
    public void setVoucher(String voucher) { put("voucher", voucher); }

    public String getVoucherExpireDate() { return get("voucherExpireDate"); }
    public void setVoucherExpireDate(String date) { put("voucherExpireDate", date); }

    /**
     * Tests set newLaunch true for a returning device; Launcher clears it when the server does not
     * know the voucher, and logout clears it too.
     */
    public boolean getNewLaunch() { return preferences.getBoolean("newLaunch", false); }
    public void setNewLaunch(boolean newLaunch) { preferences.edit().putBoolean("newLaunch", newLaunch).apply(); }

    public String getAPIDomain() { return get("apiDomain"); }
    public void setAPIDomain(String domain) { put("apiDomain", domain); }

    public String getAppId() { return get("appId"); }
    public void setAppId(String appId) { put("appId", appId); }

    public String getUserName() { return get("userName"); }
    public void setUserName(String userName) { put("userName", userName); }

    public String getUserPassword() { return get("userPassword"); }
    public void setUserPassword(String password) { put("userPassword", password); }

    /** The profile's LZO flag. */
    public boolean getOpenVpn() { return preferences.getBoolean("openVpn", false); }
    public void setOpenVpn(boolean lzo) { preferences.edit().putBoolean("openVpn", lzo).apply(); }

    public String getUserDomain() { return get("userDomain"); }
    public void setUserDomain(String domain) { put("userDomain", domain); }

    public void setLogoutOne(boolean logoutOne) { preferences.edit().putBoolean("logoutOne", logoutOne).apply(); }

    public void setUserProfileId(String id) { put("userProfileId", id); }

    /** The profile's config type: 2 uses a certificate and key, 3 a CA certificate. */
    public int getProfileType() { return preferences.getInt("profileType", 0); }
    public void setProfileType(int type) { preferences.edit().putInt("profileType", type).apply(); }

    public String getProfileCACert() { return get("profileCACert"); }
    public void setProfileCACert(String cert) { put("profileCACert", cert); }

    public String getProfilePrivateCert() { return get("profilePrivateCert"); }
    public void setProfilePrivateCert(String cert) { put("profilePrivateCert", cert); }

    public String getProfilePrivateKey() { return get("profilePrivateKey"); }
    public void setProfilePrivateKey(String key) { put("profilePrivateKey", key); }
}
