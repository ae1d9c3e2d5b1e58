/*
 * Receives reports keyed by a code, carrying an int, a text value, or a value under a sub-code.
 */
package cn.alvarel.k12cloudslv1.utils.stats;

public interface StatCallback {
    void reportCode(String code, int value);

    void reportMessage(String code, String value);

    void reportDetail(String code, String subCode, String value);
}
