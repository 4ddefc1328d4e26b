package com.drabenia.pann;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import standin.StandIn;

/**
 * The host's part before the app starts: the server stand-in, and FirebaseInitProvider, which
 * Android creates before Application.onCreate and Robolectric does not. Then the real App starts.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        try {
            StandIn.get().seen.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.drabenia.pann.firebaseinitprovider");
        super.onCreate();
    }
}
