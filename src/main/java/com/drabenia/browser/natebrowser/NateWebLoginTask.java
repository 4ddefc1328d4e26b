package com.drabenia.browser.natebrowser;

import android.content.Context;

import com.drabenia.architecture.common.asynctask.CoroutinesAsyncTask;

//NATE 웹 로그인을 비동기로 처리하고, 완료된 이후 수행할 작업을 Callback으로 처리
public class NateWebLoginTask extends CoroutinesAsyncTask<Void, Void, Void> {
	Context context;
	NateWebLoginCallback callback;
	
	/**
	 * executeNateWebLogin runs on the background thread. onCompletedNateWebLogin runs afterwards,
	 * even if the login failed.
	 */
	public interface NateWebLoginCallback {
		//백그라운드에서 수행되는 웹 로그인 처리
		public void executeNateWebLogin();
		//executeNateWebLogin 수행 이후 호출됨 (성공 여부는 전달하지 않음)
		public void onCompletedNateWebLogin();
	}

	public NateWebLoginTask(Context context, NateWebLoginCallback callback){
		super("NateWebLoginAsyncTask");
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// callback is not null-checked here, so it must be non-null when the task runs.
		callback.executeNateWebLogin();
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(callback != null){
			callback.onCompletedNateWebLogin();
		}
		super.onPostExecute(result);
	}
}
