/*
 * Removes the notification posted under ID 123 when its broadcast arrives; notifications posted
 * under other ids, such as the clock-based ones, stay shown.
 */
package com.obletia.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationCancel extends BroadcastReceiver {
    public static final int NOTIFICATION_ID = 123;

    public void onReceive(Context context, Intent intent) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
