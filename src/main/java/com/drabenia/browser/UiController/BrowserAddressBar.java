/*
 * Browser address bar view: an editable URL field with clear, reload, stop and bookmark buttons,
 * plus a load progress indicator. initViews inflates the layout and wires the clear button and the
 * focus and text listeners. setAddressBarControllActionListener must be called afterwards to route
 * reload, stop, bookmark and URL submission to an AddressBarListener. The committed url changes
 * only through setUrl or pressing Go, and the focus listener restores the field to it when editing
 * is abandoned. Values passed to setProgress are throttled, then the inner progress holder redraws
 * and reports completion once, after a short delay.
 */
package com.drabenia.browser.UiController;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.StatClick;

public class BrowserAddressBar extends FrameLayout {

    public static enum ProgressBarType {
        line, backgroud;
    }

    private String url = "";
    private AddressBarListener listener = null;
    /**
     * -1 means idle or already reported finished, so the first value of 10 or more passes the
     * throttle in setProgress.
     */
    private int progress = -1;
    /**
     * Never changed here, so initViews always hides the favicon view.
     */
    private boolean showFavicon = false;

    public EditText urlText = null;

    /**
     * Holds both progress styles: a thin ProgressBar for line, and for backgroud a pair of
     * weighted frames whose weights split 100 between the done part and the remaining part.
     */
    private class AddressBarProgressViews {
        public ProgressBarType progressType = ProgressBarType.backgroud;
        public ProgressBar smallProgress = null;
        public LinearLayout progressContainer = null;
        public FrameLayout progressDone = null;
        public FrameLayout progressRemain = null;

