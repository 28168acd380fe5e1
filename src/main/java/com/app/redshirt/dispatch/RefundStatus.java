/*
 * Lists refund states. Each one pairs a key equal to its constant name with a Chinese label, and a
 * map from key to label supports lookup.
 */
package com.app.redshirt.dispatch;

import java.util.HashMap;
import java.util.Map;

public enum RefundStatus {

    // 退款申请(REFUND_APPLY); 退款成功(REFUND_SUCCESS); 退款取消(REFUND_CANCEL); 退款拒绝(REFUND_REFUSE); 客服介入(HBX_INVOLVED)
    REFUND_APPLY("REFUND_APPLY", "退款申请"),
    REFUND_SUCCESS("REFUND_SUCCESS", "退款成功"),
    REFUND_CANCEL("REFUND_CANCEL", "退款取消"),
    REFUND_REFUSE("REFUND_REFUSE", "退款拒绝"),
    HBX_INVOLVED("HBX_INVOLVED", "客服介入");

    /**
     * Filled once when the class loads; it is package-visible, so code in the same package can
     * also change it.
     */
    static Map<String, String> keyToValue = new HashMap<String, String>();

    static {
        for (RefundStatus refundStatus : values()) {
            keyToValue.put(refundStatus.key, refundStatus.value);
        }
    }

    private String key;
    private String value;

    RefundStatus(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Turns a status key into its label; for example, "REFUND_CANCEL" gives "退款取消", and an
     * unlisted key or null gives null.
     */
    public static String getValueByKey(String key) {
        return keyToValue.get(key);
    }

    public String getKey() {
        return key;
    }

    /**
     * setKey and setValue change only the constant, not keyToValue.
     */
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
