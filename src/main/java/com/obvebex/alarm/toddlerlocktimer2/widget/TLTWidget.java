/*
 * Refreshes each placed home-screen widget so that its button starts ViewService as a foreground
 * service and its images reflect whether the alarm timer is running. The running state comes from
 * the default shared preferences and is read again on every update, so the widget shows the state
 * as of its last onUpdate.
 */
package com.obvebex.alarm.toddlerlocktimer2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.obvebex.alarm.toddlerlocktimer2.R;
import com.obvebex.alarm.toddlerlocktimer2.overlay.AppUtils;
import com.obvebex.alarm.toddlerlocktimer2.overlay.ViewService;

/**
 * Implementation of App Widget functionality.
 */
public class TLTWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // An empty id array leaves nothing to update.
        for (int i = 0; i < appWidgetIds.length; i++) {

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.start_widget);

            int appWidgetId = appWidgetIds[i];

            // Every widget gets the same intent and request code 0, so they all share one
            // PendingIntent.
            Intent intent = new Intent(context, ViewService.class);
            intent.setAction(ViewService.STARTFOREGROUND_VIEW_SERVICE_ACTION);

            // From Android O, a service launched this way must be started as a foreground service,
            // so getForegroundService is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                remoteView.setOnClickPendingIntent(R.id.ivWidgetButton, PendingIntent.getForegroundService(context, 0, intent, 0));
            } else {
                remoteView.setOnClickPendingIntent(R.id.ivWidgetButton, PendingIntent.getService(context, 0, intent, 0));
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // When the timer is off, the minutes-left text and the clock are hidden and the button
            // shows its off image; when it is on, both are shown, but this method only toggles
            // their visibility and never sets the minutes text.
            if (!AppUtils.getIsAlarmTimerRunning(prefs)){
                //view is OFF make the TextView & ImageViews invisible
                remoteView.setViewVisibility(R.id.tvMinLeft, View.GONE);
                remoteView.setViewVisibility(R.id.ivClock, View.GONE);

                remoteView.setImageViewResource(R.id.ivWidgetButton, R.drawable.widget_off_2);
            } else {
                //make the TextView & ImageViews visible
                remoteView.setViewVisibility(R.id.tvMinLeft, View.VISIBLE);
                remoteView.setViewVisibility(R.id.ivClock, View.VISIBLE);

                remoteView.setImageViewResource(R.id.ivClock, R.drawable.widget_clock_100);
                remoteView.setImageViewResource(R.id.ivWidgetButton, R.drawable.widget_phone_2);
            }

            // The views are rebuilt for each widget and pushed to this single widget id.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);

        }
    }

}
