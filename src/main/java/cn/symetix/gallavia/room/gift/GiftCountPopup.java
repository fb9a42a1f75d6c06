/*
 * Shows a full-screen popup with a list of preset gift counts and an entry for typing another
 * number. Choosing a preset calls the outer listener's onItemClick and closes the popup. The
 * other-number entry calls onOtherNumClick and closes it. Tapping the background or pressing back
 * only closes it. The constructor builds the window and adapter at once, and the outer listener
 * may be set later because every handler reads the field at click time.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.GiftCountRecommedAdapter;

import com.garretra.kshare.requestobjs.GiftCountConf;

import java.util.List;

public class GiftCountPopup {

    private Activity mActivity;
    private View anchor;
    private PopupWindow popupWindow;
    private View root;
    private RecyclerView gift_count_rc;
    private TextView gift_count_tv;
    private GiftCountRecommedAdapter.OnItemClickListener onItemClickListener;
    public List<GiftCountConf.CountDesc> giftcount_text_list;
    private GiftCountRecommedAdapter adapter;

    public GiftCountPopup(Activity mActivity, View anchor, List<GiftCountConf.CountDesc> giftcount_text_list) {
        this.mActivity = mActivity;
        this.anchor = anchor;
        this.giftcount_text_list = giftcount_text_list;
        initWindows(mActivity);
        initViewData();
    }

    private void initWindows(Activity mActivity) {
        root = LayoutInflater.from(mActivity).inflate(R.layout.popup_giftcount_layout, null);
        // The window fills the screen, so the root click handler below works as a tap-outside
        // dismiss.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(root);
        gift_count_rc = (RecyclerView) root.findViewById(R.id.gift_count_rc);
        gift_count_tv = (TextView) root.findViewById(R.id.gift_count_tv);
        gift_count_rc.setLayoutManager(new LinearLayoutManager(mActivity));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // Calls onOtherNumClick for the typed-number path, then closes the popup.
        gift_count_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onOtherNumClick();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Back is consumed after dismissing; other keys pass on.
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initViewData() {
        adapter = new GiftCountRecommedAdapter(giftcount_text_list);
        // Adapter item clicks are forwarded and then close the popup; the adapter's
        // onOtherNumClick does nothing here because the text view handles that case.
        adapter.setListener(new GiftCountRecommedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GiftCountConf.CountDesc desc) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(desc);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onOtherNumClick() {
            }
        });
        gift_count_rc.setAdapter(adapter);
    }

    public boolean isShowing() {
        // Returns false rather than throwing when no window exists.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show() {
        // Shown at the top-left of the anchor's window with no offset; the anchor only supplies
        // the window token. Calling show while the popup is visible does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public GiftCountPopup setOnItemClickListener(GiftCountRecommedAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }
}
