/*
 * Base activity that keeps itself as a context while alive, tracks whether it is resumed, and on
 * each resume syncs the app's notification state with the system notification setting.
 */
package com.drabenia.pann.common;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.drabenia.pann.App;
import com.drabenia.pann.noti.NotiManager;

public class BaseActivity extends AppCompatActivity {

    protected Context context = null;
    protected boolean resumed = false;

    public App getPannApp() {
        return (App) getApplication();
    }

    protected String getSimpleClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onDestroy() {
        // Dropping the reference here keeps the field from pointing at a destroyed activity.
        context = null;

        super.onDestroy();
    }
    @Override
    protected void onPause(){
        // Cleared before super so the flag is already false while the pause runs.
        resumed = false;
        super.onPause();
    }
    @Override
    protected void onResume(){
        resumed = true;
        super.onResume();

        Boolean isNotificationPermission_new = NotificationManagerCompat.from(this).areNotificationsEnabled();

        Boolean isNotificationPermission = PreferenceUtil.getInstance().getBoolean(this, PannConstants.osNotificationEnableKey, true);

        // Compares the system's current notification switch with the value stored at the last
        // check, which defaults to true the first time. Only a change acts: turning it off deletes
        // notifications, and turning it on refreshes their status. The new value is then stored so
        // the next resume compares against it.
        if (isNotificationPermission_new != isNotificationPermission) {
            if (!isNotificationPermission_new) {
                NotiManager.deleteNoti(this);
            } else {
                NotiManager.refreshStatus(this);
            }
            PreferenceUtil.getInstance().putBoolean(this, PannConstants.osNotificationEnableKey, isNotificationPermission_new);
        }
    }
}
