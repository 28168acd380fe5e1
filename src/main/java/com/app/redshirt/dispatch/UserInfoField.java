/*
 * Lists user info fields. Each one pairs a numeric code from 1 to 8 with a label equal to its
 * constant name, and maps built when the class loads give lookups from label to code, code to
 * label and code to constant.
 */
package com.app.redshirt.dispatch;

import java.util.HashMap;
import java.util.Map;

public enum UserInfoField {
    sex(1, "sex"),
    birthday(2, "birthday"),
    deliveryAddress(3, "deliveryAddress"),
    spServtype(4, "spServtype"),
    spCoverRegion(5, "spCoverRegion"),
    scStorageCapacity(6, "scStorageCapacity"),
    scStorageArea(7, "scStorageArea"),
    spServclass(8, "spServclass")
    ;

    /**
     * All three maps are filled once, when the class loads. setCode and setName change the fields but
     * not the maps.
     */
    private static Map<String, Integer> labelToCode = new HashMap<String, Integer>();
    private static Map<Integer, String> codeToLabel = new HashMap<Integer, String>();
    private static Map<Integer, UserInfoField> codeToEnum = new HashMap<Integer, UserInfoField>();

    static {
        // The codes are all distinct, so no constant overwrites another in the maps keyed by code;
        // for example, code 4 maps to "spServtype" and back.
        for (UserInfoField type : values()) {
            labelToCode.put(type.label, type.code);
            codeToLabel.put(type.code, type.label);
            codeToEnum.put(type.code, type);
        }
    }

    int code;
    String label;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return label;
    }

    public void setName(String label) {
        this.label = label;
    }

    /**
     * Each code is given explicitly rather than taken from ordinal(), so reordering the constants
     * does not change any code.
     */
    UserInfoField(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
