/*
 * A value holder for RedeemRecordAdapter, which reads its package-private fields directly; status
 * is whatever string the caller gives, and no fixed set of values is checked here.
 */
package com.fentatra.officialdec.adapter;

/**
 * One withdrawal: the payout number (mobile), the amount (cpc), the date and its status.
 */
public class RedeemRecord {

    final String mobile;
    final String cpc;
    final String date;
    final String status;

    public RedeemRecord(String mobile, String cpc, String date, String status) {
        this.mobile = mobile;
        this.cpc = cpc;
        this.date = date;
        this.status = status;
    }
}
