/*
 * Bottom toolbar for the in-app browser; its set of buttons depends on the page kind, and it
 * slides in and out of view. initViews inflates the buttons and starts the bar hidden.
 * applyBrowserType then picks which buttons show and reveals or hides the bar, and
 * setBrowserControllActionListener routes each button's click to a BottomBarListener. All
 * visibility changes go through setBrowserBottomBarVisibility, which uses two flags to avoid
 * restarting a slide already running in the same direction.
 */
package com.drabenia.browser.UiController;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.util.StatClick;

public class BrowserBottomBar extends LinearLayout {

    /**
     * Page kinds handled by applyBrowserType; DEFAULT has no branch of its own and takes the
     * fallback layout.
     */
    public static enum BrowserType {
        NONE, DEFAULT, NORMAL, TALK, REPLY;
    }


    private Button backButton;
    private Button forwardButton;
    private Button homeButton;
    private Button replyWriteButton;
    private Button replyViewButton;
    private Button viewButton;
    private Button refreshButton;
    private Button shareButton;

    /**
     * Holds the result of inflating with this as root, which is this bar itself, so the slides
     * move the whole bar.
     */
    private View rootView;

    private BottomBarListener listener = null;

    /**
     * Set while the show or hide slide runs; starting one direction clears the other flag, so a
     * reversal can start mid-animation.
     */
    private boolean isShowAnimating = false;
    private boolean isHideAnimating = false;
    /**
     * The construction context, checked when showing so that the drawer of a hosting
     * PannBrowserActivity is closed.
     */
    private Context hostContext;

    public BrowserBottomBar(Context context) {
        super(context);
        initViews(context);
    }

    public BrowserBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @SuppressLint("NewApi")
    public BrowserBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * Each branch sets the visibility of forward, reply write, reply view, view, refresh and
     * share; back and home are left as they are. NORMAL, TALK and REPLY also send a statistics
     * request with their own code, and NONE only hides the bar. Anything else, including DEFAULT,
     * shows the bar with only forward visible among those six.
     */
    public void applyBrowserType(Context context, BrowserType browserType) {
        if (browserType == BrowserType.NORMAL) {
            setBrowserBottomBarVisibility(true);
            forwardButton.setVisibility(View.VISIBLE);
            replyWriteButton.setVisibility(View.GONE);
            replyViewButton.setVisibility(View.GONE);
            viewButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            StatClick.requestDummyApi(context, "PNN011", null, null, null);
        } else if (browserType == BrowserType.TALK) {
            setBrowserBottomBarVisibility(true);
            forwardButton.setVisibility(View.GONE);
            replyWriteButton.setVisibility(View.VISIBLE);
            replyViewButton.setVisibility(View.VISIBLE);
            viewButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);

            StatClick.requestDummyApi(context, "PNN012", null, null, null);
        } else if (browserType == BrowserType.REPLY) {
            setBrowserBottomBarVisibility(true);
            forwardButton.setVisibility(View.GONE);
            replyWriteButton.setVisibility(View.VISIBLE);
            replyViewButton.setVisibility(View.GONE);
            viewButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            StatClick.requestDummyApi(context, "PNN017", null, null, null);
        } else if ( browserType == BrowserType.NONE ) {
            setBrowserBottomBarVisibility(false);
        }
        else{
            setBrowserBottomBarVisibility(true);
            forwardButton.setVisibility(View.VISIBLE);
            replyWriteButton.setVisibility(View.GONE);
            replyViewButton.setVisibility(View.GONE);
            viewButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 하단 바를 보이거나 숨긴다.
     */
    public void setBrowserBottomBarVisibility( final boolean visible){
        if (visible && hostContext instanceof PannBrowserActivity) {
            ((PannBrowserActivity) hostContext).closeDrawer();
        }

        // Measured height is 0 until the first layout pass, so the slides below run only once the
        // bar has been measured.
        final int height = rootView.getMeasuredHeight();
        final int top = rootView.getScrollY();
        // Up to Honeycomb, the bar is simply shown or hidden with no slide.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB){
            if(visible){
                if(rootView.getVisibility() != View.VISIBLE)
                    rootView.setVisibility(View.VISIBLE);
            }
            else {
                rootView.setVisibility(View.GONE);
            }
        }
        else {
            if ( visible ) {
                if(rootView.getVisibility() != View.VISIBLE)
                    rootView.setVisibility(View.VISIBLE);
                // A slide-out leaves the bar VISIBLE but moved down by its height, so showing
                // slides translationY back to 0 over 300 ms. A second show while one is running is
                // skipped, and an unmeasured bar is made visible without animation.
                if(height > 1 && !isShowAnimating) {
                    isShowAnimating = true;
                    isHideAnimating = false;
                    rootView.animate().translationY(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isShowAnimating = false;
                            isHideAnimating = false;
                        }
                    });
                }
            }
            else {
                // Slides the bar down by its own height, moving it out of its slot, and does not
                // restart a hide already in progress. When the height is 1 or less, as during
                // initViews before any layout, the bar is set GONE instead.
                if(height > 1) {
                    if(!isHideAnimating) {
                        isHideAnimating = true;
                        isShowAnimating = false;
                        rootView.animate().translationY(height).setDuration(300).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isHideAnimating = false;
                                isShowAnimating = false;
                            }
                        });
                    }
                }
                else {
                    rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Gives each of the eight buttons a handler that reads the listener field at click time and
     * does nothing while it is null. Until this is called, the buttons have no handlers.
     */
    public void setBrowserControllActionListener(BottomBarListener listener) {
        this.listener = listener;

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onBack();
            }
        });

        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onForward();
            }
        });

        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onHome();
            }
        });

        replyWriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onReplyWrite();
            }
        });

        replyViewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onReplyView();
            }
        });

        viewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onView();
            }
        });

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onRefresh();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BrowserBottomBar.this.listener != null) BrowserBottomBar.this.listener.onShare();
            }
        });
    }

    public void setGoBackBtnUI ( boolean enable ) {
        backButton.setEnabled(enable);
    }

    public void setGoForwardBtnUI ( boolean enable ){
        forwardButton.setEnabled( enable );
    }

    private void initViews(Context context) {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = li.inflate(R.layout.browser_bottom, this);
        // Runs before measurement and before hostContext is set. Because visible is false the
        // drawer check is skipped, and because the height is 0 the bar starts GONE.
        setBrowserBottomBarVisibility(false);

        backButton = (Button) rootView.findViewById(R.id.browser_btn_back);
        forwardButton =  (Button) rootView.findViewById(R.id.browser_btn_forward);
        homeButton =  (Button) rootView.findViewById(R.id.browser_btn_home);
        replyWriteButton =  (Button) rootView.findViewById(R.id.browser_btn_reply_write);
        replyViewButton =  (Button) rootView.findViewById(R.id.browser_btn_reply_view);
        viewButton =  (Button) rootView.findViewById(R.id.browser_btn_view);
        refreshButton =  (Button) rootView.findViewById(R.id.browser_btn_refresh);
        shareButton =  (Button) rootView.findViewById(R.id.browser_btn_share);

        // Back starts enabled and forward disabled; setGoBackBtnUI and setGoForwardBtnUI change
        // them later.
        backButton.setEnabled( true );
        forwardButton.setEnabled( false );

        hostContext = context;
    }

    /**
     * One callback per bottom bar button, called from the handlers installed by
     * setBrowserControllActionListener.
     */
    public interface BottomBarListener {
        public void onBack();

        public void onShare();

        public void onReplyWrite();

        public void onHome();

        public void onForward();

        public void onView();
        
        public void onReplyView();

        public void onRefresh();
    }
}
