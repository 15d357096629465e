/*
 * Maps a name to one A-Z letter or "#" for grouping lists.
 */
package com.evvetra.cloudorder.business.mine.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取名字的拼音首字母，用于A-Z排序
 */
public class PinYinUtil {

    /**
     * 名字第一个字的拼音首字母（大写A-Z），取不到时为"#"
     */
    public static String sortDealer(String name) {
        if (name == null || name.trim().length() == 0) {
            return "#";
        }
        char c = name.trim().charAt(0);
        // pinyin4j returns null for a non-Chinese character, so c stays as is: "张三" gives "zhang1"
        // then "Z", "apple" gives "A", and "1号店" gives "#".
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
