/*
 * Lists wallet transaction types, such as order payment, refund credit, recharge, credit top-up,
 * cashback, withdrawal and wallet collection. Each one pairs a key equal to its constant name with
 * a Chinese label.
 */
package com.app.redshirt.dispatch;

import java.util.HashMap;
import java.util.Map;

public enum WalletTradeType {
    // 下单支付(ORDER_PAY); 退款充值(BACK_RECHARGE); 红卡/红豆充值(RED_RECHARGE);
    // 授信充值(CREDIT_RECHARGE); 活动返现(ACTIVITY_RETURN); 提现(WITHDROW); 钱包收款(MAKE_COLLECT)
    ORDER_PAY("ORDER_PAY", "下单支付"),
    BACK_RECHARGE("BACK_RECHARGE", "退款充值"),
    RED_RECHARGE("RED_RECHARGE", "红卡/红豆充值"),
    CREDIT_RECHARGE("CREDIT_RECHARGE", "授信充值"),
    ACTIVITY_RETURN("ACTIVITY_RETURN", "活动返现"),
    WITHDROW("WITHDROW", "提现"),
    MAKE_COLLECT("MAKE_COLLECT", "钱包收款");

    /**
     * Filled once from values() when the class loads; getValueByKey reads only this map, so later
     * setter calls do not affect lookups.
     */
    static Map<String, String> keyToValue = new HashMap<String, String>();

    static {
        for (WalletTradeType walletTradeType : values()) {
            keyToValue.put(walletTradeType.key, walletTradeType.value);
        }
    }

    private String key;
    private String value;

    WalletTradeType(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the label for a key; for example, "WITHDROW" gives "提现". The lookup is
     * case-sensitive, so the key must match the spelling exactly, and any other string gives null.
     */
    public static String getValueByKey(String key) {
        return keyToValue.get(key);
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