        void resetProgress() {
            // Both widths are 0, so the LinearLayout divides space by weight alone; weight 0
            // against 100 leaves the done frame empty.
            LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0);
            LinearLayout.LayoutParams remainParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 100);
            progressDone.setLayoutParams(doneParams);
            progressRemain.setLayoutParams(remainParams);
            smallProgress.setProgress(0);
        }

        void updateProgress() {
            if (progressType == ProgressBarType.backgroud) {
                // The weights sum to 100, so progress works as a percentage of the width: at 40
                // the done frame gets weight 40 and the remainder gets 60.
                LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, progress);
                LinearLayout.LayoutParams remainParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 100
                        - progress);
                progressDone.setLayoutParams(doneParams);
                progressRemain.setLayoutParams(remainParams);
                if (smallProgress.getVisibility() != GONE)
                    smallProgress.setVisibility(GONE);
            } else {
                if (smallProgress.getVisibility() != VISIBLE)
                    smallProgress.setVisibility(VISIBLE);
                smallProgress.setProgress(progress);
            }


            // Posting through the view queues the runnable even while the view is detached.
            try {
                // The delayed task checks progress == 100 again. If 100 arrives twice, two tasks
                // are posted, but the first resets progress to -1, so only it calls
                // onProgressFinished. With no listener set, the reset is skipped and progress
                // stays 100.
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
            } catch(Exception e){

            }
        }

        void setProgressType(ProgressBarType type) {
            progressType = type;
        }
    }

    private AddressBarProgressViews progressViews = null;

    private ImageView clearButton = null;
    private ImageView reloadButton = null;
    private ImageView bookmarkButton = null;
    private ImageView stopButton = null;

    private ImageView faviconView = null;

    /**
     * Gaining focus swaps the reload button for the clear button while editing. Losing focus swaps
     * them back and rewrites the field with the committed url, discarding text typed but not
     * submitted with Go.
     */
    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                reloadButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                reloadButton.setVisibility(View.VISIBLE);
                urlText.setText(url);
            }
        }
    };

    private TextWatcher urlTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Acts only while the field has focus, so setText calls made while it is unfocused leave
        // the clear button alone. While editing, clear is shown for non-empty text and hidden for
        // empty text.
        @Override
        public void afterTextChanged(Editable s) {
            if (urlText.isFocused()) {
                if (urlText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        }

    };

    public BrowserAddressBar(Context context) {
        super(context);
        initViews();
    }

    public BrowserAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BrowserAddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Installs the handlers for bookmark, stop, reload and the Go action; until this runs, those
     * controls do nothing. Each handler reads the listener field at click time, so a later call
     * replaces the target. Each click statistic is sent even when the listener is null.
     */
    public void setAddressBarControllActionListener(AddressBarListener listener) {
        this.listener = listener;
        bookmarkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BrowserAddressBar.this.listener != null) {
                    BrowserAddressBar.this.listener.onBookmark();
                }
                StatClick.sendPageStat(getContext(), "ANN295");
            }
        });
        stopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BrowserAddressBar.this.listener != null) BrowserAddressBar.this.listener.onStop();
                StatClick.sendPageStat(getContext(), "ANN290");
            }
        });
        reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BrowserAddressBar.this.listener != null) BrowserAddressBar.this.listener.onReload();
                StatClick.sendPageStat(getContext(), "ANN289");
            }
        });
        urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action commits the typed text as url and is consumed; other actions
                // return false, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    url = urlText.getText().toString();
                    if (BrowserAddressBar.this.listener != null) BrowserAddressBar.this.listener.onUrlSubmit();
                    return true;
                }
                return false;
            }
        });
        // Returning false never consumes a key, so every key event continues to the EditText's
        // normal handling.
        urlText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    public void setFavIcon(Bitmap icon) {
    }

    /**
     * A value is applied only when it is 100 or more than 10 above the current progress. From -1,
     * a value of 5 is dropped (difference 6) and 20 is kept (21); after that, 25 is dropped and 31
     * is kept. A value below the current one is always dropped, so while progress stays at 100
     * only another 100 gets through.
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

    public void setReloadVisibility(int visibility) {
        reloadButton.setVisibility(visibility);
    }

    public void setStopVisibility(int visibility) {
        stopButton.setVisibility(visibility);
    }

    /**
     * Sets both the committed url and the visible text; the text watcher still sees this change
     * but acts on it only while the field is focused.
     */
    public void setUrl(String value) {
        url = value;
        urlText.setText(value);
    }

    public void setUrlTextEnable(boolean enable) {
        urlText.setEnabled(enable);
    }

    private void initViews() {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this FrameLayout, so every
        // findViewById below searches the header layout.
        View v = li.inflate(R.layout.browser_header, this);
        urlText = (EditText) v.findViewById(R.id.urlText);
        progressViews = new AddressBarProgressViews();
        progressViews.smallProgress = (ProgressBar) v.findViewById(R.id.smallProgressBar);
        progressViews.progressContainer = (LinearLayout) v.findViewById(R.id.progressBar);
        progressViews.progressDone = (FrameLayout) v.findViewById(R.id.progressBar_done);
        progressViews.progressRemain = (FrameLayout) v.findViewById(R.id.progressBar_remain);
        clearButton = (ImageView) v.findViewById(R.id.clearButton);
        reloadButton = (ImageView) v.findViewById(R.id.reloadButton);
        bookmarkButton = (ImageView) v.findViewById(R.id.bookmarkButton);
        stopButton = (ImageView) v.findViewById(R.id.stopButton);
        faviconView = (ImageView) v.findViewById(R.id.favicon);
        // Clears only the visible text and leaves the committed url unchanged, so losing focus
        // afterwards brings the old address back.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                urlText.setText("");
                clearButton.setVisibility(View.GONE);
            }

        });
        urlText.setOnFocusChangeListener(focusListener);
        urlText.addTextChangedListener(urlTextWatcher);

        if (showFavicon) {
            faviconView.setVisibility(VISIBLE);
        } else {
            faviconView.setVisibility(GONE);
        }

        // Every constructor ends here, so a new bar starts in line style at 0 and shows no
        // progress until setProgress accepts a value.
        setProgressBarType(ProgressBarType.line);
        progressViews.resetProgress();
    }

    public void showLoadingState() {
        urlText.setEnabled(false);
        reloadButton.setVisibility(View.GONE);
        stopButton.setVisibility(VISIBLE);
        bookmarkButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        // Detaches the focus and text listeners so focus no longer swaps buttons during loading;
        // showIdleState reattaches them.
        urlText.setOnFocusChangeListener(null);
        urlText.removeTextChangedListener(urlTextWatcher);
    }

    /**
     * Removing the watcher before adding it keeps exactly one registration; TextView keeps added
     * watchers in a list and would otherwise call a duplicate twice per change.
     */
    public void showIdleState() {
        urlText.setEnabled(true);
        reloadButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        bookmarkButton.setVisibility(View.VISIBLE);
        urlText.setOnFocusChangeListener(focusListener);
        urlText.removeTextChangedListener(urlTextWatcher);
        urlText.addTextChangedListener(urlTextWatcher);
    }

    /**
     * Callbacks for the bar's buttons, URL submission and progress completion, implemented by the
     * screen that hosts the bar.
     */
    public interface AddressBarListener {
        public void onReload();

        public void onStop();

        public void onMenuOpen();

        public void onBookmark();

        public void onProgressFinished();

        public void onUrlSubmit();
    }
}
