/*
 * Holds the views of one invite row. Only a non-null view with isItem true keeps its root as
 * container and lets ButterKnife fill the fields. Otherwise every field stays null.
 */
package cn.symetix.gallavia.accompany;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class WeiBoBanzouRankInviteHolder extends RecyclerView.ViewHolder {
    ImageView mWeiboUserImage;
    LinearLayout ll_title;
    ViewGroup llInviteSong;
    ViewGroup llSongBtn;
    Button song_item_btn;
    TextView song_item_hechang_count;
    public ViewGroup container;

    public WeiBoBanzouRankInviteHolder(View convertView, boolean isItem) {
        super(convertView);
        if (convertView != null && isItem) {
            // The cast requires the inflated root to be a ViewGroup.
            this.container = (ViewGroup) convertView;
            ButterKnife.bind(this, convertView);
        }
    }
}
