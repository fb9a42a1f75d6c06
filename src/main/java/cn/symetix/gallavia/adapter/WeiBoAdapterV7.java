/*
 * Binds each WeiBo in the adapter's list to a recycled row view. It fills in the author's face,
 * name, gender, level and auth badges, the time, the content and an optional quoted line. It also
 * routes clicks: a row tap opens PlayerFragmentActivity, a head tap opens ZoneActivity for the uid
 * stored in the tag, and a tap on the reply view goes to the registered OnWeiBoHuiFuListener.
 * getView stores a WeiBo and a uid String in view tags that onClick reads back, so both methods
 * must agree on those tag types. One getView pass can set the content text up to three times, and
 * the last write wins.
 */
package cn.symetix.gallavia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;

public class WeiBoAdapterV7 extends ArrayListAdapter<WeiBo> implements AdapterView.OnItemClickListener, View.OnClickListener {

	final String TAG = "WeiBoAdapter";
	private DisplayImageOptions options;
	private DisplayImageOptions optionsNormal ;
	/**
	 * Used for both the level image and the auth badge in showUserIcon.
	 */
	DisplayImageOptions levelOptions;

	private OnWeiBoHuiFuListener mOnWeiBoHuiFuListener = null;
	private ImageLoader loader = ImageLoaderUtil.getInstance();
	
	public WeiBoAdapterV7(Activity c) {
		super(c);
		options = ImageUtil.getOvalDefaultOption();
		optionsNormal = ImageUtil.getDefaultOption();
		levelOptions = ImageUtil.getDefaultLevelOption();
	}

