/*
 * Shows one of two full-screen popups, chosen by the type given to the constructor. The
 * constructors only store the type and content. The layout is built in onCreate, which runs when
 * the dialog is first shown. onClick flips the selected state of the check boxes or forwards taps
 * to the optional listener, and the confirm, close and image taps also dismiss the dialog. The two
 * check-state getters read the image buttons' selected state, so they only work after the matching
 * layout has been built.
 */
package com.drabenia.pann.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabenia.pann.R;

public class PopupDialog extends Dialog implements View.OnClickListener {

    String title = null, content = null;

    private LinearLayout confirmButton;
    private ImageButton receiveBox;

    private ImageButton neverShowAgainBox;
    private Bitmap image = null;
    private PopupDialogListener listener = null;

    public static final int TYPE_NOTICE = 1;
    public static final int TYPE_CONFIRM = 2;

    /**
     * Read only in onCreate; a value other than TYPE_NOTICE or TYPE_CONFIRM sets no content view
     * at all.
     */
    private int type;

    /**
     * Cast to Activity for the screen width and the finishing check, so callers must pass an
     * Activity.
     */
    private Context context;

    public interface PopupDialogListener {

        boolean onConfirm();

        boolean onCheckChanged();

        boolean onDismiss();
    }


    public PopupDialog(Context context, int type, String title, String content) {
        super(context, R.style.transparent);
        this.context = context;
        this.type = type;
        this.title = title;
        this.content = content;

    }

    public PopupDialog(Context context, int type, Bitmap image) {
        super(context, R.style.transparent);
        this.context = context;
        this.type = type;
        this.image = image;

    }

    private void showConfirmLayout() {
        super.setContentView(R.layout.dialog_popup_alert_confirm);
        receiveBox = (ImageButton) findViewById(R.id.receiveCheckBox);
        confirmButton = (LinearLayout) findViewById(R.id.confirmBtn);

        // The receive box starts selected, so isReceiveChecked returns true until the user taps
        // it.
        receiveBox.setSelected(true);
        receiveBox.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void showNoticeLayout() {
        super.setContentView(R.layout.dialog_popup_notice);


        ImageView noticeImage = (ImageView) findViewById(R.id.contentImg);
        Button btnClose = (Button) findViewById(R.id.btnClose);
        neverShowAgainBox = (ImageButton) findViewById(R.id.neverShowup);

        noticeImage.setOnClickListener(this);
        neverShowAgainBox.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        //화면 폭이 이미지보다 넓으면 화면 폭에 맞춰 늘린다
        int width = image.getWidth();
        int height = image.getHeight();

        int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

        // Only widens: an image of 360x200 on a 720-wide screen gets scale 2.0 and becomes
        // 720x400, while an image wider than the screen is shown unscaled.
        if (screenWidth > width) {
            float scaleWidth =(float) screenWidth/width;
            int newHeight = (int) (height*scaleWidth);
            Bitmap bitmapResized = Bitmap.createScaledBitmap(image, screenWidth, newHeight, true);
            noticeImage.setImageBitmap(bitmapResized);
        } else {
            noticeImage.setImageBitmap(image);
        }

    }

    /**
     * neverShowAgainBox is assigned only in showNoticeLayout, so call this only on a created
     * TYPE_NOTICE dialog; isReceiveChecked likewise needs TYPE_CONFIRM.
     */
    public boolean isNeverShowAgain() {
        return neverShowAgainBox.isSelected();
    }

    public boolean isReceiveChecked() {
        return receiveBox.isSelected();
    }


    @Override
    public void onClick(View v) {
        // The boolean results of the listener callbacks are ignored; the dismiss calls happen
        // whether or not a listener is set.
        switch (v.getId()) {
            case R.id.confirmBtn:
                if (listener != null)
                    listener.onConfirm();
                dismiss();
                break;
            case R.id.receiveCheckBox:

                // The selected state acts as the check mark, so a tap inverts it before the
                // listener is told.
                if (receiveBox.isSelected()) {
                    receiveBox.setSelected(false);
                } else {
                    receiveBox.setSelected(true);
                }

                if (listener != null) listener.onCheckChanged();

                break;
            case R.id.neverShowup:
                if (neverShowAgainBox.isSelected()) {
                    neverShowAgainBox.setSelected(false);
                } else {
                    neverShowAgainBox.setSelected(true);
                }

                if (listener != null) listener.onCheckChanged();
                break;

            case R.id.btnClose:
                if (listener != null)
                    listener.onDismiss();

                dismiss();
                break;

            case R.id.contentImg:
                if (listener != null)
                    listener.onConfirm();
                dismiss();
                break;

            default:
                // Any other clickable view closes the dialog through cancel rather than dismiss.
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (type) {
            case TYPE_NOTICE:
                showNoticeLayout();
                break;
            case TYPE_CONFIRM:
                showConfirmLayout();
        }


    }

    @Override
    public void show() {
        try {
            // Skips showing when the owning activity is finishing, and any exception from
            // super.show is swallowed, leaving the dialog unshown.
            if (context != null && !((Activity) context).isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            //표시할 수 없는 상태면 무시한다
            return;
        }
    }

    public void setListener(PopupDialogListener listener) {
        this.listener = listener;
    }

}
