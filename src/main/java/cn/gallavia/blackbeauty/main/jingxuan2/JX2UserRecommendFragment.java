/*
 * Feed page for a recommended user who is currently in another room. It shows the avatar with
 * level and pendant, the nickname, the room name, the on-mic media type, and an enter button that
 * opens that room. Its user and room come from JXItemBean.parseOut, which creates this fragment
 * only after filling both. The stop, resume and finish hooks have no work to do, and the parent's
 * seek bar is hidden.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.requestobjs.Room;

public class JX2UserRecommendFragment extends JX2BaseFragment implements View.OnClickListener {

    PendantView pv_user_photo;
    ImageView player_user_photo;
    View tv_enter_room;
    TextView tv_message;
    TextView tv_username;
    TextView tv_song_name;
    TextView tv_content;
    ImageView iv_play;
    View song_container;

    public JX2UserRecommendFragment(JXItemBean jx, JingXuan2Fragment jx2, PlayerViewHolder pvh) {
        super(jx, jx2, pvh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, into the inherited root_view.
        root_view = (ViewGroup) inflater.inflate(R.layout.jx2_user_fragment, null);

        pv_user_photo = root_view.findViewById(R.id.pv_user_photo);
        player_user_photo = pv_user_photo.findViewById(R.id.player_user_photo);
        tv_enter_room = root_view.findViewById(R.id.tv_enter_room);
        tv_enter_room.setOnClickListener(this);
        // The play icon must be the enter button's first child, and its drawable an
        // AnimationDrawable, or the cast fails.
        iv_play = (ImageView) ((ViewGroup) tv_enter_room).getChildAt(0);
        ((AnimationDrawable) iv_play.getDrawable()).start();
        tv_message = root_view.findViewById(R.id.tv_message);
        tv_username = root_view.findViewById(R.id.tv_username);
        tv_song_name = root_view.findViewById(R.id.tv_song_name);
        tv_content = root_view.findViewById(R.id.tv_content);
        song_container = root_view.findViewById(R.id.song_container);

        // Both must be non-null here; parseOut sets them before it constructs this fragment.
        JX2TypeRoom room = data.room;
        JX2TypeUser user = data.user;

        Glide.with(player_user_photo)
                .load(user.mFace)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(player_user_photo);

        // Fills the tag row with the user's level and draws the pendant over the avatar.
        TitleController tc = TitleController.getInstance("播放器作者", root_view.findViewById(R.id.ll_tags1));
        tc.level(user.mLevel).pendant(pv_user_photo, user.getExtension());


        tv_content.setText("正在 " + room.name + "房间 中");
        tv_username.setText(user.mNickname);
        // The song row is hidden for this page type.
        song_container.setVisibility(View.GONE);
        // Mapping: "video" shows the ac_video string, "audio" shows the audio string, and
        // "multi_call" shows a literal; an empty or unknown type hides the label.
        if (TextUtils.isEmpty(room.onmic_media_type)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            if ("video".equals(room.onmic_media_type)) {
                tv_message.setText(R.string.ac_video);
            } else if ("audio".equals(room.onmic_media_type)) {
                tv_message.setText(R.string.audio);
            } else if ("multi_call".equals(room.onmic_media_type)) {
                tv_message.setText("多麦");
            } else {
                tv_message.setVisibility(View.GONE);
            }
        }

        // This page has nothing to seek, so the parent's seek bar is hidden.
        if (fragment != null && fragment instanceof JingXuan2Fragment) {
            JingXuan2Fragment jx2 = (JingXuan2Fragment) fragment;
            if (jx2.getSeekBar() != null) {
                jx2.getSeekBar().setVisibility(View.GONE);
            }
        }

        return root_view;
    }

    @Override
    public void onClick(View v) {
        if (v == tv_enter_room) {
            // Builds a Room holding only rid. getRoomID returns room.rid for room and request
            // items and null for any other type.
            Room room = new Room();
            room.rid = data.getRoomID();
            LiveRoomShareObject.launch(getActivity(), room);
        }
    }

    @Override
    public void doStop() {

    }

    @Override
    public void doResume() {

    }

    @Override
    public void doFinish() {

    }
}
