package com.android.email;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The device administrator that puts the Exchange policies in force (res/xml/device_admin). Its
 * state changes apply security again to every account with a policy; a password that expires is told.
 */
public class SecurityPolicy$PolicyAdmin extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        SecurityPolicy.getInstance(context).onAdminChanged();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        SecurityPolicy.getInstance(context).onAdminChanged();
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        SecurityPolicy.getInstance(context).onAdminChanged();
        NotificationController.getInstance(context).cancelSecurityNotifications();
    }

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        SecurityPolicy.getInstance(context).onPasswordExpiring();
    }
}
