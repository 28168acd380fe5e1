/*
 * Turns an auth callback map into fields. The constructor copies three raw entries, then splits
 * result on "&" and picks out the two codes that callers check, leaving each null when it is
 * absent.
 */
package com.app.redshirt.pay;

import java.util.Map;

/**
 * An auth result map (resultStatus, result, memo). result holds key=value pairs joined by "&",
 * among them result_code ("200" is success) and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strips the quotes around each value, as in auth_code="xxx"
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // Without a result string there is nothing to split, so resultCode and authCode stay null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Matched by exact prefix, and a later duplicate key overwrites an earlier one.
            if (pair.startsWith("result_code=")) {
                resultCode = getValue(pair.substring("result_code=".length()), removeBrackets);
            } else if (pair.startsWith("auth_code=")) {
                authCode = getValue(pair.substring("auth_code=".length()), removeBrackets);
            }
        }
    }

    private String getValue(String value, boolean removeBrackets) {
        // The length check keeps a lone quote from being cut: "\"abc\"" becomes abc, while a
        // single quote character is returned unchanged.
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
