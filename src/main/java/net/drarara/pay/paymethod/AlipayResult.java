/*
 * Extracts the resultStatus, memo and result fields from an Alipay result string. A field that is
 * missing is stored as an empty string.
 */
package net.drarara.pay.paymethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 解析支付宝结果：resultStatus={..};memo={..};result={..} */
public class AlipayResult {

    private final String resultStatus;
    private final String memo;
    private final String result;

    public AlipayResult(String rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        memo = value(rawResult, "memo");
        result = value(rawResult, "result");
    }

    private static String value(String rawResult, String key) {
        // Matches lazily up to a closing brace followed by ";" or the end of the string. For
        // example, "resultStatus={123};memo={}" gives "123" for resultStatus and "" for memo. Null
        // input is treated as an empty string.
        Matcher m = Pattern.compile("(^|;)" + key + "=\\{(.*?)\\}(?=;|$)").matcher(rawResult == null ? "" : rawResult);
        return m.find() ? m.group(2) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
