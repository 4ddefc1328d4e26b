package com.drabenia.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drabenia.auth.external.preference.AuthPreference;
import com.drabenia.auth.presentation.view.LoginActivity;
import com.drabenia.pann.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AuthTestSupport.start();
    }

    @Test
    public void rightPasswordLogsInAndClosesTheLoginScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.login_id_editor)).setText("pannuser");
        ((android.widget.EditText) activity.findViewById(R.id.login_pw_editor)).setText("correct-horse-7");
        activity.findViewById(R.id.login_button).performClick();

        AuthTestSupport.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Pann Tester", AuthPreference.INSTANCE.getUser_name());
        assertEquals("pannuser", AuthPreference.INSTANCE.getLogin_id());
    }
}
