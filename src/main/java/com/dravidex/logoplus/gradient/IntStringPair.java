/*
 * Holds a public Integer paired with a public String label.
 */
package com.dravidex.logoplus.gradient;

public class IntStringPair {
    public Integer number;
    public String label;

    public IntStringPair(Integer number, String label) {
        this.number = number;
        this.label = label;
    }
}
