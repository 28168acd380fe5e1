/*
 * Holds the WeChat app id and app secret as static strings.
 */
package com.app.redshirt.constants;

public class WechatConfig {
    public static String appId = "YOUR_WECHAT_APP_ID";      //微信的appId
    public static String appSecret = "YOUR_WECHAT_APP_SECRET";      // 微信的appSecret
}
