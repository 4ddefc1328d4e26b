/*
 * Draws a pull-to-refresh icon over a web view and reloads the page when the user drags down far
 * enough from the top. The constructor inflates the icon into parentLayout, hidden, and registers
 * this object as the container's touch listener, but nothing reacts until setWebView enables it. A
 * down at scroll position zero starts a pull. Moves judged vertical beyond the touch slop then
 * shift, fade and rotate the icon. On up, the icon either spins and the page reloads, or it slides
 * back. Each hook returns false, so the web view still receives all touches.
 */
package com.drabenia.browser.natebrowser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabenia.pann.R;

public class PullToRefresh implements Container.TouchListener {
	
	private WebView webView = null;
	private FrameLayout parentLayout = null;
	private Container container = null;
	
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Pixel offset at which a release triggers a reload. It also scales the icon's alpha and
	 * rotation.
	 */
	private final int maxPullDistance = 300;
	private final int iconWidth = 128;
	private final int iconHeight = 128;
	
	private FrameLayout refreshLayout;
	private ImageView readyIcon = null;
	private ImageView idleIcon = null;
	private boolean pulling = false;
	/**
	 * Icon offset in pixels, kept between 0 and maxPullDistance. It goes back to 0 when the
	 * closing animation ends, not on the next down.
	 */
	private int pullOffset = 0;
	private float deltaY = 0.0f;
	private boolean readyToRefresh = false;
	
	private float startX = 0.0f;
	private float startY = 0.0f;
	
	// detectScrollType
	private float totalDx = 0.0f;
	/**
	 * Running totals used for scroll type detection. They grow on every undecided move and are
	 * cleared only on up.
	 */
	private float totalDy = 0.0f;
	
	
	private final int rotateDuration = 800;
	private final int hideDuration = 300;
	/**
	 * Two full turns, played before the reload.
	 */
	private final int fullRotation = 360 * 2;
	private boolean enabled = false;
	
	private float currentX = -1f;
	private float currentY = -1f;
	private float previousX = -1f;
	private float previousY = -1f;
	private int touchSlop = -1;
	private SCROLL_TYPE scrollType = SCROLL_TYPE.INIT;
	
	public PullToRefresh(Context context, FrameLayout parentLayout, Container container) {
		this.context = context;
		this.parentLayout = parentLayout;
		this.container = container;
		initView();
	}

	/**
	 * Runs on down. Setting previousY to the down point makes the first move's delta relative to
	 * it, and the scroll type starts out undecided.
	 */
	private void resetTouchState() {
		previousY = currentY;
		pulling = false;
		deltaY = 0.0f;
		startX = currentX;
		startY = currentY;
		readyToRefresh = false;
		scrollType = SCROLL_TYPE.INIT;
	}

	private void clearTouchState() {
		previousY = 0.0f;
		currentY = 0.0f;
		startX = startY = 0.0f;
		deltaY = totalDx = totalDy = 0.0f;
		scrollType = SCROLL_TYPE.INIT;
	}
	
	@Override
	public void onTouchObserved(MotionEvent event) {
		currentY = event.getY();
		currentX = event.getX();
	}
	
	@Override
	public boolean onTouchDown(MotionEvent event) {
		currentY = event.getY();
		currentX = event.getX();

		if(enabled) {
			resetTouchState();
			layoutIcon();
			// A pull can only start when the page is scrolled to the very top.
			pulling = isAtTop();
		}

		return false;
	}
	
	private

	void initView() {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent, then added to parentLayout at 128 by 128 pixels and kept hidden
		// until a pull shows it.
		refreshLayout = (FrameLayout)inflater.inflate(R.layout.pull_to_refresh_icon, null);
		
		readyIcon = (ImageView)refreshLayout.findViewById(R.id.refresh_enable);
		idleIcon = (ImageView)refreshLayout.findViewById(R.id.refresh_disable);
		
		if(refreshLayout != null) {
			parentLayout.removeView(refreshLayout);
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
			parentLayout.addView(refreshLayout, params);
			refreshLayout.setVisibility(View.GONE);
		}
		
		setIconState(false);
		container.setContainerListener(this);
		
		ViewConfiguration vc = ViewConfiguration.get(context);
		
		touchSlop = vc.getScaledTouchSlop();
		
	}
	
	private boolean isAtTop() {
		return webView.getScrollY() == 0;
	}
	
	/**
	 * Adds the current point's distance from the start point to the totals, not the step since the
	 * last move. Returns RETRY when either total is zero, when the totals are equal, or when they
	 * differ by less than 3. Example: start (100,100) and now (104,130) give totals of 4 and 30, a
	 * gap of 26, so VERTICAL.
	 */
	private SCROLL_TYPE detectScrollTypeApi21(float a1, float a2, float b1, float b2, float b3) {
		totalDx += Math.abs(b2 - a2);
		totalDy += Math.abs(b3 - b1);
		float dy = Math.abs(totalDy - totalDx);

		if(totalDx == 0 || totalDy == 0 || totalDx == totalDy || dy < 3) {
			return SCROLL_TYPE.RETRY;
		} else if( totalDx > totalDy) {
			return SCROLL_TYPE.HORIZONTAL;
		} else {
			return SCROLL_TYPE.VERTICAL;
		}
	}

