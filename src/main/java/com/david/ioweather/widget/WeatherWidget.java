package com.david.ioweather.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.david.ioweather.service.UpdateService;

/**
 * Home-screen widget of widget_view. It holds no data itself: each update starts UpdateService,
 * which fills every instance of this provider from the forecast.
 */
public class WeatherWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        context.startService(new Intent(context, UpdateService.class));
    }
}
