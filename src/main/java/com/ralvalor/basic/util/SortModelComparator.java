/*
 * Orders SortModel objects by their sort letters so that "@" groups lead and "#" groups trail, for
 * use with sorts such as Collections.sort.
 */
package com.ralvalor.basic.util;

import com.ralvalor.basic.bean.SortModel;

import java.util.Comparator;

/**
 * This is a raw Comparator, so anything that is not a SortModel throws ClassCastException in
 * compare.
 */
public class SortModelComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSortModels((SortModel) lhs, (SortModel) rhs);
    }

    /**
     * "@" sorts before everything and "#" after everything. Other letters use String.compareTo.
     * Equal letters compare as 0.
     */
    public int compareSortModels(SortModel model1, SortModel model2) {
        // 按首字母排序，"@"排在最前，"#"排在最后
        if (model1.getSortLetters().equals(model2.getSortLetters())) {
            return 0;
        } else if (model1.getSortLetters().equals("@")
                || model2.getSortLetters().equals("#")) {
            return -1;
        } else if (model1.getSortLetters().equals("#")
                || model2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // String.compareTo is case-sensitive, so "Z" sorts before "a"; sort letters must be
            // non-null.
            return model1.getSortLetters().compareTo(
                    model2.getSortLetters());
        }
    }

}
