package com.drabenia.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drabenia.auth.external.preference.AuthPreference;
import com.drabenia.pann.R;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Starts the server stand-in and the sign-in module as the app does at start. */
final class AuthTestSupport {

    static StandIn start() throws Exception {
        StandIn standIn = StandIn.get();
        Application app = RuntimeEnvironment.getApplication();
        MainAuthClient.INSTANCE.initialize(app);
        MainAuthClient.INSTANCE.set(app.getString(R.string.sklogin_consumer_key),
                app.getString(R.string.sklogin_consumer_key_secret), true, AuthPreference.NATE_APPLICATION_TYPE_PANN);
        await(() -> !AuthPreference.INSTANCE.getPublicKey().isEmpty());
        return standIn;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
