/*
 * Shows open-source license text. onCreate sets up the toolbar, binds the TextView and runs
 * loadTask, which reads three raw text resources in the background and joins them with separator
 * lines. onPostExecute puts the joined text into licenseView. initViews runs before the task is
 * executed, so licenseView is already bound when the result arrives.
 */
package com.drabenia.pann.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;
import com.drabenia.pann.R;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SettingLicenseActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener {

    private static final String TAG = SettingLicenseActivity.class.getSimpleName();

    /**
     * The three raw resources are read in this order: the general license, Apache 2.0, then MIT.
     */
    private static final int licenseRawId = R.raw.license;
    private static final int apacheLicenseRawId = R.raw.license_apache20;
    private static final int mitLicenseRawId = R.raw.license_mit;

    private Context context = null;
    private TextView licenseView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lisence);
        this.context = this;
        setupToolbar();
        initViews();
        loadTask.execute();
    }

    @Override
    public void onButtonClick(int buttonId) {
        if (buttonId == 4) {
            finish();
        }
    }

    /**
     * Reads the whole resource in chunks of up to 1024 chars until read returns -1, decoding with
     * the platform default charset; try-with-resources closes both streams. On any exception it
     * logs and returns null, and the caller's StringBuffer.append writes that as the text "null".
     */
    private String readRawText(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {

            StringBuffer sb = new StringBuffer();
            int read;
            char[] buff = new char[1024];
            while ((read = reader.read(buff)) >= 0) {
                sb.append(buff, 0, read);
            }

            return sb.toString();
        } catch (Exception e) {
            Logger.e(TAG, "readFile() : " + e);
            return null;
        }
    }

    private void setupToolbar() {
        ActionBar2 actionBar = new ActionBar2(this.context);
        actionBar.setLeftButton(1);
        actionBar.setRightButton(1);

        actionBar.setTitle(R.string.setting_license_info);
        actionBar.setOnButtonClicklistener(this);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayOptions(16);
        supportActionBar.setCustomView(actionBar);
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    private void initViews() {
        this.licenseView = findViewById(R.id.license_text);
    }

    /**
     * Created with the activity and executed once from onCreate. It calls readRawText three times
     * off the main thread, and the result is set only when licenseView is bound.
     */
    CoroutinesAsyncTask<Void, Void, String> loadTask = new CoroutinesAsyncTask<Void, Void, String>("TextLoadTask") {

        @Override
        protected String doInBackground(Void... params) {
            StringBuffer sb = new StringBuffer();
            sb.append(readRawText(licenseRawId));
            // The same separator line goes between each pair of texts, so three texts get two
            // separators.
            sb.append("\n\n-----------------\n\n");
            sb.append(readRawText(apacheLicenseRawId));
            sb.append("\n\n-----------------\n\n");
            sb.append(readRawText(mitLicenseRawId));

            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && licenseView != null) {
                licenseView.setText(result);
            }
        }
    };
}
