package cn.gallavia.djshow;

import android.os.Bundle;

/**
 * The app's swipe-back activity for the DJ screens: its subclasses name their layout in
 * {@link #getContentView()}, and onCreate sets it as the content before they bind their views.
 */
public abstract class BaseSwipeBackActivity extends cn.symetix.gallavia.ui.BaseSwipeBackActivity {

    public abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
    }
}
