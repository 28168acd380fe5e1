/*
 * Holds an app key and app secret as static, non-final strings.
 */
package com.app.redshirt.constants;

public class SignKeys {
    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";
}
