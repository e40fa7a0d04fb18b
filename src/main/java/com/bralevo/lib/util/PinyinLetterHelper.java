/*
 * Turns Chinese text into pinyin with pinyin4j and matches search input against a name by initials
 * or by spelled readings. Each converter walks the text one char at a time and uses isChinese to
 * choose between a pinyin lookup, which takes the first reading of a polyphonic character, and the
 * char itself. getIntelligentIdentity builds an initials string with getFirstLeterAll and a
 * per-char list with getPinyinAllLetterArray, and maps positions found in them back to the name by
 * index.
 */
package com.bralevo.lib.util;

import android.text.TextUtils;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * <h3>描述</h3>
 * 汉字转拼音操作类
 */

public final class PinyinLetterHelper {

    /**
     * 获取所有汉字拼音首字母大写
     *
     * @param str 中文
     * @return ...
     */
    public static String getFirstLeterAll(String str) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (isChinese(chars[i])) {
                    String[] pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(chars[i]);
                    if (pinyinStringArray != null && pinyinStringArray.length > 0) {
                        // A Chinese char with no reading adds nothing here, so the result can be
                        // shorter than the input and later positions then shift.
                        sb.append(pinyinStringArray[0].substring(0, 1).toUpperCase());
                    }
                } else {
                    // Other chars are kept one for one and uppercased, so "北京a1" gives "BJA1".
                    sb.append(String.valueOf(chars[i]).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 按首字母或拼音匹配搜索内容，返回名称中被匹配到的汉字
     *
     * @param address     被搜索的名称
     * @param searchStr   搜索内容（首字母或拼音）
     * @return String 空为未匹配到，否则为名称中匹配到的部分
     */
    public static String getIntelligentIdentity(String address, String searchStr) {
        // Initials in upper case, e.g. "北京" gives "BJ"; since both this and strList are upper
        // case, searchStr only matches when given in upper case.
        String str = getFirstLeterAll(address);
        // e.g. "北京" gives ["BEI","JING","BJ"], the last entry being the initials.
        ArrayList<String> strList = getPinyinAllLetterArray(address);
        StringBuilder builder = new StringBuilder();
        // An empty searchStr is found at 0 and gives an empty result; a null one throws
        // NullPointerException.
        int firstIndex = str.indexOf(searchStr);

        // The index in the initials is used directly as an index into address, e.g. "J" in "北京" is
        // found at 1 and returns "京".
        if (firstIndex != -1) {
            // 按首字母匹配成功
            builder.append(address.substring(firstIndex, firstIndex + searchStr.length()));
        } else {
            // 搜索内容的第一个字符是否在首字母中
            int nameIndex = str.indexOf(searchStr.substring(0, 1));
            // 第一个字在名称中，判断剩下的要搜索的字符在不在
            if (nameIndex != -1) {
                // Sums the spellings from the first matching char to the end, the trailing
                // initials entry included, e.g. from "BEI": 3 + 4 + 2 = 9.
                int length = 0;
                for (int i = nameIndex; i < strList.size(); i++) {
                    length += strList.get(i).length();
                }
                // If the remaining spellings are shorter than the search, nothing can match and
                // the result stays empty.
                if (length >= searchStr.length()) {
                    // Trace for "BEIJ" in "北京": "BEI" is a prefix, so 北 is kept and searchStr
                    // becomes "J"; "JING" starts with "J", so 京 is added and the loop stops with
                    // "北京".
                    for (int i = nameIndex; i < strList.size(); i++) {
                        String name = strList.get(i);
                        if (i == address.length()) {
                            // the trailing initials entry: the search runs past the name
                            builder.setLength(0);
                            break;
                        }
                        // The current reading covers all that is left of the search, so the match
                        // ends here.
                        if (name.length() >= searchStr.length() && name.startsWith(searchStr)) {
                            builder.append(address.substring(i, i + 1));
                            break;
                        } else if (name.length() < searchStr.length() && searchStr.startsWith(name)) {
                            // 当前字的拼音匹配成功，继续匹配剩余的搜索内容
                            builder.append(address.substring(i, i + 1));
                            // This drops name from the front of searchStr, so the next char is
                            // matched against the rest.
                            searchStr = searchStr.substring(searchStr.indexOf(name) + name.length());
                        } else {
                            // 匹配失败
                            builder.setLength(0);
                            // A reading that neither covers nor prefixes the rest clears the
                            // result, so a partial match returns "".
                            break;
                        }
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * 获取所有汉字拼音，英文字符不变
     *
     * @param chines 汉字
     * @return ...
     */
    public static String getPinyinAllLetter(String chines) {
        StringBuffer pinyinName = new StringBuffer();
        if (!TextUtils.isEmpty(chines)) {
            char[] nameChar = chines.toCharArray();
            String[] pinyinStringArray = null;
            for (int i = 0; i < nameChar.length; i++) {
                if (isChinese(nameChar[i])) {
                    pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i]);
                    if (pinyinStringArray != null && pinyinStringArray.length > 0) {// 如果是多音字，取第一个发音
                        // The reading keeps the case the library returns, unlike
                        // getPinyinAllLetterArray, and a Chinese char with no reading adds
                        // nothing.
                        String pinyin = pinyinStringArray[0];
                        pinyinName = pinyinName.append(pinyin.substring(0, pinyin.length() - 1));// 去掉拼音最后的声调
                    }
                } else {
                    // Non-Chinese chars pass through unchanged, case included.
                    pinyinName = pinyinName.append(nameChar[i]);
                }
            }
        }
        return pinyinName.toString();
    }

    /**
     * 获取所有汉字拼音，大写
     *
     * @param chines 汉字 可能向英文、数字的字符串
     * @return ArrayList
     */
    public static ArrayList<String> getPinyinAllLetterArray(String chines) {
        ArrayList<String> pinyinList = new ArrayList<>();
        // Null or empty input gives an empty list, without even the trailing initials entry.
        if (!TextUtils.isEmpty(chines)) {
            char[] nameChar = chines.toCharArray();
            String pinyin;
            String[] pinyinStringArray;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < nameChar.length; i++) {
                if (isChinese(nameChar[i])) {
                    pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i]);
                    if (pinyinStringArray != null && pinyinStringArray.length > 0) {// 如果是多音字，取第一个发音
                        pinyin = pinyinStringArray[0];
                        pinyin = pinyin.substring(0, pinyin.length() - 1).toUpperCase();
                    } else {
                        // The null entry keeps one list entry per char, so list indexes stay equal
                        // to char indexes in the input.
                        pinyin = null;
                    }
                } else {
                    pinyin = String.valueOf(nameChar[i]).toUpperCase();
                }
                pinyinList.add(pinyin);
                // Entries that StringUtil.isEmpty rejects add no initial, so the trailing entry
                // can be shorter than the number of chars.
                if (!StringUtil.isEmpty(pinyin)) {
                    buffer.append(pinyin.charAt(0));
                }
            }
            // e.g. "北京a" gives ["BEI","JING","A","BJA"].
            pinyinList.add(buffer.toString());
        }
        return pinyinList;
    }

    /**
     * 判断一个汉字的拼音首字母
     *
     * @param ch 汉字
     * @return 拼音首字母
     */
    public static String getPinyinFirstLetter(String ch) {
        // "!" is returned for empty input and for a Chinese first char with no reading.
        String pinyin = "!";
        if (!TextUtils.isEmpty(ch)) {
            // Only the first char is examined; the rest of the string is ignored.
            char first = ch.charAt(0);
            if (isChinese(first)) {
                // 如果是汉字
                String[] pinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(first);
                if (pinyinStringArray != null && pinyinStringArray.length > 0) {// 如果是多音字，取第一个发音
                    pinyin = pinyinStringArray[0].substring(0, 1);
                }
            } else {
                pinyin = String.valueOf(first);
            }
            pinyin = pinyin.toUpperCase();
        }
        return pinyin;
    }

    /**
     * 判断是否是中文汉字
     */
    public static boolean isChinese(char c) {
        // Works on a single char, so characters outside the Basic Multilingual Plane arrive as
        // surrogate halves and are never classed as Chinese; only the three listed blocks count.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
    }
}
