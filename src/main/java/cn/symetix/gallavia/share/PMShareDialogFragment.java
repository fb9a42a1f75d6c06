/*
 * Shows a preview dialog for sharing a song, room, topic, post or other item, and lets the user
 * type a message before sending. A factory method stores a type code plus either a WeiBo or a
 * ShareObject in the fragment arguments, and onCreate reads them back. onCreateView strips the
 * title, makes the window transparent and binds the layout. onActivityCreated fills the preview
 * according to the type, and onStart then sizes the window. Tapping send posts a ShareMessageEvent
 * with the type and the typed text on the default EventBus and dismisses the dialog; cancel only
 * dismisses.
 */
package cn.symetix.gallavia.share;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NameLengthFilter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Toaster;

import org.greenrobot.eventbus.EventBus;

public class PMShareDialogFragment extends DialogFragment {
	/**
	 * Picks the preview branch in onActivityCreated and is carried in the event. Branches exist
	 * for codes 1 to 7: codes 1 and 4 read weiBo, and the others read shareObject. Any other code
	 * leaves the preview unfilled and wires only cancel.
	 */
	private int mType;//分享类型 1：分享歌曲，2：房间，3 :话题
	/**
	 * Set only through the WeiBo factory; read by types 1 and 4.
	 */
	private WeiBo weiBo;
	/**
	 * Set only through the ShareObject factory; read by types 2, 3, 5, 6 and 7.
	 */
	private ShareObject shareObject;
	/**
	 * These views are filled by the preview branches; they are assigned only through the
	 * ButterKnife binding made in onCreateView.
	 */
	TextView charCounts;
	EditText inputView;
	TextView microCount;
	TextView userCount;
	TextView name;
	TextView singer;
	TextView send;
	ImageView faceView;
	LinearLayout roomLayout;
	TextView cancel;
	/**
	 * Returned by the bind call in onCreateView and released in onDestroyView.
	 */
	private Unbinder unbinder;


