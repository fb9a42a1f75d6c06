/*
 * Shows one privacy setting of the current account as a choice of two or three options, marks the
 * stored option with a checkmark, and sends a change when the user picks another one. The setting
 * is fixed once in onCreate from the integer argument "title", which must be one of nine item ids.
 * initView then labels the screen and routes all clicks to onClick. onClick registers req_listener
 * on the current account before each request, and a finished request without an error object calls
 * update, which re-reads the account's Extension to move the checkmark. onDestroy clears that
 * listener again.
 */
package com.garretra.kshare.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.ErrorMsg;
import com.garretra.kshare.requestobjs.Extension;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtil;

public class PrivateSelectFragment extends DefaultBaseFragment implements View.OnClickListener{

    /**
     * Checkmark for the first option; update gives it R.drawable.ic_checked when the stored value
     * is 0 and clears it otherwise.
     */
    public ImageView iv_all;
    /**
     * Checkmark for the second option, set for any nonzero value on two-choice settings but only
     * for 1 on the three-choice ones.
     */
    public ImageView iv_self;
    public TextView head_title;
    /**
     * Labels of the first two options; initView overwrites them only for the message, daily share,
     * at-me and comment settings, and the others keep the layout's text.
     */
    public TextView tv_all;
    public TextView tv_self;

    /**
     * Row of the third option, used only by the at_me_rl and comment_zuopin_rl settings; initView
     * makes it visible just for those two, and onClick ignores clicks on it for the rest.
     */
    public RelativeLayout item_three_rl;
    public TextView item_three_title_tv;
    public ImageView item_three_select_iv;

	// id of the setting item that opened this screen
	int type_id;
	/**
	 * Extension read once in onCreate; onClick tests its fields to decide whether a two-choice
	 * request is needed, while update asks the session for the Extension on each call. It stays
	 * null when type_id is not recognised.
	 */
	Extension acc_ext;
	ProgressLoadingDialog progress_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default -1 applies when the argument is absent; it matches no case below, so it ends
		// in the default branch like any other unknown id.
		type_id = getArguments().getInt("title", -1);
		switch (type_id) {
		case R.id.btn_msg:
		case R.id.btn_gift_recent:
		case R.id.btn_gift_contribute:
		case R.id.btn_gift:
        case R.id.btn_follow:
        case R.id.btn_fans:
        case R.id.daily_share_setting_rl:
        case R.id.at_me_rl:
        case R.id.comment_zuopin_rl:
			acc_ext = Session.getCurrentAccount().getExtension();
			break;
		default:
			// Any unlisted id closes the host activity, and acc_ext is never set.
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		showLoading(false);
		// Replaces the account's listener with null, so later responses are no longer delivered to
		// this fragment's req_listener.
		Session.getCurrentAccount().setListener(null);
	}

	@Override
	protected int preContentView() {
		return R.layout.frag_private_select;
	}

	@Override
	protected void initView(View root) {
        // Binding fills the public view fields through PrivateSelectFragment_ViewBinding; it has
        // to run before any of them is used below, because they are null until then.
        ButterKnife.bind(this, root);
		// Chooses the header text from type_id; the last four settings also relabel the options,
		// and the at-me and comment settings share the same three labels.
		if (R.id.btn_fans == type_id) {
            head_title.setText(R.string.zone_fans);
		}else if (R.id.btn_follow == type_id) {
            head_title.setText(R.string.zone_follows);
		}else if (R.id.btn_gift == type_id) {
            head_title.setText(R.string.room_gift_list);
		}else if (R.id.btn_gift_contribute == type_id) {
            head_title.setText(R.string.txt_contribute);
		}else if (R.id.btn_gift_recent == type_id) {
            head_title.setText(R.string.txt_recent);
		} else if (R.id.btn_msg == type_id) {
            head_title.setText(R.string.txt_msg_setting);
            tv_all.setText(R.string.privacy_all_people2);
            tv_self.setText(R.string.privacy_only_follower);
		} else if (R.id.daily_share_setting_rl == type_id) {
            head_title.setText(R.string.daily_share_setting);
            tv_all.setText(R.string.privacy_share_all_people);
            tv_self.setText(R.string.privacy_share_forbid);
		} else if (R.id.at_me_rl == type_id) {
            head_title.setText(R.string.at_me_setting);
            tv_all.setText(R.string.all_people);
            tv_self.setText(R.string.at_me_only_my_follow);
            item_three_title_tv.setText(R.string.at_me_mutual_follow);
        } else if (R.id.comment_zuopin_rl == type_id) {
            head_title.setText(R.string.comment_zuopin_setting);
            tv_all.setText(R.string.all_people);
            tv_self.setText(R.string.at_me_only_my_follow);
            item_three_title_tv.setText(R.string.at_me_mutual_follow);
        }

		// All four clickable views send their clicks to onClick, which tells them apart by view
		// id; item_three_rl gets a listener even when it is not made visible.
		root.findViewById(R.id.btn_back).setOnClickListener(this);
		root.findViewById(R.id.btn_all).setOnClickListener(this);
		root.findViewById(R.id.btn_self).setOnClickListener(this);
		root.findViewById(R.id.item_three_rl).setOnClickListener(this);
		if(type_id == R.id.at_me_rl || type_id == R.id.comment_zuopin_rl){
            item_three_rl.setVisibility(View.VISIBLE);
        }
		// Sets the initial checkmarks from the current account's Extension.
		update();
	}

