/*
 * Single-checkbox screen that turns Firebase Crashlytics collection on or off. On create it reads
 * the int preference "crashlytics" (default 1) into the checkbox's drawable and Boolean tag. Each
 * click flips the tag, stores 1 or 0 under the same key and passes the new state to
 * FirebaseCrashlytics.setCrashlyticsCollectionEnabled.
 */
package com.drabenia.pann.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabenia.pann.R;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.view.ActionBar2;

public class SettingServiceActivity extends AppCompatActivity implements
        View.OnClickListener, ActionBar2.OnButtonClickListener {
    private Context context = null;
    private ImageView checkBox = null;
    private PreferenceUtil prefs = null;

    /**
     * The inset reset comes after setCustomView, because the toolbar has no parent before then.
     */
    private void setupToolbar() {
        ActionBar2 toolbar = new ActionBar2(context);
        toolbar.setLeftButton(1);
        toolbar.setRightButton(1);
        toolbar.setTitle(R.string.setting_service_apply);
        toolbar.setOnButtonClicklistener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(toolbar);

        Toolbar parent = (Toolbar) toolbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    private void bindCheckBox() {
        checkBox = (ImageView) findViewById(R.id.setting_error_check_box);

        // Only a stored 1 counts as on, so any other integer such as 0 or 2 shows the box
        // unchecked. The default of 1 means a value never written starts checked.
        String value = prefs.getInt(context, "crashlytics",
                1) == 1 ? "1" : "0";
        if (value.equals("1")) {
            checkBox.setBackgroundResource(R.drawable.check_on);
        } else {
            checkBox.setBackgroundResource(R.drawable.check_off);
        }
        checkBox.setTag(value.equals("1"));
        checkBox.setOnClickListener(this);
    }

    @Override
    public void onButtonClick(int type) {
        if (type == 4) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_error_check_box) {
            // After toggling, isChecked is the new state, so both the stored value and the
            // Crashlytics switch follow what the box now shows.
            boolean isChecked = toggleCheck(v);
            if (isChecked) {
                prefs.putInt(context, "crashlytics", 1);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            } else {
                prefs.putInt(context, "crashlytics", 0);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_service);
        context = this;

        // Must be set before bindCheckBox, which reads the stored value through it.
        prefs = PreferenceUtil.getInstance();

        setupToolbar();
        bindCheckBox();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean toggleCheck(View v) {
        boolean isChecked = isChecked(v);
        setCheckState(v, !isChecked);
        return !isChecked;
    }

    /**
     * An untagged view reads as unchecked; bindCheckBox tags the box in onCreate, before it
     * attaches the click listener.
     */
    public boolean isChecked(View v) {
        Boolean isChecked = (Boolean) v.getTag();
        if (isChecked == null) {
            return false;
        }
        return isChecked;
    }

    public void setCheckState(View v, boolean checked) {
        if (checked) {
            v.setBackgroundResource(R.drawable.check_on);
        } else {
            v.setBackgroundResource(R.drawable.check_off);
        }
        v.setTag(checked);
    }
}
