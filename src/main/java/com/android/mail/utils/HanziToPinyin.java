package com.android.mail.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells names in Chinese characters in pinyin, so that contacts can be searched by it. Other
 * characters are kept as they are.
 */
public class HanziToPinyin {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /** Full pinyin without tones: "张三" gives "zhangsan". */
    public static String toPinyin(final String text) {
        return convert(text, false);
    }

    /** Initials of the pinyin syllables: "张三" gives "zs". */
    public static String toPinyinShort(final String text) {
        return convert(text, true);
    }

    private static String convert(final String text, final boolean initials) {
        if (text == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (final BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            if (readings == null || readings.length == 0) {
                sb.append(c);
            } else {
                sb.append(initials ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return sb.toString();
    }
}
