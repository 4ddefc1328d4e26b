/*
 * Shows the permission notice layout and closes itself when the confirm area is tapped; it sets no
 * result for the caller.
 */
package com.drabenia.pann;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class PermissionInfoActivity extends Activity {
	
	private RelativeLayout confirmButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.popup_view_permission_noti);
		
		// The cast requires permission_noti_confirm to be a RelativeLayout in
		// popup_view_permission_noti.
		confirmButton = (RelativeLayout)findViewById(R.id.permission_noti_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}
		});	
	}
}
