/*
 * Listens for media broadcasts and raises a process-wide static flag once the media scanner
 * finishes or storage is mounted. Nothing here clears the flag, so any later reader sees true
 * after the first such event.
 */
package com.drabenia.pann.editor.photobox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabenia.pann.common.util.Logger;

public class GalleryMediaReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = GalleryMediaReceiver.class.getSimpleName();

    public static boolean mediaReady = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getData();
        Logger.i(LOG_TAG, "Got intent with action " + action);
        if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
            mediaReady = true;
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            mediaReady = true;
        }
    }
}
