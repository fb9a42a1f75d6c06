/*
 * Shows a profile strip with up to three album thumbnails and a count for one user. It starts
 * hidden. refreshData sets the uid, works out whether it is the signed-in user, creates a fresh
 * Account and requests its albums. The response decides visibility, the count and the thumbnails.
 * An anonymous viewer looking at their own profile gets an add-albums prompt with no request.
 * Clicking that prompt opens login; clicking in any other case opens the image list for the uid.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.List;

public class SimpleAlbumsViewNew extends LinearLayout {


    public RelativeLayout rl_main;

    public TextView tv_count;

    public TextView tv_add_alnums;

    public LinearLayout ll_pics;

    private Account account;

    List<ImageView> userImagePreviewList;

    private boolean isSelf;

    private String uid ;

    private Context context;

    private ImageLoader imgLoader;

    public SimpleAlbumsViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * An empty uid leaves the previous state. Otherwise the new Account replaces the old one,
     * which makes any pending response for the previous uid stale.
     */
    public void refreshData(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        this.uid = uid;
        this.isSelf = (Session.getCurrentAccount().uid.equals(uid));
        account = new Account();
        account.uid = (uid);
        setImages();
        initData();
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both initData and this click path test for anonymous self, so the prompt and the
            // login redirect appear together.
            if (isSelf && Session.getCurrentAccount().isAnonymous()) {
                LoginByThirdActivity.launch(getContext(),context.getClass().getSimpleName());
            } else {
                ImageListActivity.launch(getContext(), uid);
            }
        }
    };

    private void initView() {
        imgLoader = ImageLoaderUtil.getInstance();
        View view = inflate(context, R.layout.frg_simple_albums_new, null);
        addView(view);
        // Binding runs after the layout is added, because the generated binding looks up the
        // required views inside this view.
        ButterKnife.bind(this, this);
        rl_main.setOnClickListener(onClickListener);
        tv_add_alnums.setOnClickListener(onClickListener);
        ll_pics.setOnClickListener(onClickListener);
        // Starts hidden; only initData or a finished album request makes the strip visible.
        setVisibility(View.GONE);
    }

    public void initData() {

        if (isSelf && Session.getCurrentAccount().isAnonymous()) {
            setVisibility(View.VISIBLE);
            ll_pics.setVisibility(View.INVISIBLE);
            tv_add_alnums.setVisibility(View.VISIBLE);
            tv_count.setText("");
        } else {
            ll_pics.setVisibility(View.VISIBLE);
            tv_add_alnums.setVisibility(View.INVISIBLE);
            final Account requestAccount = account;
            requestAccount.getUserAlbums();
            requestAccount.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj request) {
                    // Drops responses whose Account is no longer current, so a slow reply for an
                    // earlier uid cannot overwrite a newer one.
                    if (requestAccount != account) {
                        return;
                    }
                    // Another user's strip with no albums is hidden. Your own strip stays visible
                    // and falls to the add-albums prompt.
                    if (isSelf || account.albums.size() != 0) {
                        setVisibility(View.VISIBLE);
                    } else {
                        setVisibility(View.GONE);
                        return;
                    }
                    ULog.out("albums__size:" + account.albums.size());
                    if (account.albums.size() > 0) {
                        ll_pics.setVisibility(VISIBLE);
                        tv_add_alnums.setVisibility(INVISIBLE);
                        // The count is the full album total, even though at most three thumbnails
                        // are shown. Example: 5 albums show "5" and three images.
                        tv_count.setText(account.albums.size() + "");
                        setImages();
                    } else {
                        ll_pics.setVisibility(INVISIBLE);
                        tv_add_alnums.setVisibility(VISIBLE);
                        tv_count.setText("");
                    }
                }
            });
        }
    }

    private void setImages() {
        UIUtil.getInstance().getmScreenWidth();
        // Resets all preview slots first, so slots beyond the current album count stay hidden.
        for (int i = 0; i < userImagePreviewList.size(); i++) {
            ImageView imageView = userImagePreviewList.get(i);
            imageView.setImageResource(R.color.transparent);
            imageView.setVisibility(GONE);
        }
        for (int i = 0; i < userImagePreviewList.size() && i < account.albums.size(); i++) {
            UserAlbum userAlbum = account.albums.get(i);
            userImagePreviewList.get(i).setVisibility(VISIBLE);
            try {
                // Load failures for one thumbnail are swallowed, and the loop moves on to the next
                // slot.
                Glide.with(getContext())
                        .load(userAlbum.image)
                        .into(userImagePreviewList.get(i));
            } catch (Exception e) {
            }
        }

    }

}
