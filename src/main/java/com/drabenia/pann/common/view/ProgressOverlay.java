/*
 * Lays a transparent layer with a centered spinner over a FrameLayout and swallows touches so
 * views beneath cannot be tapped. The layer is built and attached in the constructor, so it shows
 * at once. hideOverlay removes it from the parent and showOverlay re-attaches it and brings it to
 * the front. Both post to the main looper, so they may be called from any thread and run in call
 * order.
 */
package com.drabenia.pann.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabenia.pann.R;

public class ProgressOverlay {
	private RelativeLayout overlay = null;
	private Context context = null;
	private Handler handler = null;
	private FrameLayout parent = null;
	
	public ProgressOverlay(Context context, FrameLayout parent) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper());
		this.parent = parent;
		ensureOverlay();
	}
	
	/**
	 * With a null context nothing is built and overlay stays null.
	 */
	private synchronized void ensureOverlay() {
		if (this.context != null) {
			if (overlay == null) {
				ProgressBar bar = new ProgressBar(context);
				overlay = new RelativeLayout(context);
				float density = context.getResources().getDisplayMetrics().density;
				// 48 dp in pixels: at density 3.0 the spinner is 144 px square.
				int progressBarSize = (int)(density * 48);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(progressBarSize, progressBarSize);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				bar.setLayoutParams(layoutParams);
				overlay.addView(bar);
				overlay.setBackgroundColor(Color.TRANSPARENT);
				// Added to the parent here; after hideOverlay removes it, showOverlay adds it
				// back.
				parent.addView(overlay);
				// 오버레이 아래 뷰로 터치가 전달되지 않도록 소비한다.
				overlay.setOnTouchListener(new View.OnTouchListener() {					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
		}
	}
	
	public void hideOverlay() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Removing a view that is not attached does nothing; any failure is ignored.
					parent.removeView(overlay);
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void showOverlay() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Re-adds the layer only when hideOverlay removed it, so it is never added
					// twice.
					if (overlay.getParent() == null) {
						parent.addView(overlay);
					}
					overlay.setVisibility(View.VISIBLE);
					overlay.bringToFront();
				} catch (Exception e) {
					if (context != null) {
						// Falls back to a loading toast when the overlay cannot be shown.
						Toast.makeText(context, R.string.msg_loading, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
}
