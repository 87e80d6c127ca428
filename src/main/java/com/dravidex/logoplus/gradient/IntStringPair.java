package com.dravidex.logoplus.gradient;

/**
 * Plain mutable pair; both fields are public and either may hold null.
 */
public class IntStringPair {
    public Integer number;
    public String label;

    public IntStringPair(Integer i, String l) {
        this.number = i;
        this.label = l;
    }
}