	/**
	 * Enables the gesture, but below API 11 it stays off.
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
		enabled = true;
		
		// Disable below API 11
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			enabled = false;
	}
	
	private void layoutIcon() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconWidth, iconHeight);
		// Centers the icon horizontally. A container 1080 pixels wide gives a left margin of (1080
		// - 128) / 2 = 476.
		params.setMargins((container.getMeasuredWidth() - iconWidth) / 2, 0, 0, 0);
		refreshLayout.setLayoutParams(params);
		setIconState(false);
	}
	
	@Override
	public boolean onTouchUp(MotionEvent event) {
		currentY = event.getY();
		currentX = event.getX();
		
		if(enabled) {
			// finishPull runs only for gestures that began at the top. Touch state is cleared
			// either way.
			if(pulling) {
				finishPull();
			}
			clearTouchState();
		}
		return false;
	}
	
	private void setIconState(boolean ready) {
		if(ready) {
			readyIcon.setVisibility(View.VISIBLE);
			idleIcon.setVisibility(View.GONE);
		} else {
			readyIcon.setVisibility(View.GONE);
			idleIcon.setVisibility(View.VISIBLE);
		}
	}
	
	enum SCROLL_TYPE {
		INIT,
		VERTICAL,
		HORIZONTAL,
		RETRY
	}
	
	@Override
	public boolean onTouchMove(MotionEvent e) {
		currentY = e.getY();
		currentX = e.getX();

		if(enabled) {
			if(pulling == false) {
				return false;
			}
			
			// Negative when the finger has moved down since the last move, positive when it has
			// moved up.
			float dy = previousY - currentY;

			deltaY = currentY - startY;
		
			// Moves that stay within the touch slop of the start point do nothing.
			if(touchSlop >= Math.abs(deltaY)) {
				return false;
			} else {
				// The type is decided once per gesture and checked again only while detection
				// returns RETRY.
				if(scrollType == SCROLL_TYPE.INIT || scrollType == SCROLL_TYPE.RETRY) {
					scrollType = chooseScrollType(dy, startX, startY, currentX, currentY);
				}

				if(scrollType == SCROLL_TYPE.VERTICAL) {
					movePull(dy);
					previousY = currentY;
					previousX = currentX;
					return false;
				} else {
					previousY = currentY;
					previousX = currentX;
				}
			}
		}
		return false;
	}
	
	/**
	 * The first call only makes the icon visible. Later calls grow pullOffset by downward movement
	 * and shrink it on upward movement, never below 0, and cap it at maxPullDistance, where the
	 * ready state begins. Example: an offset of 290 plus a 15-pixel move down gives 305, which is
	 * capped to 300, so the ready icon shows. At an offset of 150, alpha is 0.5 and rotation is
	 * -180 degrees.
	 */
	private boolean movePull(float loop) {
		if(pulling == false)
			return false;
		
		if(refreshLayout.getVisibility() == View.GONE) {
			refreshLayout.setVisibility(View.VISIBLE);
			return true;
		}
		
		int real = Math.abs((int)deltaY);
		
		if(loop < 0) {
			pullOffset += Math.abs((int)loop);
		} else {
			pullOffset = Math.max(0, pullOffset - Math.abs((int)loop));
		}

		if(pullOffset >= maxPullDistance) {
			readyToRefresh = true;
			pullOffset = maxPullDistance;
			setIconState(true);
		} else {
			setIconState(false);
			readyToRefresh = false;
		}
		
		refreshLayout.setTranslationY(pullOffset);
		
		// Fading and Rotate
		int angle = pullOffset * 360 / maxPullDistance;
		refreshLayout.setAlpha((1f * pullOffset / maxPullDistance));
		refreshLayout.setRotation(-1 * angle);
		
		return true;
	}

	/**
	 * Works like detectScrollTypeApi21 but needs a gap of 8 between the totals before it decides.
	 */
	private SCROLL_TYPE detectScrollTypeLegacy(float a1, float a2, float b1, float b2, float b3) {
		totalDx += Math.abs(b2 - a2);
		totalDy += Math.abs(b3 - b1);
		float dy = Math.abs(totalDy - totalDx);

		if(totalDx == 0 || totalDy == 0 || totalDx == totalDy || dy < 8) {
			return SCROLL_TYPE.RETRY;
		} else if( totalDx > totalDy) {
			return SCROLL_TYPE.HORIZONTAL;
		} else {
			return SCROLL_TYPE.VERTICAL;
		}
	}
	
	/**
	 * When ready, the icon spins to 720 degrees over 800 ms, then pulling is cleared and the page
	 * reloads. It then spins on to 1440 degrees while shrinking to zero over 400 ms, and is
	 * finally hidden and reset to no rotation, full scale and alpha 0. When not ready, it rotates
	 * and slides back to 0 over 300 ms and is then hidden.
	 */
	private void finishPull() {
		if(readyToRefresh) {
			refreshLayout.animate().rotation(fullRotation).setDuration(rotateDuration).setListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					pulling = false;
					webView.reload();
					
					if(refreshLayout == null)
						return;

					refreshLayout.animate().rotation(fullRotation * 2).scaleX(0.0f).scaleY(0.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
						
						@Override
						public void onAnimationEnd(Animator animation) {
							pullOffset = 0;
							if(refreshLayout == null)
								return;

							refreshLayout.setVisibility(View.GONE);
							refreshLayout.setTranslationY(0);
							refreshLayout.setRotation(0);
							refreshLayout.setAlpha(0);
							refreshLayout.setScaleX(1.0f);
							refreshLayout.setScaleY(1.0f);
						}
					});
				}
			});
		} else {
			if(refreshLayout == null)
				return;

			refreshLayout.animate().rotation(0).translationY(0).setDuration(hideDuration).setListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					if(refreshLayout == null)
						return;
					refreshLayout.setVisibility(View.GONE);
					pullOffset = 0;
				}
			});
		}
	}
	
	private SCROLL_TYPE chooseScrollType(float a1, float a2, float b1, float b2, float b3) {
		// API 21 and above use the gap of 3; older versions use the gap of 8.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return detectScrollTypeApi21(a1, a2, b1, b2, b3);
		} else {
			return detectScrollTypeLegacy(a1, a2, b1, b2, b3);
		}
	}
}
