package com.altenor.mobile.mall.pay.ali;

/**
 * 支付宝支付结果
 * <p/>
 * Parsed from the SDK's answer {@code resultStatus={9000};memo={...};result={...}}.
 * resultStatus 9000 means paid, 8000 means the result is still being confirmed, anything else
 * means not paid.
 */
public class PayResult {

    /**
     * Each field is null when the raw answer has no such part.
     */
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Parts are matched by prefix. resultStatus is tested first because it also starts with
        // "result".
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * "key={value}" -> "value"
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the first "key={" and the last "}", so inner braces stay, e.g.
        // "result={a{b}}" gives "a{b}".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