	@Override
	protected void initData() {
	}

	/**
	 * Maps the stored value of the selected setting to exactly one checkmark: each branch sets one
	 * icon and clears the others. Two-choice settings treat 0 as the first option and any other
	 * value as the second, so fans_lowkey 3 checks iv_self. Three-choice settings check the third
	 * row for any value other than 0 or 1, for example at_option 2.
	 */
	void update() {
		Extension ext = Session.getCurrentAccount().getExtension();
		if (R.id.btn_fans == type_id) {
			if (ext.fans_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.btn_follow == type_id) {
			if (ext.follow_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.btn_gift == type_id) {
			if (ext.gift_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.btn_gift_recent == type_id) {
			if (ext.gift_recent_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.btn_gift_contribute == type_id) {
			if (ext.gift_contrib_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.btn_msg == type_id) {
			if (ext.msg_lowkey == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.daily_share_setting_rl == type_id) {
			// Here the first option matches disable_news_forward 0, so a set flag checks the
			// second option.
			if (ext.disable_news_forward == 0) {
				iv_all.setImageResource(R.drawable.ic_checked);
				iv_self.setImageDrawable(null);
			} else {
				iv_self.setImageResource(R.drawable.ic_checked);
				iv_all.setImageDrawable(null);
			}
		} else if (R.id.at_me_rl == type_id) {
			// at_option and reply_option are read as 0, 1 or anything else, which matches the 0, 1
			// and 2 that onClick sends.
			if (ext.at_option == 0) {
                iv_all.setImageResource(R.drawable.ic_checked);
                iv_self.setImageDrawable(null);
                item_three_select_iv.setImageDrawable(null);
			} else if (ext.at_option == 1) {
                iv_self.setImageResource(R.drawable.ic_checked);
                iv_all.setImageDrawable(null);
                item_three_select_iv.setImageDrawable(null);
			}else{
                iv_self.setImageDrawable(null);
                iv_all.setImageDrawable(null);
                item_three_select_iv.setImageResource(R.drawable.ic_checked);
            }
		}else if (R.id.comment_zuopin_rl == type_id) {
            if (ext.reply_option == 0) {
                iv_all.setImageResource(R.drawable.ic_checked);
                iv_self.setImageDrawable(null);
                item_three_select_iv.setImageDrawable(null);
            } else if (ext.reply_option == 1) {
                iv_self.setImageResource(R.drawable.ic_checked);
                iv_all.setImageDrawable(null);
                item_three_select_iv.setImageDrawable(null);
            }else{
                iv_self.setImageDrawable(null);
                iv_all.setImageDrawable(null);
                item_three_select_iv.setImageResource(R.drawable.ic_checked);
            }
        }
	}

	@Override
	public void onClick(View v) {
		// btn_back finishes the activity before any account call is made; every other id sends at
		// most one request per click.
		int id = v.getId();
		if (id == R.id.btn_back) {
			getActivity().finish();
			return;
		}
		Session.getCurrentAccount();
		// First option: a two-choice request is sent only when acc_ext shows the second option.
		// For example, fans_lowkey 1 sends the disable call, while fans_lowkey 0 sends nothing and
		// shows no loading.
		if (id == R.id.btn_all) {
                if (R.id.btn_fans == type_id && acc_ext.fans_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_FANS_LOWKEY);
                } else if (R.id.btn_follow == type_id && acc_ext.follow_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_FOLLOW_LOWKEY);
                } else if (R.id.btn_gift == type_id && acc_ext.gift_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_GIFT_LOWKEY);
                } else if (R.id.btn_gift_contribute == type_id && acc_ext.gift_contrib_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_GIFT_CONTRIB_LOWKEY);
                } else if (R.id.btn_gift_recent == type_id && acc_ext.gift_recent_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_GIFT_RECENT_LOWKEY);
                } else if (R.id.btn_msg == type_id && acc_ext.msg_lowkey != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_DISABLE_MSG_LOWKEY);
                } else if (R.id.daily_share_setting_rl == type_id && acc_ext.disable_news_forward != 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKEY_ENABLE_NEWS_FORWARD);
                }else if (R.id.at_me_rl == type_id) {
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().modifyAtOption(0);
                }else if (R.id.comment_zuopin_rl == type_id) {
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().modifyReplyOption(0);
                }
		} else if (R.id.btn_self == id) {
                // The second option mirrors the branch above: a request goes out only when the
                // stored value is 0, that is, when the first option is shown.
                if (R.id.btn_fans == type_id && acc_ext.fans_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_FANS_LOWKEY);
                } else if (R.id.btn_follow == type_id && acc_ext.follow_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_FOLLOW_LOWKEY);
                } else if (R.id.btn_gift == type_id && acc_ext.gift_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_GIFT_LOWKEY);
                } else if (R.id.btn_gift_contribute == type_id && acc_ext.gift_contrib_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_GIFT_CONTRIB_LOWKEY);
                } else if (R.id.btn_gift_recent == type_id && acc_ext.gift_recent_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_GIFT_RECENT_LOWKEY);
                } else if (R.id.btn_msg == type_id && acc_ext.msg_lowkey == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKey_USER_ENABLE_MSG_LOWKEY);
                } else if (R.id.daily_share_setting_rl == type_id && acc_ext.disable_news_forward == 0) {
                    showLoading(true);
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().doAPI(APIKey.APIKEY_DISABLE_NEWS_FORWARD);
                }else if (R.id.at_me_rl == type_id) {
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().modifyAtOption(1);
                }else if (R.id.comment_zuopin_rl == type_id) {
                    Session.getCurrentAccount().setListener(req_listener);
                    Session.getCurrentAccount().modifyReplyOption(1);
                }
		}else if (R.id.item_three_rl == id){
		    if(R.id.at_me_rl == type_id){
                Session.getCurrentAccount().setListener(req_listener);
                Session.getCurrentAccount().modifyAtOption(2);
            }else if(R.id.comment_zuopin_rl == type_id){
                Session.getCurrentAccount().setListener(req_listener);
                Session.getCurrentAccount().modifyReplyOption(2);
            }
        }
	}

    /**
     * Shared by every request this screen starts; it is set as the account's listener just before
     * each call and removed in onDestroy.
     */
    SimpleRequestListener req_listener = new SimpleRequestListener() {
		@Override
		public void onRequestFinished(RequestObj req) {
			super.onRequestFinished(req);
			showLoading(false);
			// A response that carries an error object leaves the checkmarks as they were and shows
			// its message as a toast, skipping an empty message.
			if (req.getErrObj() != null) {
				ErrorMsg err = req.getErrObj();
				if (!TextUtils.isEmpty(err.mErrorMsg)) {
					ToastUtil.showShort(err.mErrorMsg);
				}
			} else {
				// On success, update reads the session's Extension again, so the checkmark follows
				// whatever value the account now holds.
				update();
			}
		}

		@Override
		public void onRequestFailed(RequestObj req) {
			super.onRequestFailed(req);
			showLoading(false);
		}

		@Override
		public void onRequestCancel(RequestObj req) {
			super.onRequestCancel(req);
			showLoading(false);
		}
	};

	void showLoading(boolean show) {
	}
}
