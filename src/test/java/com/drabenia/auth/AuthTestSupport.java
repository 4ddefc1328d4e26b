package com.drabenia.auth;

import android.widget.EditText;

import com.drabenia.auth.external.preference.AuthPreference;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.pann.Host;
import com.drabenia.pann.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.StandIn;

/** Helpers for driving the sign-in module against the stand-in. */
public final class AuthTestSupport {

    /** The app has started (TestApp); waits for the RSA key it fetches at start. */
    public static StandIn start() throws Exception {
        StandIn standIn = StandIn.get();
        await(() -> !AuthPreference.INSTANCE.getPublicKey().isEmpty());
        return standIn;
    }

    /** Types the id and password into a new login screen and taps log in. */
    public static LoginActivity submitLogin(String id, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_id_editor)).setText(id);
        ((EditText) activity.findViewById(R.id.login_pw_editor)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /** Logs in through the login screen and waits until it closes. */
    public static void login(String id, String password) throws InterruptedException {
        LoginActivity activity = submitLogin(id, password);
        await(activity::isFinishing);
    }

    /** A callback that records the result. */
    static final class Result implements IResultCallback {
        volatile Integer code;

        @Override public void onSuccess() { code = 200; }

        @Override public void onFail(int failCode) { code = failCode; }

        int await() throws InterruptedException {
            AuthTestSupport.await(() -> code != null);
            return code;
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        Host.await(condition);
    }
}
