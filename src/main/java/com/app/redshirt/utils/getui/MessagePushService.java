package com.app.redshirt.utils.getui;

import com.igexin.sdk.PushService;

/*个推推送服务*/
public class MessagePushService extends PushService {


}
