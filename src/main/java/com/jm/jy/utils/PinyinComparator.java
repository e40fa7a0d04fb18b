/*
 * Sorts contacts by sort letter. For example B, A, #, null come out as A, B and then the two "#"
 * entries, which compare equal.
 */
package com.jm.jy.utils;

import com.jm.jy.bean.ContactInfo;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A-Z, with "#" (and a missing letter) last.
 */
public class PinyinComparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo o1, ContactInfo o2) {
        String a = letter(o1);
        String b = letter(o2);
        // Checked first so that two "#" (or missing) letters compare as 0 and the ordering stays
        // consistent.
        if (a.equals(b)) {
            return 0;
        }
        if ("#".equals(a)) {
            return 1;
        }
        if ("#".equals(b)) {
            return -1;
        }
        // Plain String comparison, so it is case-sensitive: "a" (97) sorts after "Z" (90).
        return a.compareTo(b);
    }

    private static String letter(ContactInfo info) {
        String s = info.getSortLetters();
        return (s == null || s.length() == 0) ? "#" : s;
    }
}
