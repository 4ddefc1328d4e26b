/*
 * Shows a transparent dialog with an animated upload image and a dimmed background. The animation
 * object is read from the layout in onCreate, which runs during show(), so createAndShow must show
 * before starting it. A back press shows an upload toast each time, and any failure in
 * createAndShow is logged and returns null.
 */
package com.drabenia.pann.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;

public class UploadProgressDialog extends Dialog {
	private final static String TAG = UploadProgressDialog.class.getSimpleName();
	/**
	 * Holds the animation of this dialog.
	 */
	private AnimationDrawable animation = null;
	private ImageView image = null;
	private Context context = null;

	public UploadProgressDialog(final Context context) {
		super(context, R.style.TransparentDialog);
		this.context = context;
	}

	public static UploadProgressDialog createAndShow(Context context, boolean cancelable) {
		UploadProgressDialog dlg = null;
		try {
			dlg = new UploadProgressDialog(context);
			dlg.setCanceledOnTouchOutside(false);
			dlg.setCancelable(cancelable);
			dlg.show();
			// Works only after show(), because onCreate is where the animation is assigned.
			dlg.animation.start();
		} catch (Exception e) {
			Logger.error(TAG, e);
			return null;
		}
		return dlg;
	}	
	
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			// Stops the animation after dismissing; the null check covers a dialog that was never
			// created.
			if (animation != null) {
				animation.stop();
			}
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The toast is shown each time, even when a non-cancelable dialog stays open.
		super.onBackPressed();
		DeviceUtil.showToast(context, context.getString(R.string.upload_toast_message));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// FLAG_DIM_BEHIND with 0.8 darkens the screen behind the dialog heavily.
		params.dimAmount=0.8f;
		getWindow().setAttributes(params);
		setContentView(R.layout.pann_upload_progress);
		image = (ImageView) findViewById(R.id.upload_img);
		// The image's drawable must be an AnimationDrawable, or this cast throws.
		animation = (AnimationDrawable) image.getDrawable();
	}	
}
