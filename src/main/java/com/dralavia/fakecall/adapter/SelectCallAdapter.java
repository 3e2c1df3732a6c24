/*
 * Binds a caller-owned list of CallProfile objects to a list view, one item_select_call row per
 * profile. getView reuses a recycled row when one is offered and fills its photo and name from the
 * profile at that position. getItem returns the profile itself, so a click handler can cast it
 * back.
 */
package com.dralavia.fakecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.obj.CallProfile;

import java.util.ArrayList;

/**
 * Rows of the preset callers: photo and name. A preset without a photo (-1) shows the
 * select-photo placeholder.
 */
public class SelectCallAdapter extends BaseAdapter {
    /**
     * Used only to get the inflater for new rows.
     */
    private Context context;
    /**
     * Kept as passed and not copied, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    private ArrayList<CallProfile> list;

    public SelectCallAdapter(Context context, ArrayList<CallProfile> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a profile when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating against parent without attaching gives the row the parent's layout params; a
        // recycled row skips this step and is overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_call, parent, false);
        }
        CallProfile profile = list.get(position);
        ImageView photo = (ImageView) convertView.findViewById(R.id.select_call_photo);
        // A photo id of -1 shows the placeholder drawable, and any other value is passed straight
        // on as a drawable resource id.
        photo.setImageResource(profile.getPhotoId() == -1 ? R.drawable.ic_action_select_photo_xml : profile.getPhotoId());
        ((TextView) convertView.findViewById(R.id.select_call_name)).setText(profile.getName());
        return convertView;
    }
}
