package com.android.exchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.service.ImapPopService;

/**
 * An alarm a mail service set for itself (extra "service": its class name; "mailbox": the
 * mailbox, -1 for the service loop) wakes that service's loop, starting the service when it is
 * not running.
 */
public class MailboxAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = "alarm " + intent.getLongExtra("mailbox", -1);
        if (ExchangeService.class.getName().equals(intent.getStringExtra("service"))) {
            if (ExchangeService.getInstance() == null) {
                context.startService(new Intent(context, ExchangeService.class));
            } else {
                ExchangeService.kick(reason);
            }
        } else if (ImapPopService.getInstance() == null) {
            context.startService(new Intent(context, ImapPopService.class));
        } else {
            ImapPopService.kick(reason);
        }
    }
}
