package com.zentetix.framework.core;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders option maps by their "value" entry read as an integer; pairs that cannot both be parsed
 * compare as equal, so input order among them depends on the sort.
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
        } catch (Exception e) {}
        return comparator;
    }

}
