/*
 * Converts Chinese characters to tone-less pinyin one character at a time and copies other
 * characters through unchanged; for example, "中a" gives "zhonga".
 */
package com.ralvalor.basic.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 将汉字转换为汉语拼音
 */
public class PinyinConverter {
    private HanyuPinyinOutputFormat format = null;
    /**
     * Holds the result of the last lookup and is shared across calls, so one instance should not
     * be used from several threads at once.
     */
    private String[] pinyinArray;

    public PinyinConverter() {
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyinArray = null;
    }

    public String toPinyin(char c) {
        try {
            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pinyinArray == null)
            return null;
        // Characters with more than one reading return only the first one listed.
        return pinyinArray[0];
    }

    public String toPinyin(String s) {
        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            String pinyin = toPinyin(s.charAt(i));
            // Non-Chinese characters come back null and are appended as they are.
            if (pinyin == null) {
                resultBuilder.append(s.charAt(i));
                continue;
            }
            resultBuilder.append(pinyin);
        }
        return resultBuilder.toString();
    }
}
