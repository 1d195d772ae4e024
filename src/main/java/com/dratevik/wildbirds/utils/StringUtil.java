package com.dratevik.wildbirds.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtil {
	public static boolean isBlank(String str) {
		if (str != null) {
			str = str.trim();
		}
		return TextUtils.isEmpty(str);
	}

	/** Same as {@link #isBlank}. */
	public static boolean isEmpty(String str) { return isBlank(str); }

	/**
	 * Drops characters outside the Basic Multilingual Plane (emoji and other surrogate pairs), e.g.
	 * from a WeChat nick name before it is sent to the server. Null stays null.
	 */
	public static String sanitize(String str) {
		return str == null ? null : str.replaceAll("[^\\u0000-\\uFFFF]", "");
	}
	
	/**
	 * 将数字格式化为万。
	 */
	public static String formatWanNumber(String number) {
		if (!TextUtils.isEmpty(number) && isNumeric(number)) {
			Double d = Double.valueOf(number);
			if (d != null) {
				if (d >= 100000) {
					d = d / 10000;
					BigDecimal bd = new BigDecimal(d);
					bd = bd.setScale(2, BigDecimal.ROUND_FLOOR);
					return String.valueOf(bd.doubleValue()) + "万";
				} else {
					return String.valueOf(d);
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断String是不是数字格式，这个方法有很大的局限性。
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
		return pattern.matcher(str).matches();
	}
	
	/**
	 * 判断String是否为纯英文字母
	 */
	public static boolean isAlphabetic(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}else{
			String regex = "^[A-Za-z]+$";
			return Pattern.compile(regex).matcher(input).matches();
		}
	}
	
	/**
	 * 简单的判断手机号
	 */
	/** Same as {@link #isMobilePhone}. */
	public static boolean isMobileNo(String input) { return isMobilePhone(input); }

	public static boolean isMobilePhone(String input) {
		if (TextUtils.isEmpty(input)) {
			return false;
		}
		if (input.startsWith("1") && input.length() == 11 && isNumeric(input)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 简单的身份证号码判断
	 */
	public static boolean isIdCard(String identity) {
		boolean isIdCard = false;
		if (!isBlank(identity)) {
			int length = identity.length();
			if (length == 15) {
				isIdCard = isNumeric(identity);
			} else if (length == 18) {
				//全为数字，或者前17位为数字且最后一位为X
				isIdCard = isNumeric(identity) ? true :
								(isNumeric(identity.substring(0, 17)) && identity.substring(17).equalsIgnoreCase("X"));
			}
		}
		return isIdCard;
	}
	
	/**
	 * 将输入对象转换为字符串，同时避免空指针错误
	 */
	public static String toStringSafe(Object str) {
		if (str != null) {
			return str.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * 去掉字符串首尾处的换行。
	 */
	public static String trimNewlines(String str) {
		if (!TextUtils.isEmpty(str)) {
			if (str.startsWith("\n")) {
				return trimNewlines(str.substring(1));
			} else if (str.endsWith("\n")) {
				return trimNewlines(str.substring(0, str.length() - 1));
			}
		}
		return str;
	}
	
	/**
	 * 返回字串长度，如果为null的话返回0，用来防止空指针。
	 */
	public static int safeLength(String str) {
		return TextUtils.isEmpty(str) ? 0 : str.length();
	}
	
	/**
	 * 获得字符串的gbk字符长度，1个中文两个英文
	 */
	public static int getGbkLength(String input) {
		int nLen = 0;
		if (!TextUtils.isEmpty(input)) {
			try {
				byte[] bb = input.getBytes("gbk");
				nLen = new String(bb, "iso-8859-1").length();
			} catch (Throwable t){
				WBLog.logException(t);
			}
		}
		return nLen;
	}
	
	/**
	 * 创建空格字符串
	 */
	public static String makeNbspRepeat(int times) {
		String spaceString = "";
		for (int i = 0; i < times; i++) {
			spaceString += "&nbsp;";
		}
		return spaceString;
	}
	
	public static String getStringRes(int resource) {
		return WBApplication.getAppContext().getString(resource);
	}
	/**
	 * 在文本前面添加灰色标签，这个方法只能用在文本前面没有灰色标签的情况
	 */
	public static String prependGrayLabel(String input) {
		String create = "<font color=\"#cccccc\">" + getStringRes(R.string.bt) + "</font> ";
		return create + input;
	}
	
	/**
	 * 在文本后面添加灰色标签，这个方法只能用在文本后面没有灰色标签的情况。
	 */
	public static String appendGrayLabel(String input) {
		String edits = " <font color=\"#cccccc\">" + getStringRes(R.string.bu) + "</font>";
		return input + edits;
	}
	
	/**
	 * 在文本前后都添加灰色标签，这个方法只能用在文本前后都没有灰色标签的情况。
	 */
	public static String wrapGrayLabels(String input) {
		String create = "<font color=\"#cccccc\">" + getStringRes(R.string.bt) + "</font> ";
		String edits = " <font color=\"#cccccc\">" + getStringRes(R.string.bu) + "</font>";
		return create + input + edits;
	}
	
	/**
	 * 将字符串基于Utf-16编码用Base64编码成String。
	 */
	public static String encodeBase64Utf16(String input) {
		String returnStr = "";
		try {
			if (!TextUtils.isEmpty(input)) {
				returnStr = Base64.encodeToString(input.getBytes("utf-16"), Base64.DEFAULT);
			}
		} catch (Throwable t) {
			WBLog.logException(t);
			returnStr = input;
		}
		return returnStr;
	}
	
	/**
	 * 将基于Utf-16编码用Base64编码成的String转换为原String。
	 */
	public static String decodeBase64Utf16(String input) {
		String returnStr = "";
		try {
			if (!TextUtils.isEmpty(input)) {
				returnStr = new String(Base64.decode(input, Base64.DEFAULT), "utf-16");
			}
		} catch (Throwable t) {
			WBLog.logException(t);
			returnStr = input;
		}
		return returnStr;
	}
	
	/**
	 * 将字符串截断到gbk长度20以内并添加省略号，中文按2个字节计算
	 */
	/** Same as {@link #truncateWithEllipsis}. */
	public static String formatDisplayText(String input) { return truncateWithEllipsis(input); }

	public static String truncateWithEllipsis(String input) {
		String returnStr = "";
		if (TextUtils.isEmpty(input)) {
			return returnStr;
		} else {
			if (getGbkLength(input) <= 20) {
				return input;
			} else {
				int nLen = 0;
				char[] stringChar = input.toCharArray();
				for (char temp : stringChar) {
					if (isCjkChar(temp)) {
						nLen += 2;
					} else {
						nLen += 1;
					}
					if (nLen > 20) {
						break;
					}
					returnStr += String.valueOf(temp);
				}
				return returnStr + "...";
			}
		}
	}
	
	public static Spanned toSpannedHtml(String html) {
		if (TextUtils.isEmpty(html)) {
			html = "这只鸟很懒，什么也没留下";
		}
		return Html.fromHtml(html);
	}
	
	public static boolean isCjkChar(char input) {
		Character.UnicodeBlock blocks = Character.UnicodeBlock.of(input);
		return (blocks == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (blocks == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (blocks == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (blocks == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
				|| (blocks == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (blocks == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				|| (blocks == Character.UnicodeBlock.GENERAL_PUNCTUATION);
	}
	
	public static boolean containsCjk(String strName) {
		boolean isCjk = false;
        char[] chars = strName.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (isCjkChar(chars[i])) {
            	isCjk = true;
            	break;
            }
        }
        return isCjk;
	}
	
	public static String formatRelativeDate(String input) {
		String returnValue = input;
		try {
			Calendar inputCal = (Calendar) Calendar.getInstance().clone();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			inputCal.setTime(sdf.parse(input));
			int inputYear = inputCal.get(Calendar.YEAR);
			int inputMonth = inputCal.get(Calendar.MONTH) + 1; 	//第一个月从0开始
			int inputDay = inputCal.get(Calendar.DAY_OF_MONTH);
			int inputHour = inputCal.get(Calendar.HOUR_OF_DAY);
			
			Calendar currentCal = (Calendar) Calendar.getInstance().clone();
			int currentYear = currentCal.get(Calendar.YEAR);
			int currentMonth = currentCal.get(Calendar.MONTH) + 1;
			int currentDay = currentCal.get(Calendar.DAY_OF_MONTH);
			int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
			Calendar yesterdayCal = (Calendar) currentCal.clone();
			yesterdayCal.add(Calendar.DAY_OF_MONTH, -1);
			if (inputYear == currentYear && inputMonth == currentMonth) {
				if (inputDay == currentDay) {
					if ((currentHour - inputHour) <= 2) {
						returnValue = "刚刚";
					} else {
						returnValue = "今天";
					}
				} else if ((currentDay - inputDay) == 1) {
					returnValue =  "昨天";
				} else {
					returnValue =  inputYear + "." + inputMonth + "." + inputDay;
				}
			} else if (inputYear == yesterdayCal.get(Calendar.YEAR) && inputMonth == yesterdayCal.get(Calendar.MONTH) + 1
					&& inputDay == yesterdayCal.get(Calendar.DAY_OF_MONTH)) {
				returnValue =  "昨天";
			} else {
				returnValue =  inputYear + "." + inputMonth + "." + inputDay;
			}
		} catch (Throwable t) {
			WBLog.logException(t);
		}
		return returnValue;
	}
}
