package com.zentetix.framework.core;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders option maps by their "value" entry read as an integer; values that cannot be parsed
 * order after numeric ones and compare as equal among themselves.
 */
public class ComparatorCasaItOptionField implements Comparator<HashMap<String, String>> {

    @Override
    public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
        int comparator = 0;
        // get value to compare
        String l_val = lhs.get("value");
        String r_val = rhs.get("value");
        try {
            // Parse to Integer
            int l_val_i = Integer.parseInt(l_val);
            int r_val_i = Integer.parseInt(r_val);
            // compare as numbers
            if (l_val_i > r_val_i)  comparator = 1;
            else if (l_val_i < r_val_i) comparator = -1;
        } catch (Exception e) {
            // unparseable values order after numeric ones
            comparator = Boolean.compare(isInt(r_val), isInt(l_val));
        }
        return comparator;
    }

    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
