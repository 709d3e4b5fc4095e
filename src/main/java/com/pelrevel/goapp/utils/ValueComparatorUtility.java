package com.pelrevel.goapp.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders cells by their distance in the given map, nearest first; equal distances by cell.
 */
public class ValueComparatorUtility implements Comparator<String> {

    private final Map<String, Float> base;

    public ValueComparatorUtility(Map<String, Float> base) {
        this.base = base;
    }

    @Override
    public int compare(String a, String b) {
        int byDistance = Float.compare(base.get(a), base.get(b));
        // The cell breaks ties, so two users at the same distance both stay as keys in a TreeMap;
        // every cell compared must be in base.
        return byDistance != 0 ? byDistance : a.compareTo(b);
    }
}
