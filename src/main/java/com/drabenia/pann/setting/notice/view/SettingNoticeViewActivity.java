/*
 * Builds its WebView in code and loads the URL_NOTICE_VIEW string with the notice_id extra
 * appended. The plain WebViewClient keeps link taps inside this view.
 */
package com.drabenia.pann.setting.notice.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.drabenia.pann.R;

/**
 * One notice, the page the service keeps for the "notice_id" extra.
 */
public class SettingNoticeViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.setting_notice);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getString(R.string.URL_NOTICE_VIEW) + getIntent().getStringExtra("notice_id"));
	}
}
