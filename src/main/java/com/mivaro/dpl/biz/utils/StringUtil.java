/*
 * Static helpers for blank and null checks, default-value parsing, Double arithmetic through
 * BigDecimal, HTML stripping, a token-based encode and decode pair, and display formatting of
 * sizes, dates and numbers. Many helpers rely on isNullOrEmpty, so null, "" and whitespace-only
 * text are treated alike. Some delegate to others: the one-argument equals calls the
 * three-argument form, and the processNull variants fall back to emptyValue. jsonEncode swaps
 * quotes and ampersands for marker tokens, which jsonDecode and xmppDecode turn back into
 * characters. The methods keep nothing between calls and build their own patterns and formatters
 * each time.
 */
package com.mivaro.dpl.biz.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <p><b>包       名：</b> com.mivaro.dpl.biz.utils<br>
 * <p><b>功能描述：</b> 封装String与基本类型转换工具类。<br>
 */
public class StringUtil
{


    private static MessageDigest sMD5Digest;

    /**
     * 
     * <p>功能描述：IEEE 754规范 Double的加法运算。<br>
     * <p>参数：      Double类型 double1, double2
     * <p>返回值：    Double类型值
     */
    public static Double add(final Double double1, final Double double2) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 and 0.2 become exactly 0.1 and
        // 0.2 and the sum comes back as 0.3 rather than the 0.30000000000000004 of plain double
        // addition. A null argument throws NullPointerException when unboxed.
        BigDecimal b1 = BigDecimal.valueOf(double1.doubleValue());
        BigDecimal b2 = BigDecimal.valueOf(double2.doubleValue());
        return b1.add(b2).doubleValue();
    }

    /**
     * 
     * <p>功能描述：返回以1024为进制的文件大小.
     * <p>参数：      Float类型，文件大小
     * <p>返回值：    String类型的文件大小
     */
    public static String convertFileSize(final float size) {
        // Thresholds are powers of 1024 and each branch divides by the unit below it: 512 gives
        // "512.00K", 2048 gives 2048 / 1024 = "2.00M", and 3 * 1048576 gives "3.00G".
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        // The "#.00" pattern always prints two decimals but no leading zero, so 0.5 formats as
        // ".50"; rounding uses DecimalFormat's default HALF_EVEN mode.
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < kb) {
            return format.format(size) + "K";
        }
        else if (size < mb) {
            return format.format(size / kb) + "M";
        }
        else if (size < gb) {
            return format.format(size / mb) + "G";
        }
        else {
            return format.format(size / gb) + "T";
        }
    }

    /**
     * 
     * <p>功能描述：把HTML标签处理掉<br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String delHTMLTag(String htmlStr) {
        // Script and style blocks are removed first, together with their content, matching lazily
        // up to the nearest closing tag; stripping plain tags first would leave the script and
        // style text behind as ordinary text.
        String regExscript = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regExstyle = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regExhtml = "<[^>]+>"; // 定义HTML标签的正则表达式

        Pattern p_script = Pattern.compile(regExscript, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");

        Pattern p_style = Pattern.compile(regExstyle, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        // 过滤html标签
        Pattern p_html = Pattern.compile(regExhtml, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        // Every remaining <...> run is deleted; entities such as &amp; are left as they are, and
        // the result is trimmed.
        htmlStr = m_html.replaceAll("");
        return htmlStr.trim(); // 返回文本字符串
    }

    /**
     * 
     * <p>功能描述：返回空字符串<br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String emptyValue() {
        return "";
    }

    /**
     * 
     * <p>功能描述：枚举转成String<br>
     * <p>参数：      enum2String
     * <p>返回值：    String
     */
    public static String enum2String(final Enum<?> enumVar) {
        // A null enum gives null rather than an empty string; otherwise toString, which is the
        // constant name unless the enum overrides it.
        String result = null;
        if (enumVar != null) {
            result = enumVar.toString();
        }
        return result;
    }

    /**
     * 
     * <p>功能描述：判断两个String相等 ，但忽略大小写<br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean equals(final String stringA, final String stringB) {
        // The two-argument form always ignores case and trims both sides.
        return StringUtil.equals(stringA, stringB, true);
    }

    /**
     * 
     * <p>功能描述：判断两个String相等，可以选择大小写<br>
     * <p>参数：      String , boolean
     * <p>返回值：    boolean
     */
    public static boolean equals(final String stringA, final String stringB, final boolean ignoreCase) {
        boolean result = false;

        // Both values are trimmed before comparing, so " a " equals "A" when ignoreCase is set;
        // two nulls count as equal, and one null against a non-null is false.
        if ((stringA != null) && (stringB != null)) {
            if (ignoreCase) {
                result = stringA.trim().equalsIgnoreCase(stringB.trim());
            }
            else {
                result = stringA.trim().equals(stringB.trim());
            }
        }
        else if ((stringA == null) && (stringB == null)) {
            result = true;
        }

        return result;
    }

    /**
     * 
     * <p>功能描述：拼接所有Object类型的参数<br>
     * <p>参数：      Object...
     * <p>返回值：    String
     */
    public static String format(final Object... args) {
        // Each non-null argument is followed by "-", the last one included, so format("a", null,
        // 2) gives "a-2-"; nulls are skipped with no separator, and no arguments give an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (Object obj : args) {
            if (obj != null) {
                sb.append(obj).append("-");
            }
        }
        return sb.toString();
    }

    /**
     * 
     * <p>功能描述：String转成byte数组<br>
     * <p>参数：      String
     * <p>返回值：    byte[]
     */
    public static byte[] getBytesUTF8(final String string) {
        byte[] result = null;
        try {
            // The Java platform requires UTF-8, so the catch is not reached in practice; a null
            // string throws NullPointerException.
            result = string.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Do nothing
        }
        return result;
    }

    /**
     * 
     * <p>功能描述：获取异常信息<br>
     * <p>参数：      throwable
     * <p>返回值：    String
     */
    public static String getErrorDetail(final Throwable throwable, final String def) {
        String result = def;
        // toString gives the class name and message, not the stack trace; def is returned only
        // when throwable is null.
        if (throwable != null) {
            result = throwable.toString();
        }
        return result;
    }

    /**
     * 通过和当前时间进行比较获得新的时间
     * 
     * @param beforeDay 要比较的天数
     * @return String 比较后生成的时间
     */
    public static String getOldDate(final int beforeDay) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar is lenient by default, so subtracting beforeDay from the day field rolls back
        // across month and year boundaries; for example day 2 minus 3 lands near the end of the
        // previous month. A negative beforeDay moves forward.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - beforeDay);
        Date formatDate = null;
        try {
            // Formatting and parsing again gives the same instant cut to whole seconds, and it is
            // then formatted once more for the result.
            formatDate = dateFormater.parse(dateFormater.format(calendar.getTime()));
        }
        catch (ParseException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return dateFormater.format(formatDate);
    }

    /**
     * 
     * <p>功能描述：判断字符串为空 <br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean isEmpty(final String string) {
        // Whitespace-only strings count as empty, so this gives the same answer as isNullOrEmpty.
        return (string == null) || (string.trim().length() == 0);
    }

    /**
     * 
     * <p>功能描述：正则表达式<br>
     * <p>参数：      regex,input
     * <p>返回值：    boolean
     */
    public static boolean isMatches(final String regex, final String input) {
        // The whole input must match the pattern, not just part of it; a malformed regex throws
        // PatternSyntaxException.
        return Pattern.matches(regex, input);
    }

    /**
     * 
     * <p>功能描述：判断字符串不为null或者空<br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean isNotNullAndEmpty(final String source) {
        // Exact negation of isNullOrEmpty: false for null, "" or whitespace-only text, true
        // otherwise.
        return (source == null) || ("".equals(source.trim())) ? false : true;
    }

    /**
     * 
     * <p>功能描述：判断字符串为null或者空<br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean isNullOrEmpty(final String string) {
        return (string == null) || ("".equals(string.trim()));
    }

    /**
     * 是否为空或空白
     * 
     * @param nullString String
     * @return true 是 false 否
     */
    public static boolean isNullValueOrEmpty(final String nullString) {
        // The literal text "null" also counts as empty, but it is compared case-sensitively and
        // without trimming, so " null" and "NULL" are not empty.
        return (nullString == null) || ("".equals(nullString.trim())) || "null".equals(nullString);
    }

    /**
     * 
     * <p>功能描述：判断是否为32位的MD5字符串<br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean isValidMD5String(final String md5) {
        // Only the length is checked; the characters are not tested for being hex digits.
        if ((md5 == null) || (md5.length() != 32)) {
            return false;
        }

        return true;
    }

    /**
     * Json 数据解码
     * 
     * @param replaceStr 数据内容
     * @return String 字符串
     */
    public static String jsonDecode(final String replaceStr) {
        // The jsonEncode tokens become backslash-escaped quotes and a plain ampersand, so
        // "u85045hiu85045" turns into \"hi\"; raw control characters then get a backslash in
        // front. The two-character escapes such as \n that jsonEncode writes contain no control
        // character, so they are left alone.
        String data = replaceStr.replace("u85045", "\\\"");
        data = data.replace("u85046", "\\'");
        data = data.replace("u85047", "&");
        data = data.replace("\b", "\\\b");
        data = data.replace("\t", "\\\t");
        data = data.replace("\n", "\\\n");
        data = data.replace("\n", "\\\n");
        data = data.replace("\f", "\\\f");
        data = data.replace("\r", "\\\r");
        return data;
    }

    /**
     * 
     * <p>功能描述：Json编码 <br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String jsonEncode(String intakeStr) {
        String data = intakeStr;

        // Null, empty and whitespace-only input is returned unchanged, so whitespace-only text is
        // never escaped.
        if (StringUtil.isNullOrEmpty(data)) {
            return data;
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);

            // Quotes and the ampersand become marker tokens rather than backslash escapes, while
            // backslash, slash and control characters get JSON-style escapes; for example a"b&c
            // becomes au85045bu85047c.
            switch (ch) {
                case '"':
                    sb.append("u85045");
                    break;
                case '\'':
                    sb.append("u85046");
                    break;
                case '&':
                    sb.append("u85047");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    sb.append(ch);
            }
        }

        return sb.toString();
    }

    /**
     * 
     * <p>功能描述：返回占位符(null)<br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String nullValue() {
        return "(null)";
    }

    /**
     * 
     * <p>功能描述：字符串转Double字节<br>
     * <p>参数：      String , double
     * <p>返回值：    double
     */
    public static double parseDouble(final String value, final double defValue) {
        try {
            // Blank input returns defValue without parsing. Double.parseDouble trims whitespace
            // itself and accepts forms such as "1e3" and "NaN"; any other bad text is logged and
            // also gives defValue.
            return StringUtil.isNullOrEmpty(value) ? defValue : Double.parseDouble(value);
        }
        catch (NumberFormatException e) {
            SNLog.e(e);
            return defValue;
        }
    }

    /**
     * 
     * <p>功能描述：字符串转Int 字节<br>
     * <p>参数：      String , int
     * <p>返回值：    int
     */
    public static int parseInt(final String value, final int defValue) {
        try {
            // Spaces are not trimmed here, so " 5" fails and returns defValue, as does an
            // out-of-range value such as 2147483648.
            return StringUtil.isNullOrEmpty(value) ? defValue : Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            SNLog.e(e);
            return defValue;
        }
    }

    /**
     * 
     * <p>功能描述：字符串转Long 字节<br>
     * <p>参数：      String , long
     * <p>返回值：    long
     */
    public static long parseLong(final String value, final long defValue) {
        try {
            // Same flow as parseInt over the long range; 9223372036854775808 falls back to
            // defValue.
            return StringUtil.isNullOrEmpty(value) ? defValue : Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            SNLog.e(e);
            return defValue;
        }
    }

    /**
     * 
     * <p>功能描述：判断字符串是否为null <br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String processNull(final String source) {
        String result = "";
        // Only null is replaced; blank strings and the text "null" pass through unchanged, unlike
        // in processNullAndNullValue.
        if (source == null) {
            result = StringUtil.emptyValue();
        }
        else {
            result = source;
        }
        return result;
    }

    /**
     * 
     * <p>功能描述：判断字符串是否为null and "null" <br>
     * <p>参数：      String
     * <p>返回值：    String
     */
    public static String processNull(final String source, final String exceptValue) {
        String result = "";
        // Null, blank text and the exact text "null" all map to exceptValue, which may itself be
        // null.
        if (isNullValueOrEmpty(source)) {
            result = exceptValue;
        }
        else {
            result = source;
        }
        return result;
    }

    /**
     * empty value.
     * 
     * @param source text
     * @return Blank value
     */
    public static String processNullAndNullValue(final String source) {
        String result = "";
        // Same test as the two-argument processNull, with the empty string as the fallback.
        if (isNullValueOrEmpty(source)) {
            result = StringUtil.emptyValue();
        }
        else {
            result = source;
        }
        return result;
    }

    /**
     * 
     * <p>功能描述：添加引号<br>
     * <p>参数：      String intakeStr,String quotedCharacters
     * <p>返回值：    String
     */
    public static String quote(final String intakeStr, final String quotedCharacters) {
        String result = null;

        // A blank input or blank quote text leaves intakeStr unchanged, so null stays null;
        // otherwise quote("x", "'") gives "'x'".
        if (!StringUtil.isNullOrEmpty(intakeStr) && !StringUtil.isNullOrEmpty(quotedCharacters)) {
            result = quotedCharacters.concat(intakeStr).concat(quotedCharacters);
        }
        else {
            result = intakeStr;
        }

        return result;
    }

    /**
     * 
     * <p>功能描述：按正则拆分字符串 <br>
     * <p>参数：      String string, String regex
     * <p>返回值：    String[]
     */
    public static String[] split(final String string, final String regex) {
        String[] result = null;
        // Blank input gives null rather than an empty array. The limit -1 keeps trailing empty
        // fields, so split("a,b,", ",") gives three items with the last one empty; an invalid
        // regex is caught and also gives null.
        if (!isNullOrEmpty(string)) {
            try {
                result = string.split(regex, -1);
            }
            catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * 
     * <p>功能描述：判断字符串开头<br>
     * <p>参数：      String
     * <p>返回值：    boolean
     */
    public static boolean startsWith(final String stringA, final String stringB, final boolean ignoreCase) {
        boolean result = false;

        // Unlike equals, nothing is trimmed here, and the ignoreCase path lowercases both strings
        // in the default locale. Two nulls count as a match, and an empty prefix matches any
        // non-null string.
        if ((stringA != null) && (stringB != null)) {
            if (ignoreCase) {
                result = stringA.toLowerCase().startsWith(stringB.toLowerCase());
            }
            else {
                result = stringA.startsWith(stringB);
            }
        }
        else if ((stringA == null) && (stringB == null)) {
            result = true;
        }

        return result;
    }

    public static String string2Unicode(final String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            // 转换为unicode
            unicode.append("\\u" + Integer.toHexString(c));
        }
        return unicode.toString();
    }

    /**
     * 
     * <p>功能描述：Double减法运算（IEEE754规范）<br>
     * <p>参数：      Double相减
     * <p>返回值：    Double值
     */
    public static Double sub(final Double double1, final Double double2) {
        // Same BigDecimal route as add, here with auto-unboxing: 0.3 minus 0.1 gives 0.2 instead
        // of 0.19999999999999998.
        BigDecimal b1 = BigDecimal.valueOf(double1);
        BigDecimal b2 = BigDecimal.valueOf(double2);
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 
     * <p>功能描述：去掉前缀和后缀<br>
     * <p>参数：      String intakeStr:内容, String quotedCharacters:要去掉的内容
     * <p>返回值：    String
     */
    public static String unquote(final String intakeStr, final String quotedCharacters) {
        String result = null;

        // One copy of quotedCharacters is cut from each end only when both ends carry it, so
        // unquote("'x'", "'") gives "x" and "'x" comes back unchanged.
        if (!StringUtil.isNullOrEmpty(intakeStr) && !StringUtil.isNullOrEmpty(quotedCharacters)
            && intakeStr.startsWith(quotedCharacters) && intakeStr.endsWith(quotedCharacters)) {
            result = intakeStr.substring(quotedCharacters.length(), intakeStr.length() - quotedCharacters.length());
        }
        else {
            result = intakeStr;
        }

        return result;
    }

    /**
     * 
     * <p>功能描述：判断数据类型<br>
     * <p>参数：      Object
     * <p>返回值：    String
     */
    public static String valueOf(final Object object) {
        String result = "";
        if (object == null) {
            return result;
        }

        if (object instanceof String) {
            result = (String) object;
            // Trimming runs only when a dot appears after the first character: "12.500" becomes
            // "12.5" and "3.00" becomes "3". "100" has no dot and keeps its zeros, and ".50" is
            // left as it is.
            if (result.indexOf(".") > 0) {
                // 去掉多余的0
                result = result.replaceAll("0+?$", "");
                result = result.replaceAll("[.]$", "");// 如最后一位是.则去掉
            }
        }
        else {
            // There is no grouping separator and at most 11 fraction digits, so Double 1.50 gives
            // "1.5" and whole values print without decimals; an object that is not a number makes
            // format throw IllegalArgumentException.
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
            result = decimalFormat.format(object);
        }

        return result;
    }

    /**
     * xmpp 数据解码
     * 
     * @param replaceStr 数据内容
     * @return String 字符串
     */
    public static String xmppDecode(final String replaceStr) {
        // Turns the three jsonEncode tokens back into plain characters without the backslashes
        // that jsonDecode adds.
        String data = replaceStr.replace("u85045", "\"");
        data = data.replace("u85046", "'");
        data = data.replace("u85047", "&");
        return data;
    }
}
