/*
 * Hands each widget update broadcast to WidgetHelper, which redraws all fast call widgets
 * together.
 */
package com.dralavia.fakecall.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The one-tap fast call widget; WidgetHelper draws it.
 */
public class FastCallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The passed ids and manager are not used; WidgetHelper looks both up itself.
        WidgetHelper.updateWidgets(context);
    }
}
