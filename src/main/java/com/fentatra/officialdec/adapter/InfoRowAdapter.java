/*
 * Fills network_row rows for InfoItem users. The three ids passed to RowAdapter follow the order
 * of the fields array, so name, mobile and amount each land in their own view.
 */
package com.fentatra.officialdec.adapter;

import android.content.Context;

import com.fentatra.officialdec.R;

import java.util.ArrayList;

public class InfoRowAdapter extends RowAdapter<InfoItem> {

    public InfoRowAdapter(Context context, ArrayList<InfoItem> users) {
        super(context, users, R.layout.network_row, R.id.row_name, R.id.row_mobile, R.id.row_amount);
    }

    @Override
    String[] fields(InfoItem user) {
        return new String[]{user.name, user.mobile, user.amount};
    }
}
