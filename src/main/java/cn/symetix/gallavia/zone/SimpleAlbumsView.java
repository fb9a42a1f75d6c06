/*
 * Shows a profile strip with up to four album thumbnails for one user in a horizontal list, or an
 * add prompt when there is nothing to show. refreshData(uid) records the user, checks whether it
 * is the current account, and starts an album request through initData. The request listener then
 * fills the adapter and the count, or hides the whole view. The view starts GONE and becomes
 * visible only in the anonymous-self case or when a result is shown. Every click on the strip, the
 * list or a thumbnail opens the album list, or the login screen for anonymous sessions.
 */
package cn.symetix.gallavia.zone;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.SpaceHorizontalItemDecoration;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;

import java.util.ArrayList;
import java.util.List;

public class SimpleAlbumsView extends LinearLayout{

	public RecyclerView rcv;
	public RelativeLayout rl_main;
	public TextView tv_add_alnums, tv_count;
	public ImageView iv_arrow;
	
	private ImageLoader imgLoader;
	private AlbumsAdapter mAdapter;
	
	private String uid;
	private boolean isSelf;
	private Context context;
	public SimpleAlbumsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private Account account;
	
	public void refreshData(String uid) {
		// An empty uid returns early, leaving the previous user, account and request in place.
		if(TextUtils.isEmpty(uid)){
			return;
		}
		this.uid = uid;
		isSelf = Session.getCurrentAccount().uid.equals(uid);
		// A new Account object for each refresh; the listener compares against this field to
		// discard results from earlier requests.
		account = new Account();
		account.uid = uid;
		initData();
	}

	private void initView() {
		imgLoader = ImageLoaderUtil.getInstance();
		addView(inflate(context, R.layout.frg_simple_albums, null));
		// Fills rcv, rl_main and the text views from the layout just inflated; they are used right
		// below, so this must come first.
		ButterKnife.bind(this,this);
		LinearLayoutManager manager = new LinearLayoutManager(getContext());
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rcv.setLayoutManager(manager);
		mAdapter = new AlbumsAdapter(getContext());
		rcv.setAdapter(mAdapter);
		rcv.addItemDecoration(new SpaceHorizontalItemDecoration(27.5f, 15));
		rl_main.setOnClickListener(onClickListener);
		tv_add_alnums.setOnClickListener(onClickListener);
		rcv.setOnClickListener(onClickListener);
		// Stays hidden until initData decides there is something to show.
		setVisibility(GONE);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Session.getCurrentAccount().isAnonymous()){
				// The simple class name of the hosting context is passed to the login screen.
				LoginByThirdActivity.launch(getContext(),context.getClass().getSimpleName());
			}else {
				ImageListActivity.launch(getContext(), uid);
			}
		}
	};

	public void initData() {
		// Anonymous viewer on their own profile: show the add prompt with an empty count and send
		// no request.
		if (isSelf && Session.getCurrentAccount().isAnonymous()){
			setVisibility(VISIBLE);
			rcv.setVisibility(INVISIBLE);
			tv_add_alnums.setVisibility(VISIBLE);
			tv_count.setText("");
			return;
		}
		rcv.setVisibility(VISIBLE);
		tv_add_alnums.setVisibility(INVISIBLE);
		final Account requestAccount = account;
		requestAccount.getUserAlbums();
		requestAccount.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj requestObj) {
				// Drops stale results. For example, after refreshData("a") and then
				// refreshData("b"), a late reply for "a" finds requestAccount != account and
				// returns.
				if (requestAccount != account) {
					return;
				}
				// Another user's profile with no albums hides the whole view; the user's own
				// profile always shows, either as thumbnails or as the add prompt.
				if (isSelf || account.albums.size() != 0) {
					setVisibility(VISIBLE);
					if (account.albums.size() > 0) {
						// Clearing before adding makes repeated refreshes replace the list instead
						// of appending to it.
						mAdapter.clearItem();
						mAdapter.addItem(account.albums);
						// The count is the full album total even though at most four thumbnails
						// appear: 7 albums show "7" with four images.
						tv_count.setText("" + account.albums.size());
					} else {
						rcv.setVisibility(INVISIBLE);
						tv_add_alnums.setVisibility(VISIBLE);
						tv_count.setText("");
					}
				} else {
					setVisibility(GONE);
				}
			}
		});
	}

	public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.AlbumsHolder> {
		private List<UserAlbum> mDatas = new ArrayList<>();
		private Context context;

		public AlbumsAdapter(Context context) {
			this.context = context;
		}

		public void clearItem() {
			mDatas.clear();
			notifyDataSetChanged();
		}

		public void addItem(List<UserAlbum> list) {
			mDatas.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public AlbumsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new AlbumsHolder(inflate(context, R.layout.item_corner_image, null));
		}

		@Override
		public void onBindViewHolder(AlbumsHolder holder, int position) {

			String simage = mDatas.get(position).simage;
			if (!TextUtils.isEmpty(simage)) {
				Glide.with(context).load(simage).into(holder.iv_img);
			} else {
				// An album without a small-image URL gets a plain colour placeholder.
				Glide.with(context).load(R.color.color_d9d9d9).into(holder.iv_img);
			}
			// Thumbnails reuse the strip's click handler, so tapping one opens the whole album
			// list instead of that single image.
			holder.iv_img.setOnClickListener(onClickListener);
		}

		// at most four thumbnails are shown
		@Override
		public int getItemCount() {
			// For example, with 6 albums the count is 4, so positions 4 and 5 are never bound.
			return mDatas.size() <= 4 ? mDatas.size() : 4;
		}

		public class AlbumsHolder extends RecyclerView.ViewHolder {
			public ImageView iv_img;

			public AlbumsHolder(View view) {
				super(view);
				// Sets iv_img through the holder's view binding.
				ButterKnife.bind(this, view);

			}
		}
	}
}
