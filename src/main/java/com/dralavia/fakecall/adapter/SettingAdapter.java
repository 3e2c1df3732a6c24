/*
 * Feeds SettingItem rows to a list view. For each position, getView fills an inflated or recycled
 * item_setting row: icon and title come from resource ids, and the summary from text that may be
 * absent.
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

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.SettingItem;

import java.util.ArrayList;

/**
 * Rows of the settings screen: icon, title and, when there is one, the summary. The list is the
 * caller's own, so changing an item and notifying refreshes its row.
 */
public class SettingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SettingItem> items;

    public SettingAdapter(Context context, ArrayList<SettingItem> items) {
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
        // The position is the id, so ids follow the row order and not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's icon, texts and summary visibility, and
        // the lines below reset all three.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        }
        SettingItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.setting_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.setting_title)).setText(item.getTitleRes());
        TextView summary = (TextView) convertView.findViewById(R.id.setting_summary);
        // The text is set even when it is empty, so a recycled row never shows the summary of
        // another item.
        summary.setText(item.getSummary());
        // Visibility is set on every bind: a null or empty summary becomes GONE and frees its
        // space, and any other summary is shown again on a row that was recycled hidden.
        summary.setVisibility(TextUtils.isEmpty(item.getSummary()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
