/*
 * Lists income records in income_row rows. Through RowAdapter, the name, amount and date ids are
 * paired by position with the name, cpc and date fields.
 */
package com.fentatra.officialdec.adapter;

import android.content.Context;

import com.fentatra.officialdec.R;

import java.util.ArrayList;

public class StatRowAdapter extends RowAdapter<IncomeRecord> {

    public StatRowAdapter(Context context, ArrayList<IncomeRecord> records) {
        super(context, records, R.layout.income_row, R.id.row_name, R.id.row_amount, R.id.row_date);
    }

    @Override
    String[] fields(IncomeRecord record) {
        return new String[]{record.name, record.cpc, record.date};
    }
}
