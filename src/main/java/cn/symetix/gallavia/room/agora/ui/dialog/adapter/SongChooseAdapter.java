/*
 * Same song list as SongAdapter, differing only in the name color, which it reads from the
 * bb_707070_A8A8A8 theme attribute instead.
 */
package cn.symetix.gallavia.room.agora.ui.dialog.adapter;

import android.content.Context;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;

public class SongChooseAdapter extends SongAdapter {
    public SongChooseAdapter(Context context, int itemLayout, boolean isAdminUser) {
        super(context, itemLayout, isAdminUser);
    }
    @Override
    protected int getDaulftNameColor() {
        return AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_707070_A8A8A8, R.color.bb_text_normal);
    }
}
