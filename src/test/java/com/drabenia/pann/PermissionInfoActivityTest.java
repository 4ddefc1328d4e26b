/*
 * Checks that PermissionInfoActivity, once fully set up, starts out unfinished and finishes when
 * its confirm area is clicked.
 */
package com.drabenia.pann;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionInfoActivityTest {

    @Test
    public void confirmAreaClosesThePopup() {
        ActivityController<PermissionInfoActivity> controller =
                Robolectric.buildActivity(PermissionInfoActivity.class).setup();
        PermissionInfoActivity activity = controller.get();
        assertFalse(activity.isFinishing());

        // performClick runs the click listener on the test thread, so isFinishing can be read
        // straight after it.
        activity.findViewById(R.id.permission_noti_confirm).performClick();

        assertTrue(activity.isFinishing());
    }
}
