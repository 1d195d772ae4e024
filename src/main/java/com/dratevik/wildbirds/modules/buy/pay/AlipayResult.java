/*
 * Splits the raw string on ';' and keeps the braced value of each of the three known keys.
 */
package com.dratevik.wildbirds.modules.buy.pay;

/**
 * 支付宝支付结果，解析PayTask.pay返回的串，如 resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {

	private String resultStatus;
	private String memo;
	private String result;

	public AlipayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	/** The text between the braces after key={ */
	private static String valueOf(String part, String key) {
		String prefix = key + "={";
		int end = part.lastIndexOf("}");
		// Example: "memo={}" has a prefix length of 6 and a closing brace at 6, so the value is
		// the empty string; a part with no closing brace gives null.
		if (!part.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return part.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