	/**
	 * For types 1 and 4. The "share_object" key is left unset, so shareObject reads back as null.
	 */
	public static PMShareDialogFragment newInstance(int type, WeiBo weibo) {
		PMShareDialogFragment fragment = new PMShareDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putSerializable("weibo", weibo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * For types 2, 3, 5, 6 and 7. The "weibo" key is left unset, so weiBo reads back as null.
	 */
	public static PMShareDialogFragment newInstance(int type, ShareObject shareObject) {
		PMShareDialogFragment fragment = new PMShareDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putSerializable("share_object", shareObject);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		// Without arguments, mType stays 0, which matches no branch.
		if (args != null) {
			mType = args.getInt("type");
			// getSerializable returns null for an absent key, so after either factory only one of
			// weiBo and shareObject is non-null.
			weiBo = (WeiBo) args.getSerializable("weibo");
			shareObject = (ShareObject) args.getSerializable("share_object");
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = this.getDialog();
		if (dialog != null) {
			if (dialog.getWindow() != null) {
				// Width is 80% of the screen width in pixels, and height wraps the content; a
				// 1080-px wide screen gives (int)(0.8 * 1080) = 864. This is done in onStart, once
				// the dialog's window exists, so it replaces the window's default size.
				dialog.getWindow().setLayout((int) (0.8 * DisplayUtils.getScreenWidthPix(getContext())), WindowManager.LayoutParams.WRAP_CONTENT);
			}
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature has to be requested before content is added, and onCreateView runs
		// before the fragment sets the dialog's content view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		if (null != getDialog().getWindow()) {
			// A color of 0 is fully transparent, so only the inflated layout's own background
			// shows.
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		}
		View view = inflater.inflate(R.layout.fragment_pm_share, container);
		unbinder = ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the counter at length 0, before any input.
		charCounts.setText(getResources().getString(R.string.max_140_chars,0));
		// The filter reports each new length through showLength, which refreshes the counter. It
		// calls outOfLength, which shows a toast, when input would pass its limit of 280 as the
		// filter counts it.
		NameLengthFilter filter = new NameLengthFilter(280);
		filter.setNameFilterListener(new NameLengthFilter.NameFilterListener() {
			@Override
			public void showLength(int length) {
				charCounts.setText(getResources().getString(R.string.max_140_chars,length));
			}

			@Override
			public void outOfLength() {
				Toaster.showLong(getActivity(),getResources().getString(R.string.input_out_of_length));
			}
		});
		InputFilter[] filters = { filter };
		inputView.setFilters(filters);
		// Every branch loads a cover image with 10-px rounded corners into faceView and fills name
		// plus either singer or the room details. Each one wires send the same way.
		if (mType == 1) {
			if (getActivity() != null) {
				// Only this branch sets a default drawable before the Glide load.
				faceView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.default_ovaled));
				GlideApp.with(getActivity()).load(UIUtils.getWeiboCover(weiBo)).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(weiBo.song_name);
			singer.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.GONE);
			singer.setText(weiBo.nickname);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts even when the text is empty; toString never yields null here.
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else  if (mType == 2) {
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(shareObject.room.pic_mid).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(shareObject.room.name);
			singer.setVisibility(View.GONE);
			roomLayout.setVisibility(View.VISIBLE);
			userCount.setText(String.valueOf(shareObject.room.onlineusers));
			// The count is followed by a suffix string, e.g. micnt 3 gives "3" plus the
			// mic_people_tip text.
			String mic = shareObject.room.micnt + getResources().getString(R.string.mic_people_tip);
			microCount.setText(mic);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else if (mType == 3) {
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(shareObject.picUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(shareObject.shareTitle);
			singer.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.GONE);
			singer.setText(shareObject.shareContent);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else if (mType == 5) {
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(shareObject.picUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(shareObject.shareNikeName);
			singer.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.GONE);
			singer.setText("家族成员们欢迎你们的加入！");
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else if (mType == 4) {
			// Forwarded posts (FORWARD or BOTH) preview the post they reply to when replyTo is
			// present. Otherwise weibo1 stays the post itself.
			boolean hasJson = weiBo.getWeiBoType() == WeiBo.TypeWeibo.FORWARD || weiBo.getWeiBoType() == WeiBo.TypeWeibo.BOTH;
			WeiBo weibo1 = weiBo;
			if (hasJson && weibo1.replyTo != null){
				weibo1 = weiBo.replyTo;
			}

			// A post without media items keeps the author's face in the preview.
			DynamicMediaBean mediaBean = null;
			// Only the first media item is considered.
			if (weibo1.mediaContent != null && weibo1.mediaContent.size() > 0){
				mediaBean = weibo1.mediaContent.get(0);
			}
			String face= weibo1.getFace();
			// A video contributes its cover and an image its URL; any other media type keeps the
			// author's face.
			if (mediaBean != null && "video".equals(mediaBean.getType())){
				face = mediaBean.getCover();
			}else if (mediaBean != null && "image".equals(mediaBean.getType())){
				face = mediaBean.getUrl();
			}
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(face).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText("日常动态分享");
			singer.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.GONE);
			// The subtitle names the author of the post being previewed, which is the replied-to
			// post for forwards.
			singer.setText(weibo1.getFullName());
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else if (mType == 6) {
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(shareObject.picUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(shareObject.shareTitle);
			singer.setVisibility(View.VISIBLE);
			roomLayout.setVisibility(View.GONE);
			singer.setText(shareObject.shareContent);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}else if (mType == 7) {
			if (getActivity() != null) {
				GlideApp.with(getActivity()).load(shareObject.picUrl).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(faceView);
			}
			name.setText(shareObject.shareTitle);
			roomLayout.setVisibility(View.GONE);
			singer.setVisibility(View.VISIBLE);
			singer.setText(shareObject.shareContent);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ShareMessageEvent(mType, inputView.getText().toString()));
					dismiss();
				}
			});
		}

		// Wired for every type, including codes that match no branch.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the views bound in onCreateView, after the superclass has torn down the view.
		unbinder.unbind();
	}

}