	int i;
	int inflateCount;
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WeiBo weibo = (WeiBo) getItem(position);
		ViewHolderV3 holder;
		// A recycled view with no tag is re-inflated like a missing one, so every view that
		// reaches the cast below carries a ViewHolderV3.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_weibolist_v7, null);
			holder = createHolderV3(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderV3) convertView.getTag();
		}
		// Recycled rows may keep a VISIBLE quote or a selected reply state from an earlier item,
		// so both are reset before the conditional branches below.
		holder.mForwardedWeiboContent.setVisibility(View.GONE);
		
		holder.mHadReply.setSelected(false);
		setForTime(holder.mWeiboAddTime, weibo.addtime);
		holder.mWeiboUserName.setText(weibo.getFullName());
		showUserIcon(holder.mWeiboUserGender, holder.mWeiboUserGrade, holder.mWeiboUserAuth, weibo);
		loader.displayImage(weibo.getFace(), holder.mWeiboUserImage, ImageUtil.getOvaledCornerDefaultOption());
		holder.mWeiboContent.setText(weibo.real_content);
		// The preference key joins "r_" with the tid; for example, tid "42" reads key "r_42", and
		// a missing key counts as not replied.
		if (PreferencesUtils.loadPrefBoolean(mContext, "r_" + weibo.tid, false)) {
			holder.mHadReply.setSelected(true);
		}

		holder.mHadReply.setOnClickListener(this);
		// onClick reads these tags back: the WeiBo for the reply view, and the uid String for the
		// head.
		holder.mHadReply.setTag(weibo);
		holder.mWeiboUserImage.setOnClickListener(this);
		holder.mWeiboUserImage.setTag(weibo.uid);
		boolean isReplyGift = false;// 礼物回复标志
		boolean isReplyReply = false; // 回复标志

		// isReplyGift is true only when replyTo exists, is not deleted, and its uid differs from
		// mToUid, so mToUid must be non-null in that case.
		if (weibo.replyTo != null && !weibo.replyTo.isDeleted()) {
			if (!weibo.mToUid.equals(weibo.replyTo.uid)) {
				isReplyGift = true;
			} else {
				isReplyGift = false;
			}
		} else {
			isReplyGift = false;
		}

		// 处理转发
		if (!weibo.totid.equals(weibo.roottid)) {
			isReplyReply = true;

			holder.mForwardedWeiboContent.setVisibility(View.VISIBLE);
			if (weibo.replyTo != null && !weibo.replyTo.isDeleted()) {
				holder.mForwardedWeiboContent.setText(getCommentContent(weibo.type, weibo.replyTo.real_content));
			} else {
				holder.mForwardedWeiboContent.setText("原评论已删除~");
			}

		} else {
			holder.mForwardedWeiboContent.setVisibility(View.GONE);
			if (isReplyGift) { // 礼物回复
				// Session.getCurrentAccount() must return an account here, or the uid lookup
				// fails.
				if (weibo.mToUid.equals(Session.getCurrentAccount().uid)) {
					// 给我送的
					holder.mWeiboContent.setText("回复我: " + weibo.real_content);
				} else {
					holder.mWeiboContent.setText("回复" + weibo.toNickName + ": " + weibo.real_content);
				}
			}
		}

		// 处理发布或回复作品
		if (weibo.root_topic != null) {
			holder.mSongName.setText("评论给《" + weibo.root_topic.song_name + "》");
		} else {
			if (!isReplyReply) {
				if (weibo.mToUid.equals(Session.getCurrentAccount().uid)) {
					// 给我送的
					holder.mWeiboContent.setText("回复我: " + weibo.real_content);
				} else {
					holder.mWeiboContent.setText("回复" + weibo.toNickName + ": " + weibo.real_content);
				}
			}
			// One fixed roottid gets its own label, and any other missing root shows the
			// deleted-song string.
			if ("19960561".equals(weibo.roottid)) { // 意见反馈
				holder.mSongName.setText("来自于意见反馈");
			} else {
				holder.mSongName.setText(R.string.song_have_delete);
			}
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表头部占位偏移
		if (!(position - getOffset() > -1 && position - getOffset() < mList.size())) {
			return;
		}
		WeiBo weibo = mList.get(position - getOffset());
		PlayerFragmentActivity.launch(mContext, weibo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_user_head:
			// Only a non-empty String tag opens a profile, and any other tag is ignored.
			if (!(v.getTag() instanceof String)) {
				return;
			} else {
				if (TextUtils.isEmpty((String) v.getTag())) {
					return;
				}
			}
			Account account = new Account();
			account.uid = (String) v.getTag();
			// The soft keyboard is hidden before the profile screen starts.
			KShareUtil.hideSoftInputFromActivity(mContext);

			ZoneActivity.launch(mContext, account);
			break;
		case R.id.weibo_had_reply:
			if (mOnWeiBoHuiFuListener != null) {
				mOnWeiBoHuiFuListener.onHuiFu((WeiBo) v.getTag());
			}
			break;

		default:
			break;
		}
	}

	private String getCommentContent(String type, String real_content) {
		StringBuilder sb = new StringBuilder();
		// A null or unknown type returns the content unchanged, the same as "first". For example,
		// type "reply" with "hi" gives "我: hi".
		if ("first".equals(type)) {
			// 内容不变
			return real_content;
		} else if ("reply".equals(type)) {
			sb.append("我: ").append(real_content).append("");
			return sb.toString();
		} else if ("forward".equals(type)) {
			sb.append("转发我的歌曲: ").append(real_content).append("");
			return sb.toString();
		} else if ("both".equals(type)) {
			sb.append("回复并转发我的歌曲: ").append(real_content).append("");
			return sb.toString();
		}

		return real_content;
	}

	private void showUserIcon(ImageView gender, ImageView grade, ImageView auth,WeiBo	weibo) {

		// Gender 1 shows the boy image, and any other value shows the girl image.
		if (weibo.gender == 1) {
			gender.setImageResource(R.drawable.zone_image_boy);
		} else {
			gender.setImageResource(R.drawable.zone_image_girl);
		}
		
		loader.displayImage(Level.getLevelStaticImage(Level.ImageSize.SIM, Integer.valueOf(weibo.level)), grade, levelOptions);

		// The auth badge shows only when auth_info is non-empty, and the authIcon is drawn as the
		// view's background.
		if (!TextUtils.isEmpty(weibo.auth_info)) {
			ImageLoaderUtil.displayImageBg(auth, weibo.authIcon, levelOptions);
			auth.setVisibility(View.VISIBLE);
		} else {
			auth.setVisibility(View.GONE);
		}

	}

	private void setForTime(TextView textview, String time) {

		// Any parse failure, including a null time, leaves date at 0, which is still passed to
		// converTime. For example, "abc" becomes 0.
		long date = 0;
		try {
			date = Long.parseLong(time);
		} catch (Exception e) {

		}

		textview.setText(DateUtil.converTime(date));
	}

	/**
	 * Caches the row's child views so a recycled row skips findViewById on each bind.
	 */
	private class ViewHolderV3 {
		ImageView mWeiboUserImage;
		ImageView mWeiboUserGender;
		ImageView mWeiboUserGrade;
		ImageView mWeiboUserAuth;
		TextView mWeiboUserName;
		TextView mWeiboAddTime;
		TextView mForwardedWeiboContent;
		TextView mWeiboContent;
		TextView mHadReply;
		TextView mSongName;
	}

	@SuppressLint("InflateParams")
	private ViewHolderV3 createHolderV3(View convertView) {
		ViewHolderV3 holder = new ViewHolderV3();
		holder.mWeiboUserImage = (ImageView) convertView.findViewById(R.id.weibo_user_head);
		holder.mWeiboUserName = (TextView) convertView.findViewById(R.id.weibo_user_name);
		holder.mWeiboUserGender = (ImageView) convertView.findViewById(R.id.weibo_img_gender);
		holder.mWeiboUserGrade = (ImageView) convertView.findViewById(R.id.weibo_img_grade);
		holder.mWeiboUserAuth = (ImageView) convertView.findViewById(R.id.weibo_img_auth);
		holder.mWeiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
		holder.mWeiboAddTime = (TextView) convertView.findViewById(R.id.weibo_add_time);
		holder.mHadReply = (TextView) convertView.findViewById(R.id.weibo_had_reply);
		holder.mForwardedWeiboContent = (TextView) convertView.findViewById(R.id.forwarded_weibo_content);
		holder.mSongName = (TextView) convertView.findViewById(R.id.forwarded_weibo_song_name);
		return holder;
	}

	/**
	 * With no listener set, or with null, taps on the reply view do nothing.
	 */
	public void setOnWeiBoHuiFuListener(OnWeiBoHuiFuListener l) {
		mOnWeiBoHuiFuListener = l;
	}

	public interface OnWeiBoHuiFuListener {
		public void onHuiFu(WeiBo weibo);
	}
}
