/*
 * Collects small text helpers for input filtering, validation, formatting, search highlighting and
 * hex digests. The input filters are appended to an EditText's existing filters rather than
 * replacing them, and both hashing methods share one digest routine that returns lowercase hex.
 */
package com.vellavio.music.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 代理商编号
     */
    public static Integer agentID = 0;

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern PURE_NUMBER = Pattern.compile("^[0-9]+$");
    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9, for example "13812345678".
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒 (东八区)，格式不对返回 0
     */
    public static long getStringTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            // Created on each call because SimpleDateFormat is not thread-safe; Locale.US keeps
            // the digits ASCII.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // parse reads from the start and ignores trailing text, and lenient parsing rolls
            // fields over, so "…13:61:00" becomes 14:01:00.
            return format.parse(time.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 禁止输入空格
     */
    public static void setEditTextInputSpace(EditText editText) {
        addFilter(editText, (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            // Returning null keeps the input as typed; otherwise the stripped text replaces it, so
            // pasting "a b" inserts "ab".
            return text.contains(" ") ? text.replace(" ", "") : null;
        });
    }

    /**
     * 账号只允许字母、数字和邮箱符号
     */
    public static void setAccountFilter(EditText editText) {
        addFilter(editText, (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // The c < 128 check limits letters and digits to ASCII, since isLetterOrDigit also
                // accepts Chinese characters.
                if ((c < 128 && Character.isLetterOrDigit(c)) || "@._-+".indexOf(c) >= 0) {
                    sb.append(c);
                } else {
                    changed = true;
                }
            }
            // Null tells the framework to accept the input unchanged when nothing was dropped.
            return changed ? sb.toString() : null;
        });
    }

    private static void addFilter(EditText editText, InputFilter filter) {
        // setFilters replaces the whole array, so filters already present, such as a length limit,
        // are copied first; each call adds one more filter.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }

    @SuppressLint("HardwareIds")
    public static String getUDID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string when the secure setting is absent.
        return id == null ? "" : id;
    }

    /**
     * 数字最多保留两位小数 ("44.100" -> "44.1")，不是数字原样返回
     */
    public static String FormatNumTwo(String num) {
        if (TextUtils.isEmpty(num)) {
            return "";
        }
        try {
            // Rounds to two decimals half-even and drops trailing zeros: "3.14159" gives "3.14",
            // "2.0" gives "2"; the decimal separator comes from the default locale.
            return new DecimalFormat("0.##").format(Double.parseDouble(num.trim()));
        } catch (NumberFormatException e) {
            return num;
        }
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isPureNumber(String str) {
        return str != null && PURE_NUMBER.matcher(str).matches();
    }

    /**
     * 手机号校验
     */
    public static boolean checkRegex(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 把文本中出现的关键字标成指定颜色
     */
    public static SpannableString matcherSearchTextByList(int color, String text, List<String> keywords) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null || keywords == null) {
            return spannable;
        }
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            // Pattern.quote makes characters such as "." or "+" match literally, and matching
            // ignores case.
            Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
            // find resumes after each match, so one keyword's occurrences never overlap, though
            // spans from different keywords can.
            while (matcher.find()) {
                spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 字数：中文等非 ASCII 字符算 2 个
     */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 units: "ab中" is 1+1+2 = 4, and an emoji made of a surrogate pair
            // counts 4.
            count += str.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    public static String getSHA256(String str) {
        return digest("SHA-256", str);
    }

    /**
     * Request signature: SHA-256 of the parameters as key=value pairs sorted by key, joined with &.
     */
    public static String getSHA256(java.util.Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders by key, so {b=2, a=1} is signed as "a=1&b=2"; a null value is appended as
        // the text "null".
        for (java.util.Map.Entry<String, String> e : new java.util.TreeMap<>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return getSHA256(sb.toString());
    }

    public static String getMD5Str(String str) {
        return digest("MD5", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            // Hashes the UTF-8 bytes; a null string throws NullPointerException.
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Two lowercase hex digits per byte: 64 characters for SHA-256, 32 for MD5.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both algorithms are required on every Java platform, so the checked exception is
            // turned into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The unlock code for a serial number (UnlockCodeDialog). Its derivation belongs to the vendor's unlock
     * service and is not in this build, so no code is made here: nothing entered matches and the device
     * stays locked.
     */
    public static String md5ToSixDigits(String str32MD5) {
        return "";
    }

    /**
     * 秒数转 mm:ss
     */
    public static String getTimeData(long seconds) {
        // Minutes are not capped at 59: 125 gives "02:05", 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * url 的文件扩展名 ("a/b/song.flac?x=1" -> "flac")
     */
    public static String getNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query is cut off first so that dots inside it are not taken as the extension.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // No dot in the last segment gives "": "a/b/README" and "a/b/" both return "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static byte[] HexCommandtoByte(byte[] hexCommand) {
        // Fully qualified because the delegate shares this class's simple name in another package.
        return com.vellavio.music.senses.StringUtil.HexCommandtoByte(hexCommand);
    }
}
