/*
 * Shows the details of one SongList: its name, its description or a default text, the owner's
 * nickname and avatar, a cover image and a blurred copy of the cover as the background. The song
 * list has to be supplied through setSongList before the view is created, because initView reads
 * it at once. Static header setup runs once in initView, and the content is refilled on every
 * resume through initData. The edit button appears only when the list's uid matches the current
 * account, and it opens NewSongListActivity for this list.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.activity.NewSongListActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.utils.DrawableGaosi;
import com.garretra.kshare.utils.ImageUtil;

public class SongListInfoFragment extends Fragment {
    private SongList mSongList;
    /**
     * True when the current account owns the shown song list; it is set in initView.
     */
    boolean isSelf;
    /**
     * Stores the song list and returns the same object.
     */
    public SongList setSongList(SongList bean) {
        return mSongList = bean;
    }

    public View head_layout;
    public ImageView head_back;
    public TextView head_title;
    public Button head_right;
    public ImageView iv_bg;
    public ImageView iv_cover;
    public TextView tv_title;
    public ImageView iv_head_icon;
    public TextView tv_username;
    public TextView tv_desc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_song_list_info, null);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.share_layout).setVisibility(View.GONE);
    }

    private void initView() {
        // Copies the owner's uid onto the song list, or uses an empty string when there is no
        // user, so the ownership check below never receives a null uid.
        mSongList.uid = mSongList.user == null ? "" : mSongList.user.uid;
        // An empty uid always counts as not owned; otherwise the uids are compared
        // case-insensitively with the current account's uid.
        isSelf = (!TextUtils.isEmpty(mSongList.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(mSongList.uid));
        head_title.setText("合集简介");
        head_right.setText("编辑");
        // The header lets the background image show through.
        head_layout.setBackgroundColor(Color.TRANSPARENT);
        // Only the owner gets the edit button.
        head_right.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        // Theme attributes are resolved only while a context is available, with the given drawable
        // and color resources as fallbacks.
        if (getContext() != null) {
            head_back.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_second_back, R.drawable.btn_back));
            head_title.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(),
                    R.attr.second_text_normal_color, R.color.bb_text_normal));
            head_right.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(),
                    R.attr.second_text_normal_color, R.color.bb_text_normal));
        }
    }

    private void initData() {
        tv_title.setText(mSongList.name);
        // A null or empty description falls back to the songlist_desc string resource.
        tv_desc.setText(TextUtils.isEmpty(mSongList.desc) ? getString(R.string.songlist_desc) : mSongList.desc);
        tv_username.setText(mSongList.user == null ? "" : mSongList.user.nickname);
        // With no user, Glide is given an empty string as the avatar source.
        if (getContext() != null) {
            GlideApp.with(getContext())
                    .load(mSongList.user == null ? "" : mSongList.user.getFace())
                    .into(iv_head_icon);
        }
        
        // The cover load also produces the blurred background, so both images depend on this one
        // call.
        setCover(mSongList.pic);
    }

    /**
     * Bound to the back button; does nothing if the fragment is detached.
     */
    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Bound to the edit button, which is visible only when isSelf is true.
     */
    public void goEdit() {
        NewSongListActivity.launch(getContext(), mSongList.slid);
    }

    /**
     * Loads the cover only while attached to an activity. On success the cover and a blurred
     * background come from the loaded image, and on failure both come from the bg_songlist
     * drawable.
     */
    private void setCover(Object url) {
        if (getActivity() != null) {
            GlideApp.with(getActivity()).
                    load(url).
                    into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The loaded drawable is expected to be a BitmapDrawable, because its
                            // bitmap is what gets blurred.
                            BitmapDrawable drawable = (BitmapDrawable) resource;
                            iv_cover.setImageDrawable(drawable);
                            new CreateBlurImageTask(drawable.getBitmap(), iv_bg).execute();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            BitmapDrawable drawable = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.bg_songlist);
                            iv_cover.setImageDrawable(drawable);
                            new NewSongListFragment.CreateBlurImageTask(drawable.getBitmap(), iv_bg).execute();
                        }
                    });
        }
    }

    /**
     * Builds the blurred background off the main thread and sets it on the given ImageView
     * afterwards.
     */
    public static class CreateBlurImageTask extends AsyncTask<Void, Void, Drawable> {
        private Bitmap mBitmap;
        private ImageView iv_bg;

        public CreateBlurImageTask(Bitmap bitmap, ImageView background) {
            mBitmap = bitmap;
            this.iv_bg = background;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (mBitmap != null) {
                // Crops the bitmap with ImageUtil.cutReflectImage and then blurs the result with
                // DrawableGaosi.blurBitmap; a null bitmap yields no drawable.
                return DrawableGaosi.blurBitmap(ImageUtil.cutReflectImage(mBitmap, 2));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable blur) {
            // A null result leaves the existing background in place.
            if (blur != null) {
                iv_bg.setImageDrawable(blur);
            }
        }
    }
}
