/*
 * Requests the user's data from the server and copies it into the shared AppConfig, then lets the
 * main activity run its pending actions. requestUserInfo starts the asynchronous request, and
 * onResult receives it, checks it with MashUpHandler, and on success writes the response fields
 * before calling processPendingActions.
 */
package com.drabenia.pann.startup;

import android.content.Context;

import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpAsyncTask.MashUpCallback;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.model.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoLoader implements MashUpCallback {
	
	/** 구동 컨텍스트 */
	private Context context = null;
	
	/** 서버 요청 */
	private MashUpAsyncTask request = null;
	
	/**
	 * 구동 컨텍스트를 이용 초기화
	 */
	public UserInfoLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * 사용자 정보를 요청한다.
	 */
	public void requestUserInfo() {
		// 파라미터 설정
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getString(R.string.MASHUP_GET_USER_INFO));
		param.put("ua", App.buildUserAgent(context));
		
		// 요청
		request = new MashUpAsyncTask(context, this);
		request.execute(new HashMap[]{param});
	}
	
	/**
	 * 서버 요청에 대한 결과 처리
	 */
	@Override
	public void onResult(MashUpResult response) {
		// 요청 객체 초기화
		request = null;
		
		// 결과 확인
		boolean checkResult = MashUpHandler.checkResult(context, response);
		
		// 서버 통신 정상
		if (checkResult == true) {
			// JSON 획득
			JSONObject responseJson = response.getData();
			
			if (responseJson != null) {
				AppConfig config = AppConfig.getInstance();
				// Each response key goes into the AppConfig setter on the same line; a key missing
				// from the response is stored as an empty string from optString.
				config.setAppVersion(responseJson.optString("userId"));
				config.setOsVersion(responseJson.optString("cmn"));
				config.setDeviceId(responseJson.optString("nickNm"));
				config.setEnabled(responseJson.optString("useAgreeYn"));
				config.setServerUrl(responseJson.optString("pfFid"));
				config.setUserKey(responseJson.optString("pfImg"));
				config.setSessionId(responseJson.optString("gender"));
			}
			
			// processPendingActions runs after any checked success, even when the response carried
			// no data; a failed check calls nothing.
			if (context instanceof PannMainActivity) {
				((PannMainActivity) context).processPendingActions();
			}
		}
	}
}
