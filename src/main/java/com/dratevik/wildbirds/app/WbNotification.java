/*
 * Posts and cancels system notifications through the NotificationManager obtained from the
 * application context. Each show method takes a fresh id from a counter shared by all instances,
 * posts under that id, and returns it so the caller can later cancel it; the return is -1 if
 * building or posting throws. buildNotification picks one of three construction paths by platform
 * level, and every path renders title, text and ticker through Html.fromHtml and makes the
 * notification auto-cancel.
 */
package com.dratevik.wildbirds.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Html;

import com.dratevik.wildbirds.R;
import com.dratevik.wildbirds.WBApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class WbNotification {
    private NotificationManager notificationManager;
    /**
     * Field initialisers run before the constructor body, so this context is already set when the
     * constructor asks it for the notification service.
     */
    private Context context = WBApplication.getAppContext();
    /**
     * Static, so ids are unique across every instance in the process; the first id handed out is
     * 0.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);

    public WbNotification() {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Exceptions from the manager are swallowed, so cancelling an unknown id is silently ignored.
     */
    public void cancelNotification(int id) {
        try {
            notificationManager.cancel(id);
        } catch (Exception e) {
        }
    }

    public void cancelAllNotifications() {
        try {
            notificationManager.cancelAll();
        } catch (Throwable e) {
        }
    }

    public int showNotification(String ticker, String title, String text, Intent intent) {

        // The id also serves as the PendingIntent request code, so each notification gets its own
        // PendingIntent instead of overwriting a previous one that has an equal intent.
        int index = idCounter.getAndIncrement();

        // This call sits outside the try, so a failure here propagates to the caller rather than
        // becoming -1.
        PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            Notification notification = buildNotification(ticker, title, text, contentIntent);
            this.notificationManager.notify(index, notification);

        } catch (Exception e) {
            // Any failure, including a drawable that is not a BitmapDrawable in buildNotification,
            // is reported as -1 and nothing is posted.
            index = -1;
        }

        return index;
    }

    public int showNotificationWithIntent(Notification notification, Intent intent) {

        int index = idCounter.getAndIncrement();
        PendingIntent contentIntent = PendingIntent.getActivity(context, index, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            // The caller's notification is changed in place: its tap action is replaced by the new
            // PendingIntent.
            notification.contentIntent = contentIntent;
            this.notificationManager.notify(index, notification);

        } catch (Exception e) {
            index = -1;
        }

        return index;
    }

    public int showSimpleNotification(String title, String text) {
        int index = idCounter.getAndIncrement();
        try {
            // Unlike the other show methods, this one always uses request code 0 with an empty
            // intent and FLAG_UPDATE_CURRENT, so every simple notification shares one
            // PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The title doubles as the ticker.
            Notification notification = buildNotification(title, title, text, contentIntent);
            this.notificationManager.notify(index, notification);

        } catch (Exception e) {
            index = -1;
        }

        return index;
    }


    private Notification buildNotification(String ticker, String title, String text, PendingIntent contentIntent) {
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        Notification notification = null;
        // Level 16 and up use Builder.build(), levels 11 to 15 use the older getNotification(),
        // and anything below has no Builder, so it falls back to the constructor plus
        // setLatestEventInfo.
        if (sdkVersion >= 16) {
            notification = new Notification.Builder(context)
                    .setContentTitle(Html.fromHtml(title))//设置标题
                    .setContentText(Html.fromHtml(text))//消息内容
                    .setTicker(Html.fromHtml(ticker)) //收到信息后状态栏显示的文字信息
                    .setSmallIcon(R.drawable.al) //设置小图标
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ak)).getBitmap()) //设置大图标
                    .setContentIntent(contentIntent)//点击后默认启动的Activity
                    .setAutoCancel(true) //点击后收回通知
                    .build();
        } else if (sdkVersion >= 11) {
            notification = new Notification.Builder(context)
                    .setContentTitle(Html.fromHtml(title))//设置标题
                    .setContentText(Html.fromHtml(text))//消息内容
                    .setTicker(Html.fromHtml(ticker)) //收到信息后状态栏显示的文字信息
                    .setSmallIcon(R.drawable.al) //设置小图标
                    .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ak)).getBitmap()) //设置大图标
                    .setContentIntent(contentIntent)//点击后默认启动的Activity
                    .setAutoCancel(true) //点击后收回通知
                    .getNotification();
        } else {
            notification = new Notification(R.drawable.ak, Html.fromHtml(ticker),
                    System.currentTimeMillis());
            // Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.setLatestEventInfo(context, Html.fromHtml(title), Html.fromHtml(text),
                    contentIntent);
        }

        return notification;
    }
}
