/*
 * Splits Alipay's result string at each ";" and pulls the braced values of resultStatus and
 * result. Missing or malformed parts read as "".
 */
package cn.at.ma.model;

/**
 * The result string Alipay's PayTask.pay returns, in the form
 * resultStatus={9000};result={...};memo={...}. The status and the result are split out of their
 * braces.
 */
public final class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus is checked first because it also starts with "result" and would
            // otherwise land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = valueOf(part, "result");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int start = part.indexOf(prefix);
        int end = part.lastIndexOf("}");
        // The key must open the part and a closing brace must follow it. For "result={ok}", the
        // prefix has length 8 and the last "}" is at 10, which gives "ok".
        if (start != 0 || end < prefix.length()) {
            return "";
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus == null ? "" : resultStatus;
    }

    public String getResult() {
        return result == null ? "" : result;
    }
}
