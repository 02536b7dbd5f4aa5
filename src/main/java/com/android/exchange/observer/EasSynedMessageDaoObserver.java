/*
 * Answers every message database notice, whether single, batch or pull, by setting a wake-up
 * alarm. Ten seconds later the alarm broadcasts to EasSyncAlarmReceiver, and the operation and
 * beans are ignored.
 */
package com.android.exchange.observer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.email.database.DatabaseObserver;
import com.android.emailcommon.provider.MessageBean;
import com.android.exchange.EasSyncAlarmReceiver;
import com.android.exchange.ExchangeService;

import java.util.List;

public class EasSynedMessageDaoObserver extends DatabaseObserver {

    @Override
    public void onChange(DatabaseObserver.Operation operation, Object bean) {
        onMessageChanged(operation,(MessageBean) bean);
    }
    private ExchangeService exchangeService;

    public EasSynedMessageDaoObserver(ExchangeService service, Handler handler) {
        super(handler);
        exchangeService = service;
    }

    @Override
    public void onPullChanged() {
        scheduleSync();
    }

    public void onMessageChanged(Operation operation, MessageBean bean) {
        scheduleSync();
    }

    @Override
    public void onBatchChange(Operation operation, List beans) {
        scheduleSync();
    }

    private void scheduleSync() {
        Intent intent = new Intent(exchangeService, EasSyncAlarmReceiver.class);
        // Request code 0 and the same explicit intent are used on every call, so each call yields
        // a matching PendingIntent. AlarmManager.set with a matching PendingIntent replaces the
        // alarm already pending, so a burst of changes leads to one broadcast about ten seconds
        // after the last one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(exchangeService,
                0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager =
                (AlarmManager) exchangeService.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes wall-clock time and can wake the device; 10 * 1000 adds 10000 ms to the
        // current time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000, pendingIntent);
    }
}
