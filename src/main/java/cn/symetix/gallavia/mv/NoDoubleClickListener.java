package cn.symetix.gallavia.mv;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    protected abstract void onNoDoubleClick(View v);
    @Override
    public void onClick(View v) { onNoDoubleClick(v); }
}
