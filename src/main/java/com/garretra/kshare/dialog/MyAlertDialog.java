/*
 * Alert dialog built on a fixed layout with three regions: a title row, an info area and a button
 * bar. Each region stays hidden until a setter that fills it makes it visible. Setters look up
 * their child views by id, many caching them in fields, so they can be called in any order after
 * construction. The root view is cached in onCreate and set again as the content view whenever
 * window focus changes.
 */
package com.garretra.kshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class MyAlertDialog extends Dialog implements Window.Callback {

    /**
     * Child index in the info view container: setInfo(View) inserts at this index and
     * setInfo(String) removes the child at it.
     */
    private final int MIDDLEVIEW = 1;

    /**
     * Set only by the two setInfo overloads. It stays null until setInfo(View) runs.
     */
    private RelativeLayout mMilldeView;

    /**
     * Root of the layout, cached by refreshDialogView and used by setDialogPadding and
     * onWindowFocusChanged.
     */
    private View mDialogView;

    private View mLayoutTop;

    /**
     * Same view id as contentLayout, found lazily by setMiddleViewVisibility.
     */
    private View mLayoutMiddle;

    private View mLayoutBottom;

    private TextView mTextViewTitle;

    private ImageView mImageViewIcon;

    private TextView mTextViewInfo = null;

    private Button mButton1 = null;

    private Button mButton2 = null;

    private Button mButton3 = null;

    /**
     * Filled lazily by setPadding or set directly by setView.
     */
    private RelativeLayout contentLayout;

    public MyAlertDialog(Context context) {
        super(context, R.style.MMTheme_DataSheet);
        setContentView(R.layout.alert_dialog);
        // Goes through the overridden setTitle(int) and then setTitle(String), so the title row is
        // shown from the start.
        setTitle(R.string.alert);
        // The same bits are passed as flags and as mask, so both are turned on and no other flag
        // changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the root now that the content view is set, so onWindowFocusChanged has it.
        refreshDialogView();
    }

    public void setInfo(String info) {
        setMiddleViewVisibility(true);
        // mMilldeView is non-null only after setInfo(View) has run. In that case the custom view
        // added at index 1 is removed before the text is shown; otherwise nothing is removed.
        if (mMilldeView != null) {
            mMilldeView = (RelativeLayout) findViewById(R.id.relativelayout_dialog_infoview);
            mMilldeView.removeViewAt(MIDDLEVIEW);
        }
        // Uses the framework text1 id, so the layout must contain a TextView with that id.
        mTextViewInfo = (TextView) findViewById(android.R.id.text1);
        mTextViewInfo.setVisibility(View.VISIBLE);
        mTextViewInfo.setText(info);
    }

    /**
     * Pads the whole dialog root, while setPadding pads only the info layout.
     */
    public void setDialogPadding(int l, int t, int r, int b) {
        if (mDialogView == null) {
            mDialogView = findViewById(R.id.relativelayout_dialog_view);
        }
        mDialogView.setPadding(l, t, r, b);
    }


    public void setPadding(int l, int t, int r, int b) {
        if (contentLayout == null) {
            contentLayout = (RelativeLayout) findViewById(R.id.relativelayout_dialog_infolayout);
        }
        contentLayout.setPadding(l, t, r, b);
    }


    public void setInfo(int resId) {
        setInfo(getContext().getString(resId));
    }

    /**
     * Index 1 places the view after the container's first child. The info layout is made visible,
     * but no text view is hidden.
     */
    public void setInfo(View view) {
        setMiddleViewVisibility(true);
        if (mMilldeView == null) {
            mMilldeView = (RelativeLayout) findViewById(R.id.relativelayout_dialog_infoview);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mMilldeView.addView(view, MIDDLEVIEW, params);
    }

    /**
     * Clears everything the info layout held and fills it with the given view at full width and
     * wrapped height.
     */
    public void setView(View view) {
        contentLayout = (RelativeLayout) findViewById(R.id.relativelayout_dialog_infolayout);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(view, params);
    }

    public void setTitle(String title) {
        setTopViewVisibility(true);
        // The title, icon and buttons use framework ids, which the layout has to declare.
        mTextViewTitle = (TextView) findViewById(android.R.id.title);
        mTextViewTitle.setVisibility(View.VISIBLE);
        mTextViewTitle.setText(title);
    }

    @Override
    public void setTitle(int resid) {
        setTitle(getContext().getString(resid));
    }

    public void setIcon(int resId) {
        setTopViewVisibility(true);
        mImageViewIcon = (ImageView) findViewById(android.R.id.icon);
        mImageViewIcon.setVisibility(View.VISIBLE);
        mImageViewIcon.setImageResource(resId);
    }

    /**
     * Null text keeps the text from the layout. A null listener keeps any listener that was set
     * before.
     */
    public void setButton1(String text, android.view.View.OnClickListener onClickListener) {
        setBottomViewVisibility(true);
        mButton1 = (Button) findViewById(android.R.id.button1);
        if (text != null) {
            mButton1.setText(text);
        }
        mButton1.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            mButton1.setOnClickListener(onClickListener);
        }
    }

    public void setButton1(int resId, android.view.View.OnClickListener onClickListener) {
        setButton1(getContext().getString(resId), onClickListener);
    }

    /**
     * 置灰btn1
     */
    public void setButton1Enabled(boolean isGray) {
        setBottomViewVisibility(true);
        if (mButton1 == null) {
            mButton1 = (Button) findViewById(android.R.id.button1);
        }
        mButton1.setEnabled(!isGray);
        if (isGray) {
            mButton1.setBackgroundResource(R.drawable.button_disable);
        }
    }

    /**
     * 置灰btn2
     */
    public void setButton2Enabled(boolean isGray) {
        setBottomViewVisibility(true);
        if (mButton2 == null) {
            mButton2 = (Button) findViewById(android.R.id.button2);
        }
        mButton2.setEnabled(!isGray);
        if (isGray) {
            mButton2.setBackgroundResource(R.drawable.button_disable);
        }
    }

    /**
     * 置灰btn3
     */
    public void setButton3Enabled(boolean isGray) {
        setBottomViewVisibility(true);
        if (mButton3 == null) {
            mButton3 = (Button) findViewById(android.R.id.button3);
        }
        mButton3.setEnabled(!isGray);
        if (isGray) {
            mButton3.setBackgroundResource(R.drawable.button_disable);
        }
    }

    public void setButton2(String text, android.view.View.OnClickListener onClickListener) {
        setBottomViewVisibility(true);
        mButton2 = (Button) findViewById(android.R.id.button2);
        if (text != null) {
            mButton2.setText(text);
        }
        mButton2.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            mButton2.setOnClickListener(onClickListener);
        }
    }

    public void setButton2(int resId, android.view.View.OnClickListener onClickListener) {
        setButton2(getContext().getString(resId), onClickListener);
    }

    /**
     * Same handling of null text and null listener as setButton1.
     */
    public void setButton3(String text, android.view.View.OnClickListener onClickListener) {
        setBottomViewVisibility(true);
        mButton3 = (Button) findViewById(android.R.id.button3);
        if (text != null) {
            mButton3.setText(text);
        }
        mButton3.setVisibility(View.VISIBLE);
        if (onClickListener != null) {
            mButton3.setOnClickListener(onClickListener);
        }
    }

    public void setButton3(int resId, android.view.View.OnClickListener onClickListener) {
        setButton3(getContext().getString(resId), onClickListener);
    }

    /**
     * Public, so callers can hide the title row again with false after setTitle or setIcon has
     * shown it.
     */
    public void setTopViewVisibility(boolean visibility) {
        if (mLayoutTop == null) {
            mLayoutTop = findViewById(R.id.relativelayout_dialog_titlelayout);
        }
        mLayoutTop.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void setMiddleViewVisibility(boolean visibility) {
        if (mLayoutMiddle == null) {
            mLayoutMiddle = findViewById(R.id.relativelayout_dialog_infolayout);
        }
        mLayoutMiddle.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void setBottomViewVisibility(boolean visibility) {
        if (mLayoutBottom == null) {
            mLayoutBottom = findViewById(R.id.linearlayout_dialog_bottomlayout);
        }
        mLayoutBottom.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from onCreate; a caller can call it again to re-cache the root after changing the
     * content.
     */
    public void refreshDialogView() {
        mDialogView = findViewById(R.id.relativelayout_dialog_view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every gain and loss of focus and sets the cached root as the content again each
        // time. It does nothing before onCreate has cached the root.
        super.onWindowFocusChanged(hasFocus);
        if (mDialogView != null) {
            setContentView(mDialogView);
        }
    }

}
