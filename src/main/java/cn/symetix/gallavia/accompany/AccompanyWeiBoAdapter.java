/*
 * Turns WeiBo posts into list rows built from my_circle_item_v3 and caches each row's views in a
 * ViewHolderV3 stored as the row's tag. getView reuses or creates that holder and calls
 * showFirstView, which clears forward styling and picks one of four renderers by getFanChangType.
 * showForwardView fills the outer post's text, time and author, then picks the same renderers with
 * isForward true. Each renderer sets the avatar layout through initFirstUserInfo and fills song
 * data from a nested post, falling back to showDeleteFirst when that post is null or deleted. Row
 * clicks open PlayerActivity; clicks on views tagged with a uid String open ZoneActivity.
 */
package cn.symetix.gallavia.accompany;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;

public class AccompanyWeiBoAdapter extends ArrayListAdapter<WeiBo> implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	final String TAG = "WeiBoAdapter";
	/**
	 * Oval options are used for user avatars, default options for song posters.
	 */
	private DisplayImageOptions ovalOptions = ImageUtil
			.getOvalDefaultOption();
	private DisplayImageOptions defaultOptions = ImageUtil
			.getDefaultOption();

	private Fragment fragment;
	private ImageLoader loader;

	/**
	 * fragment.getActivity() supplies the context, so the fragment must already be attached; the
	 * fragment is kept so onClick can start ZoneActivity from its activity.
	 */
	public AccompanyWeiBoAdapter(Fragment fragment,
			WeiBoList.WeiBoListType type) {
		super(fragment.getActivity());
		this.fragment = fragment;
		loader = ImageLoader.getInstance();
	}

	int i,inflateCount;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderV3 holder = null;

		WeiBo weibo = (WeiBo) getItem(position);
		// A recycled row is reused only if it carries a holder tag; otherwise a new row is
		// inflated, and its holder is created and stored as the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolderV3) convertView.getTag();
		} else {

			convertView = mInflater.inflate(R.layout.my_circle_item_v3, null);
			holder = createHolderV3(convertView);
			convertView.setTag(holder);
			
		}

		// Every row, new or recycled, goes through showFirstView, which resets the forward-only
		// styling left from earlier use.
		showFirstView(weibo, holder);
		
		if (weibo.tid.equalsIgnoreCase("6726822")) {
			ULog.d(TAG, weibo.tid);
		}
		
		return convertView;
	}

	private void showErrorView(WeiBo weibo, ViewHolderV3 holder) {

	}

	/**
	 * A null or non-numeric time makes parseLong throw; the exception is swallowed and 0 is passed
	 * on, so "abc" displays DateUtil.converTime(0).
	 */
	private void setForTime(TextView textview, String time) {

		long date = 0;
		try {
			date = Long.parseLong(time);
		} catch (Exception e) {
		}

		String info = DateUtil.converTime(date);
		textview.setText(info);
	}

	/**
	 * The outer post's message, time, name and avatar are set here. The normal, chorus and invite
	 * renderers, called with isForward true, leave time and message alone and put the nested
	 * post's author into the reply area instead.
	 */
	private void showForwardView(WeiBo weibo, ViewHolderV3 holder) {

		if (weibo != null) {
			holder.mWeiBoMusicLayout
					.setBackgroundResource(R.drawable.new_weibo_first_forward);

			holder.mWeiBoReplyCombinedLayout.setVisibility(View.VISIBLE);

			holder.mWeiBoMessage.setText(weibo.real_content);
			setForTime(holder.mWeiBoAddTime, weibo.addtime);

			holder.mWeiBoUserName.setText(weibo.getFullName());
			loader.displayImage(weibo.face, holder.mWeiBoUserImage,
					ovalOptions);

			switch (weibo.getFanChangType()) {
			case NORMARE:
				showNorMalFirst(weibo, holder, true);
				break;
			case HECHANG:
				showHeChangFirst(weibo, holder, true);
				break;
			case INVITE:
				showInviteFirst(weibo, holder, true);
				break;
			case NONE:
				showNoneFirst(weibo, holder, true);

				break;
			default:
				break;
			}
		}

	}

	private void showFirstView(WeiBo weibo, ViewHolderV3 holder) {

		// Rows are recycled, so the background and reply area that showForwardView may have set
		// are cleared before filling.
		holder.mWeiBoMusicLayout.setBackgroundDrawable(null);

		holder.mWeiBoReplyCombinedLayout.setVisibility(View.GONE);

		switch (weibo.getFanChangType()) {
		case NORMARE:
			showNorMalFirst(weibo, holder, false);
			break;
		case HECHANG:
			showHeChangFirst(weibo, holder, false);
			break;
		case INVITE:
			showInviteFirst(weibo, holder, false);
			break;
		case NONE:
			showNoneFirst(weibo, holder, false);
			break;
		default:
			break;
		}
	}

	private void showDeleteFirst(ViewHolderV3 holder) {
	}

	private void showContentFirst(ViewHolderV3 holder) {

	}

	private void showCommentFirst(ViewHolderV3 holder) {

	}

	private void showNoneFirst(WeiBo weibo, ViewHolderV3 holder,
			boolean isForward) {

		// Uses the post this one replies to; its text is shown with a prefix chosen by the outer
		// post's type through getCommentContent.
		WeiBo reply = weibo.replyTo;

		if (reply != null && !reply.isDeleted()) {
			showCommentFirst(holder);
			holder.mWeiBoMessage.setText(getCommentContent(weibo.type,
					reply.real_content));

		} else {
			showDeleteFirst(holder);
		}

	}

	private void showInviteFirst(WeiBo weibo, ViewHolderV3 holder,
			boolean isForward) {
		// One avatar slot is used. Like and listen counts come from the outer post; forward,
		// comment and chorus counts come from the invite post.
		WeiBo invite = weibo.getInviteWeibo();
		initFirstUserInfo(1, holder);

		if (invite != null && !invite.isDeleted()) {
			// Only when not forwarded does the invite post also supply the time and message.
			if (!isForward) {

				setForTime(holder.mWeiBoAddTime, invite.addtime);
				holder.mWeiBoMessage.setText(invite.real_content);

			}
			loader.displayImage(invite.face, holder.mWeiBoMusicPoster,
					defaultOptions);
			holder.mWeiBoMusicName.setText(invite.song_name);
			holder.mWeiBoMusicLike.setText(weibo.liked_count);
			holder.mWeiBoMusicListen.setText(weibo.listend_count);

			holder.mWeiBoMusicForward.setText(invite.forwards);
			holder.mWeiBoMusicComment.setText(invite.replys);

			holder.mWeiBoMusicHe.setVisibility(View.VISIBLE);
			holder.mWeiBoMusicHe.setText(invite.hc_count);

			if (isForward) {

				loader.displayImage(invite.face,
						holder.mWeiBoReplyUserImage, ovalOptions);
				holder.mWeiBoReplyCombinedUsersText.setText(invite
						.getFullName());

			} else {

				loader.displayImage(invite.face, holder.mWeiBoUserImage,
						ovalOptions);
				holder.mWeiBoUserName.setText(invite.getFullName());

				holder.mWeiBoInviteUserImage.setVisibility(View.GONE);

			}

		} else {
			showDeleteFirst(holder);
		}
		return;

	}

	private void showHeChangFirst(WeiBo weibo, ViewHolderV3 holder,
			boolean isForward) {

		WeiBo hechang = weibo.getFanchangWeibo();
		WeiBo invite = weibo.getInviteWeibo();
		// Two avatar slots are shown, one for the chorus post's author and one for the invite
		// post's author.
		initFirstUserInfo(2, holder);

		if (isForward) {
			// In the forward layout the second avatar goes into mWeiBoCombinedUserImage, so the
			// invite slot is hidden.
			holder.mWeiBoInviteUserImage.setVisibility(View.GONE);
		}

		if (hechang != null && !hechang.isDeleted()) {
			boolean isBianSong = false;

			// Fields are filled only when the invite post is also present and not deleted; if it
			// is null or deleted, this branch writes no row field.
			if (invite != null && !invite.isDeleted()) {
				if (!isForward) {
					setForTime(holder.mWeiBoAddTime, hechang.addtime);
					holder.mWeiBoMessage.setText(hechang.real_content);
				}

				loader.displayImage(hechang.face, holder.mWeiBoMusicPoster,
						defaultOptions);
				holder.mWeiBoMusicName.setText(hechang.song_name);
				holder.mWeiBoMusicLike.setText(weibo.liked_count);
				holder.mWeiBoMusicListen.setText(weibo.listend_count);

				holder.mWeiBoMusicForward.setText(hechang.forwards);
				holder.mWeiBoMusicComment.setText(hechang.replys);

				holder.mWeiBoMusicHe.setVisibility(View.VISIBLE);
				if (isBianSong) {

					holder.mWeiBoMusicHe.setText(invite.hc_count);

				}

				// With isBianSong false, name joins both authors, so authors "X" and "Y" give "X &
				// Y", and the invite author's avatar goes into the second slot.
				String name = "";
				if (isBianSong) {
					name = hechang.getFullName() + " & ";
				} else {
					name = hechang.getFullName() + " & " + invite.getFullName();
				}
				
				
				if (isForward) {
					loader.displayImage(hechang.face,
							holder.mWeiBoReplyUserImage, ovalOptions);
					holder.mWeiBoReplyCombinedUsersText.setText(name);
					
					if (isBianSong) {
						loader.displayImage("",
								holder.mWeiBoCombinedUserImage, ovalOptions);
					} else {
						loader.displayImage(invite.face,
								holder.mWeiBoCombinedUserImage, ovalOptions);
					}

				} else {
					loader.displayImage(hechang.face,
							holder.mWeiBoUserImage, ovalOptions);
					holder.mWeiBoUserName.setText(name);
					if (isBianSong) {

						loader.displayImage("",
								holder.mWeiBoInviteUserImage, ovalOptions);

					} else {
						loader.displayImage(invite.face,
								holder.mWeiBoInviteUserImage, ovalOptions);
					}

				}
			}

		} else {
			showDeleteFirst(holder);
		}
	}

	private void showNorMalFirst(WeiBo weibo, ViewHolderV3 holder,
			boolean isForward) {

		// The normal case shows one author, and the chorus count view is hidden.
		WeiBo song = weibo.getFanchangWeibo();
		initFirstUserInfo(1, holder);

		if (song != null && !song.isDeleted()) {
			if (!isForward) {
				setForTime(holder.mWeiBoAddTime, song.addtime);
				holder.mWeiBoMessage.setText(song.real_content);
			}

			loader.displayImage(song.face, holder.mWeiBoMusicPoster,
					defaultOptions);
			holder.mWeiBoMusicName.setText(song.song_name);
			holder.mWeiBoMusicLike.setText(weibo.liked_count);
			holder.mWeiBoMusicListen.setText(weibo.listend_count);

			holder.mWeiBoMusicForward.setText(song.forwards);
			holder.mWeiBoMusicComment.setText(song.replys);
			holder.mWeiBoMusicHe.setVisibility(View.GONE);

			if (isForward) {
				loader.displayImage(song.face,
						holder.mWeiBoReplyUserImage, ovalOptions);
				holder.mWeiBoReplyCombinedUsersText.setText(song.getFullName());

			} else {
				loader.displayImage(song.face, holder.mWeiBoUserImage,
						ovalOptions);
				holder.mWeiBoUserName.setText(song.getFullName());

			}

		} else {
			showDeleteFirst(holder);
		}

	}

	/**
	 * A type of "first", null or any unknown value returns the content unchanged. "reply",
	 * "forward" and "both" each add their own fixed prefix and wrap the content in quotes with an
	 * ellipsis, so hi becomes the prefix followed by " hi..." plus a trailing space.
	 */
	private String getCommentContent(String type, String real_content) {
		StringBuilder sb = new StringBuilder();

		if (!"first".equals(type)) {
			if ("reply".equals(type)) {
				sb.append("回复我的微博:\" ").append(real_content).append("...\" ");
				real_content = sb.toString();
			} else if ("forward".equals(type)) {
				sb.append("转发我的微博:\" ").append(real_content).append("...\" ");
				real_content = sb.toString();
			} else if ("both".equals(type)) {
				sb.append("回复并转发我的微博:\" ").append(real_content).append("...\" ");
				real_content = sb.toString();
			}
		}
		return real_content;
	}

	/**
	 * The uid is stored as the view's tag. onClick acts only on String tags, which keeps these
	 * views apart from the message layout, whose tag is a holder.
	 */
	private void setOnClickListener(View view, String uid) {
		view.setClickable(true);
		view.setOnClickListener(this);
		view.setTag(uid);
	}

	private void initHanlder(ViewHolderV3 holder) {
		holder.mWeiBoMusicLayout.setBackgroundDrawable(null);
		holder.mWeiBoReplyCombinedLayout.setVisibility(View.GONE);
	}

	/**
	 * The Boolean tag records the current single-line state and must be set before the first
	 * click, because the toggle listener casts it.
	 */
	private void initMessage(ViewHolderV3 holder) {

		holder.mWeiBoMessage.setSingleLine(true);
		holder.mWeiBoMessage.setTag(new Boolean(true));
	}

	private void createFirstUserInfo(View convertView) {

	}

	// num 显示用户图像个数
	private void initFirstUserInfo(int num, ViewHolderV3 holder) {

		// A null holder is ignored.
		if (null == holder) {
			return;
		}

		// 1 shows the main and reply avatars and hides the invite and combined ones; 2 shows all
		// five views; 0 or any other value leaves visibility as it was.
		switch (num) {
		case 1:
			holder.mWeiBoUserImage.setVisibility(View.VISIBLE);
			holder.mWeiBoUserName.setVisibility(View.VISIBLE);
			holder.mWeiBoInviteUserImage.setVisibility(View.GONE);

			holder.mWeiBoReplyUserImage.setVisibility(View.VISIBLE);

			holder.mWeiBoCombinedUserImage.setVisibility(View.GONE);
			break;
		case 2:
			holder.mWeiBoUserImage.setVisibility(View.VISIBLE);
			holder.mWeiBoUserName.setVisibility(View.VISIBLE);
			holder.mWeiBoInviteUserImage.setVisibility(View.VISIBLE);

			holder.mWeiBoReplyUserImage.setVisibility(View.VISIBLE);

			holder.mWeiBoCombinedUserImage.setVisibility(View.VISIBLE);

			break;
		case 0:
		default:
			break;
		}

	}


	private ViewHolderV3 createHolderV3(View convertView) {

		ViewHolderV3 holder = new ViewHolderV3();

		holder.mWeiBoUserImage = (ImageView) convertView
				.findViewById(R.id.weibo_user_head_first);

		holder.mWeiBoInviteUserImage = (ImageView) convertView
				.findViewById(R.id.weibo_user_head_invite);

		holder.mWeiBoUserName = (TextView) convertView
				.findViewById(R.id.weibo_user_name);

		holder.mWeiBoAddTime = (TextView) convertView
				.findViewById(R.id.weibo_add_time);

		holder.mWeiBoMessage = (TextView) convertView
				.findViewById(R.id.weibo_content_text);

		holder.mWeiBoMessageLayout = convertView
				.findViewById(R.id.weibo_content_message_layout);

		holder.mWeiBoMusicLayout = convertView
				.findViewById(R.id.weibo_song_layout);

		holder.mWeiBoReplyCombinedLayout = convertView
				.findViewById(R.id.weibo_replyto_combined_layout);

		holder.mWeiBoReplyUserImage = (ImageView) convertView
				.findViewById(R.id.weibo_replyto_user_head);

		holder.mWeiBoCombinedUserImage = (ImageView) convertView
				.findViewById(R.id.weibo_combined_user_head);

		holder.mWeiBoReplyCombinedUsersText = (TextView) convertView
				.findViewById(R.id.weibo_replyto_combined_users_text);

		holder.mWeiBoMusicPoster = (ImageView) convertView
				.findViewById(R.id.weibo_song_poster_image);

		holder.mWeiBoMusicName = (TextView) convertView
				.findViewById(R.id.weibo_song_name);

		holder.mWeiBoMusicLike = (TextView) convertView
				.findViewById(R.id.weibo_song_like_num);

		holder.mWeiBoMusicListen = (TextView) convertView
				.findViewById(R.id.weibo_song_listen_num);

		holder.mWeiBoMusicForward = (TextView) convertView
				.findViewById(R.id.weibo_song_forward_num);

		holder.mWeiBoMusicComment = (TextView) convertView
				.findViewById(R.id.weibo_song_comment_num);

		holder.mWeiBoMusicHe = (TextView) convertView
				.findViewById(R.id.weibo_song_hechang_num);

		// The holder is stored as the layout's tag so the click listener finds the message view of
		// its own row, even after recycling.
		holder.mWeiBoMessageLayout.setTag(holder);

		// 点击留言在单行与多行显示之间切换
		holder.mWeiBoMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (v.getTag() != null) {
					ViewHolderV3 holder = (ViewHolderV3) v.getTag();
					TextView message = holder.mWeiBoMessage;
					// Flips the stored state: a tag of true (single line) becomes false, which
					// shows all lines, and the next click switches back.
					Boolean single = !((Boolean) message.getTag());
					message.setSingleLine(single);
					message.setTag(single);
				}
			}
		});

		// Sets the initial single-line Boolean tag that the listener above depends on.
		initMessage(holder);

		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted down by one, so clicked position 1 reads mList index 0.
		WeiBo weibo = (WeiBo) mList.get(position - 1);
		PlayerActivity.launch(mContext, weibo);
	}

	@Override
	public void onClick(View v) {
		// Only views tagged through setOnClickListener carry a String; the new Account holds just
		// the uid when ZoneActivity opens.
		if (v.getTag() instanceof String) {

			String uid = (String) v.getTag();
			Account account = new Account();
			account.uid = uid;
			ZoneActivity.launch(fragment.getActivity(), account);
		}
	}

	/**
	 * Holds a row's views so getView avoids repeated findViewById calls; there is one instance per
	 * inflated row, kept as that row's tag.
	 */
	private class ViewHolderV3 {

		ImageView mWeiBoUserImage, // 微博用户头像
				mWeiBoInviteUserImage, // 微博邀约用户头像
				mWeiBoReplyUserImage, // 回复的用户头像
				mWeiBoCombinedUserImage; // other 用户头像
		TextView mWeiBoUserName, // 微博用户昵称
				mWeiBoAddTime, // 微博发表时间
				mWeiBoMessage, // 微博留言

				mWeiBoMusicName, // 歌曲名字

				mWeiBoMusicHe, // 合唱按钮

				mWeiBoMusicLike, // 歌曲赞
				mWeiBoMusicListen, // 歌曲听
				mWeiBoMusicForward, // 歌曲转
				mWeiBoMusicComment,

				mWeiBoReplyCombinedUsersText;
		View mWeiBoMessageLayout, // 微博的留言部分
				mWeiBoMusicLayout, mWeiBoReplyCombinedLayout, // 回复人、合唱人
				mWeiBoDelete;
		ImageView mWeiBoMusicPoster;
		

		
	}
}
