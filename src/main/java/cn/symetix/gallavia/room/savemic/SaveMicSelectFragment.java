/*
 * Builds its whole page in code: a row of two equal-width buttons on a dark see-through
 * background, where SAVE calls the callback's onSave and KILL calls its onKill. The host gets an
 * instance from getInstance and gives it a callback through setCallBack. Without a callback, taps
 * do nothing.
 */
package cn.symetix.gallavia.room.savemic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The choice a gift to the singer makes while the mic-defence game runs: the gift helps the
 * singer keep the mic (save) or pushes them off it (kill); the room closes the page once a choice
 * is made.
 */
public class SaveMicSelectFragment extends Fragment {

    /**
     * What the host does with the user's choice. Each method is called from a button click, on the
     * main thread.
     */
    public interface CallBack {
        void onSave();

        void onKill();
    }

    private CallBack callBack;

    public static SaveMicSelectFragment getInstance() {
        return new SaveMicSelectFragment();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xCC222233);
        Button save = new Button(inflater.getContext());
        save.setText("SAVE");
        save.setTextColor(Color.WHITE);
        save.setBackgroundColor(0xFF17BFE6);
        // callBack is read when the click happens, not when the view is built, so a callback set
        // after onCreateView still gets the click.
        save.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onSave();
            }
        });
        Button kill = new Button(inflater.getContext());
        kill.setText("KILL");
        kill.setTextColor(Color.WHITE);
        kill.setBackgroundColor(0xFFE7394B);
        kill.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onKill();
            }
        });
        // A width of 0 with weight 1 makes the buttons split the row evenly, because a
        // LinearLayout is horizontal by default. The kill button gets a copy of the params, not
        // the same object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        root.addView(save, lp);
        root.addView(kill, new LinearLayout.LayoutParams(lp));
        return root;
    }
}
