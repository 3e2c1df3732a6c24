/*
 * Binds the caller's ScheduleItem list into item_schedule rows, reusing a recycled row when the
 * list offers one. The list is kept by reference, not copied, so the adapter always reads the
 * owner's current items.
 */
package com.dralavia.fakecall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavia.fakecall.BaseActivity;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.ScheduleItem;
import com.dralavia.fakecall.util.DateTimeFormats;

import java.util.ArrayList;

/**
 * Rows of the schedule list: a call or message icon, the name (the number when there is no name),
 * the number, the message of a call when it has one, and when it is due.
 */
public class ScheduleListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ScheduleItem> items;

    public ScheduleListAdapter(Context context, ArrayList<ScheduleItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id shifts when earlier items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule, parent, false);
        }
        // Every field is set on each call because a recycled row still shows the previous item.
        // Type 1 gets the email icon and any other value the call icon. An empty name falls back
        // to the number.
        ScheduleItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.schedule_type_icon)).setImageResource(item.getType() == 1
                ? android.R.drawable.sym_action_email : android.R.drawable.sym_action_call);
        ((TextView) convertView.findViewById(R.id.schedule_name)).setText(TextUtils.isEmpty(item.getName())
                ? item.getNumber() : item.getName());
        ((TextView) convertView.findViewById(R.id.schedule_number)).setText(item.getNumber());
        TextView message = (TextView) convertView.findViewById(R.id.schedule_message);
        message.setText(item.getMessage());
        // GONE leaves no gap for a missing message. VISIBLE is set again because a recycled row
        // may have been hidden.
        message.setVisibility(TextUtils.isEmpty(item.getMessage()) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.schedule_time)).setText(
                DateTimeFormats.formatDateTime(context, item.getTime(), BaseActivity.currentLocale));
        return convertView;
    }
}
