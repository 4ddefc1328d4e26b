/*
 * Thin load progress strip for the browser that shows a line ProgressBar and tells a
 * ProgressListener once loading reaches 100. setProgress throttles incoming values and hands them
 * to the inner holder. The holder draws them in line style and, 300 ms after 100, hides the bar,
 * resets progress and fires onProgressFinished. Of the listener's methods, this class calls only
 * onProgressFinished.
 */
package com.drabenia.browser.UiController;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drabenia.pann.R;

public class BrowserProgressBar extends FrameLayout {

    public static enum ProgressBarType {
        line, backgroud;
    }

    private String url = "";
    private ProgressListener listener = null;
    /**
     * -1 marks idle or finished; the throttle in setProgress compares each new value against this.
     */
    private int progress = -1;

    private class ProgressBarViews {
        public ProgressBarType progressType = ProgressBarType.backgroud;
        public ProgressBar smallProgress = null;

        void resetProgress() {
            smallProgress.setProgress(0);
        }

        void updateProgress() {
            {
                // Only line style draws; in backgroud style nothing is drawn, but the completion
                // task below is still posted.
                if (progressType == ProgressBarType.line) {
                    if (smallProgress.getVisibility() != VISIBLE)
                        smallProgress.setVisibility(VISIBLE);
                    smallProgress.setProgress(progress);
                }
                try {
                    // The task checks progress == 100 again, so repeated 100s post several tasks
                    // but only the first resets progress to -1 and notifies. With no listener set,
                    // progress stays 100 and the bar stays visible.
                    if (progress == 100) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null && progress == 100) {
                                    progress = -1;
                                    smallProgress.setVisibility(GONE);
                                    listener.onProgressFinished();
                                }
                            }
                        }, 300);
                    }
                } catch (Exception e) {

                }
            }
        }

        void setProgressType(ProgressBarType type) {
            progressType = type;
        }
    }

    private ProgressBarViews progressViews = null;

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    private TextWatcher urlTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    public BrowserProgressBar(Context context) {
        super(context);
        initViews();
    }

    public BrowserProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrowserProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public void hideProgress() {

    }

    public void setAddressBarControllActionListener(ProgressListener listener) {
        this.listener = listener;

    }

    /**
     * Accepts 100 or a jump of more than 10: from -1, 8 is dropped and 12 is kept. Any value below
     * the current one is dropped until a 100 arrives.
     */
    public void setProgress(int value) {
        if (value == 100 || value - progress > 10) {
            progress = value;
            progressViews.updateProgress();
        }
    }

    public void setProgressBarType(ProgressBarType type) {
        progressViews.setProgressType(type);
    }

    /**
     * Only stores the value for getUrl; nothing is displayed.
     */
    public void setUrl(String value) {
        url = value;
    }

    public void showProgress() {

    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.browser_header_progress, this);
        progressViews = new ProgressBarViews();
        progressViews.smallProgress = (ProgressBar) v.findViewById(R.id.smallProgressBar);

        // Starts in line style at 0, so the thin bar is used unless setProgressBarType switches
        // the style.
        setProgressBarType(ProgressBarType.line);
        progressViews.resetProgress();
    }

    public interface ProgressListener {
        public void onReload();

        public void onStop();

        public void onMenuOpen();

        public void onBookmark();

        public void onProgressFinished();

        public void onUrlSubmit();
    }
}
