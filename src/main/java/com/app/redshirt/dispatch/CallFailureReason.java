/*
 * Lists failure reasons. Each one pairs a key equal to its constant name with a Chinese display
 * label, and static maps built when the class loads give lookups in both directions.
 */
package com.app.redshirt.dispatch;

import java.util.HashMap;
import java.util.Map;

public enum CallFailureReason {
    shutdown("shutdown", "关机/无法接通"),
    actual_order_not_arrival("actual_order_not_arrival", "订单到货实际未到"),
    logistics_info_error("logistics_info_error", "物流信息有误"),
    customer_info_error("customer_info_error", "顾客信息有误")
    ;

    private static Map<String, String> nameToValue = new HashMap<String, String>();
    private static Map<String, String> valueToName = new HashMap<String, String>();
    private static Map<String, CallFailureReason> nameToEnum = new HashMap<String, CallFailureReason>();

    static {
        // This block runs after all constants exist, so values() returns the full list; if two
        // constants shared a label, valueToName would keep only the last one's key.
        for (CallFailureReason type : values()) {
            nameToValue.put(type.key, type.value);
            valueToName.put(type.value, type.key);
            nameToEnum.put(type.key, type);
        }
    }

    private String key;
    private String value;

    CallFailureReason(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the key for a display label; for example, "物流信息有误" gives "logistics_info_error", and
     * an unknown label gives null.
     */
    static public String getNameByValue(String value) {
        return valueToName.get(value);
    }

    public String getName() {
        return key;
    }

    /**
     * Changing a key or label here does not change the maps built at load time.
     */
    public void setName(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
