/*
 * Lists service types such as installation, installation with goods, delivery upstairs or
 * downstairs, repair and returns. Each one pairs a key equal to its constant name with a Chinese
 * label.
 */
package com.app.redshirt.dispatch;

import java.util.HashMap;
import java.util.Map;

public enum ServiceType {

    // 带货安装(INSTALLATION_GOODS), 安装(INSTALL), 送货到家(DELIVERY_UPSTAIRS),
    // 送货到楼下(DELIVERY_DOWNSTAIRS), 维修(REPAIR), 返货(RETURN_GOODS), 送新返旧(SEND_NEW_BACK_OLD)
    INSTALLATION_GOODS("INSTALLATION_GOODS", "带货安装"),
    INSTALL("INSTALL", "安装"),
    DELIVERY_UPSTAIRS("DELIVERY_UPSTAIRS", "送货到家"),
    DELIVERY_DOWNSTAIRS("DELIVERY_DOWNSTAIRS", "送货到楼下"),
    REPAIR("REPAIR", "维修"),
    RETURN_GOODS("RETURN_GOODS", "返货"),
    SEND_NEW_BACK_OLD("SEND_NEW_BACK_OLD", "送新返旧");

    /**
     * Package-visible map from key to label, for example "REPAIR" to "维修", filled once when the
     * class loads; later calls to setKey or setValue do not update it.
     */
    static Map<String, String> keyToValue = new HashMap<String, String>();

    static {
        for (ServiceType serviceType : values()) {
            keyToValue.put(serviceType.key, serviceType.value);
        }
    }

    private String key;
    private String value;

    ServiceType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
