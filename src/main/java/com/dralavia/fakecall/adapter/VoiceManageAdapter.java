/*
 * Lists VoiceItem rows with name, length and size, and checks the radio button of the row whose
 * path equals selectedPath. The selection lives in the adapter rather than in the items. A caller
 * therefore sets the path and then calls notifyDataSetChanged to redraw the check.
 */
package com.dralavia.fakecall.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.VoiceItem;
import com.dralavia.fakecall.util.DateTimeFormats;

import java.util.ArrayList;

/**
 * Rows of the voice list: name, length, file size, and a check on the clip whose path is the
 * selected one.
 */
public class VoiceManageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VoiceItem> voices;
    /**
     * Compared in getView as item.getPath().equals(selectedPath), so a null here leaves every row
     * unchecked instead of throwing.
     */
    private String selectedPath = "";

    public VoiceManageAdapter(Context context, ArrayList<VoiceItem> voices) {
        this.context = context;
        this.voices = voices;
    }

    /**
     * Takes the path of the selected clip.
     */
    public void setSelectedPath(String selectedPath) {
        // Only stores the path and does not redraw; rows change on the next notifyDataSetChanged
        // or rebind.
        this.selectedPath = selectedPath;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return voices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voice, parent, false);
        }
        // The duration is divided by 1000 and truncated, so 65999 becomes 65 seconds before
        // formatting; the size goes through Formatter as a unit string. The check is set on every
        // bind, so a recycled row loses an old check.
        VoiceItem item = voices.get(position);
        ((TextView) convertView.findViewById(R.id.voice_item_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.voice_item_duration)).setText(
                DateTimeFormats.formatDuration((int) (item.getDuration() / 1000)));
        ((TextView) convertView.findViewById(R.id.voice_item_size)).setText(
                Formatter.formatFileSize(context, item.getSize()));
        ((RadioButton) convertView.findViewById(R.id.voice_item_selected)).setChecked(
                item.getPath().equals(selectedPath));
        return convertView;
    }
}
