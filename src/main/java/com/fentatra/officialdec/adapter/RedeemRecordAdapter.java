/*
 * Lists withdrawals in redeem_row rows. RowAdapter pairs the four view ids with the four fields by
 * position, so reordering one list without the other puts values in the wrong views.
 */
package com.fentatra.officialdec.adapter;

import android.content.Context;

import com.fentatra.officialdec.R;

import java.util.ArrayList;

public class RedeemRecordAdapter extends RowAdapter<RedeemRecord> {

    public RedeemRecordAdapter(Context context, ArrayList<RedeemRecord> records) {
        super(context, records, R.layout.redeem_row, R.id.row_mobile, R.id.row_amount, R.id.row_date, R.id.row_status);
    }

    @Override
    String[] fields(RedeemRecord record) {
        return new String[]{record.mobile, record.cpc, record.date, record.status};
    }
}
