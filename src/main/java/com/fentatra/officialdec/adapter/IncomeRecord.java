/*
 * A plain holder whose package-private fields StatRowAdapter reads directly; all three strings are
 * shown as given, with no formatting.
 */
package com.fentatra.officialdec.adapter;

/**
 * One income record: what was earned (name), the amount (cpc) and the date.
 */
public class IncomeRecord {

    final String name;
    final String cpc;
    final String date;

    public IncomeRecord(String name, String cpc, String date) {
        this.name = name;
        this.cpc = cpc;
        this.date = date;
    }
}
