/*
 * Builds one RemoteViews and pushes it to every placed fast call widget in a single call. It reads
 * the saved default call each time, so calling it again after that setting changes refreshes the
 * label.
 */
package com.dralavia.fakecall.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dralavia.fakecall.R;
import com.dralavia.fakecall.menu.WidgetActivity;
import com.dralavia.fakecall.obj.AppSettings;
import com.dralavia.fakecall.obj.Call;

/**
 * Keeps the home-screen widgets in step with the fast call: each shows the caller kept in
 * AppSettings as the default call, and a tap opens WidgetActivity, which places that call.
 */
public class WidgetHelper {

    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Returns early when there is no manager or no widget is placed, so settings are not read
        // and nothing is built.
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, FastCallWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        // The default call is kept serialized, so a new Call is filled from it.
        Call call = new Call();
        call.deserialize(AppSettings.getInstance(context).getDefaultCall());
        // Falls back to the number when the name is null or empty.
        String label = TextUtils.isEmpty(call.getName()) ? call.getNumber() : call.getName();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_fast_call);
        views.setTextViewText(R.id.widget_fast_call_name, label);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent across updates
        // instead of adding a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, WidgetActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_fast_call_layout, pendingIntent);
        // The same views go to every id, so all widgets show the same caller.
        manager.updateAppWidget(ids, views);
    }
}
