/*
 * Reads and writes strings in one private preferences file, including the login session. The
 * session written at login is cleared key by key at logout, so the key list in saveShopInfoToLocal
 * and SHOP_KEYS have to change together.
 */
package com.app.redshirt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.redshirt.model.user.UserInfo;

/**
 * String values in the app's preferences file "hongbeixin_config".
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "hongbeixin_config";

    /**
     * Keys saveShopInfoToLocal writes and logout removes.
     */
    private static final String[] SHOP_KEYS = {"token", "ss_contacts", "cont_phone", "city", "ssServset"};

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or "" when the key is absent.
     */
    public static String getSharedPreferences(String key, Context context) {
        return getPreferences(context).getString(key, "");
    }

    public static void setSharedPreferences(String key, String value, Context context) {
        // commit writes to disk synchronously and blocks the calling thread, so the value is
        // stored by the time this returns.
        getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Stores the login reply: token, contact, phone, city and service set.
     */
    public static void saveShopInfoToLocal(Context context, UserInfo userInfo) {
        // All five values go through one editor and one commit, so they are stored together; a
        // null value removes its key, and getSharedPreferences then returns "".
        getPreferences(context).edit()
                .putString("token", userInfo.getToken())
                .putString("ss_contacts", userInfo.getSsContacts())
                .putString("cont_phone", userInfo.getContPhone())
                .putString("city", userInfo.getCity())
                .putString("ssServset", userInfo.getSsServset())
                .commit();
    }

    /**
     * Removes what saveShopInfoToLocal stored, so the token is gone; settings such as
     * voice_reminder stay.
     */
    public static void logout(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : SHOP_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }
}
