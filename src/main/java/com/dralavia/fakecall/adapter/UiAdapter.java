/*
 * Builds each grid tile from one Ui by switching the visibility of the child views in item_ui
 * according to the Ui's id. Positive ids are style tiles, and -1000 and -1001 are special tiles.
 * Every bind sets the visibility of all these children, so a recycled tile never keeps the look of
 * another kind. The selected mark is compared with AppUtils.getDeviceType on every bind, so
 * refreshing the adapter moves it.
 */
package com.dralavia.fakecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dralavia.fakecall.R;
import com.dralavia.fakecall.ads.IncomingCallAdCache;
import com.dralavia.fakecall.obj.Ui;
import com.dralavia.fakecall.util.AppUtils;

import java.util.ArrayList;

/**
 * Grid of call-screen styles. A style tile shows its preview, marked when it is the chosen call
 * screen; the -1000 tile is the help tile and the -1001 tile holds the incoming-call ad.
 */
public class UiAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Ui> uis;

    public UiAdapter(Context context, ArrayList<Ui> uis) {
        this.context = context;
        this.uis = uis;
    }

    @Override
    public int getCount() {
        return uis.size();
    }

    @Override
    public Object getItem(int position) {
        return uis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ui, parent, false);
        }
        Ui ui = uis.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.ui_image);
        View helpText = convertView.findViewById(R.id.ui_text);
        View selected = convertView.findViewById(R.id.ui_selected);
        FrameLayout adLayout = (FrameLayout) convertView.findViewById(R.id.ui_ad_layout);

        // For example, id 7 shows the image and hides the help text, and shows the mark only when
        // the device type is 7. Id -1000 shows only the help text, and -1001 shows neither,
        // leaving room for the ad.
        image.setVisibility(ui.getId() > 0 ? View.VISIBLE : View.GONE);
        helpText.setVisibility(ui.getId() == -1000 ? View.VISIBLE : View.GONE);
        selected.setVisibility(ui.getId() > 0 && ui.getId() == AppUtils.getDeviceType(context)
                ? View.VISIBLE : View.GONE);
        // Only the ad tile hands its container to the ad cache.
        if (ui.getId() == -1001) {
            IncomingCallAdCache.getInstance().showAd(context, adLayout);
        } else {
            // Any other tile empties and hides the container, because a recycled view may have
            // held the ad.
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
        // Glide loads a preview only for style tiles; special tiles keep the image view hidden.
        if (ui.getId() > 0) {
            Glide.with(context).load(ui.getImageRes()).into(image);
        }
        return convertView;
    }
}
