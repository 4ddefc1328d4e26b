/*
 * Start screen that settles the login state and then opens the main screen 300 ms later. With an
 * "encData" extra it first tries reuseToken and falls back to checkLoginAndProceed on failure;
 * without one it goes straight to checkLoginAndProceed. Each branch, after an optional logout,
 * ends by calling finishAfterDelay. onPause cancels the pending launch by clearing handler and
 * readyToFinish.
 */
package com.drabenia.pann;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.common.util.Logger;

public class SplashWindow extends Activity {
	
	protected static final String TAG = SplashWindow.class.getSimpleName();
	private Handler handler = null;
	/**
	 * Guards the delayed launch; onPause clears it so a task that runs after pausing finishes
	 * without opening the main screen.
	 */
	private boolean readyToFinish = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_window);
		handler = new Handler(Looper.getMainLooper());
		
		Intent intent = getIntent();
		boolean success = false;
		
		// 인트런트가 존재하면
		if (intent != null) {
		    String encData = intent.getStringExtra("encData");
		    
		    // 전달된 토큰을 통한 로그인 시도
		    if (encData != null && !encData.isEmpty()) {
		        AuthUserUtil.getInstance(this).reuseToken(encData, new IResultCallback() {
					@Override
					public void onSuccess() {
						finishAfterDelay();
					}
					@Override
					public void onFail(int failCode) {
						checkLoginAndProceed(); // 토큰 로그인 실패 시 fallback
					}
				});
		        
		        // Set once a token is found, not when login succeeds; the outcome arrives through
		        // the callback.
		        success = true; // reuseToken 내부에서 성공/실패 모두 자체 처리
		    }
		}

		// 토큰이 없는 경우 로컬 로그인 상태 확인
		if (!success) {
		    checkLoginAndProceed();
		}

	}

	// 로그인 상태 확인 및 다음 화면 처리
	private void checkLoginAndProceed() {
	    if (AuthUserUtil.getInstance(this).isLogined()) {
	        if (AuthUserUtil.getInstance(this).isAutoLogin()) {
	            // Fail code 9001 leads to logout, and any other failure still moves on to the main
	            // screen.
	            AuthUserUtil.getInstance(this).checkAccessToken(new IResultCallback() {
					@Override
					public void onSuccess() {
						finishAfterDelay();
					}
					@Override
					public void onFail(int failCode) {
						if (failCode == 9001) {
							logoutAndFinish();
						} else {
							finishAfterDelay();
						}
					}
				});
	        } else {
	            logoutAndFinish();
	        }
	    } else {
	        finishAfterDelay();
	    }
	}

	private void finishAfterDelay() {
		// handler is null after onPause, so callbacks that arrive later do nothing.
		if (handler == null) {
			return;
		}
		readyToFinish = true;
		// The posted task is not removed in onPause; it still runs, but with readyToFinish false
		// it only calls finish.
		handler.postDelayed(() -> {
			try {
				if (readyToFinish) {
					ActivityLauncher.openMainClearTop(SplashWindow.this);
					overridePendingTransition(R.anim.hold, R.anim.hold);
				}
				finish();
			} catch (Exception e) {
				Logger.exception(TAG, e);
			}
		}, 300);
	}

	@Override
	protected void onPause () {
		super.onPause();
		readyToFinish = false;
		handler = null;
		finish();
	}
	
	@Override
	protected void onResume () {
		super.onResume();
	}

	private void logoutAndFinish() {
		AuthUserUtil.getInstance(this).logout(new IResultCallback() {
			
			@Override
			public void onSuccess() {
				finishAfterDelay();
			}
			
			@Override
			public void onFail(int failCode) {
				finishAfterDelay();
			}
		});
	}

}
