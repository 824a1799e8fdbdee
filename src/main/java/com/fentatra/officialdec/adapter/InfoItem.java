/*
 * A value holder read directly by InfoRowAdapter through its package-private fields; the amount
 * stays a string and is never parsed.
 */
package com.fentatra.officialdec.adapter;

/**
 * One user of the network, with what they have earned.
 */
public class InfoItem {

    final String name;
    final String mobile;
    final String amount;

    public InfoItem(String name, String mobile, String amount) {
        this.name = name;
        this.mobile = mobile;
        this.amount = amount;
    }
}
