package cn.symetix.gallavia.room.gift;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.logic.ActionLogic;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.event.RedBagDialogDismissEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftDialogTabLayout;
import cn.symetix.refactor.utils.LooperUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.UserLevel;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendGiftBottomDialog implements OnClickListener {
	private FragmentActivity mActivity;
	private Dialog acBottomDialog;
	private RelativeLayout mPage;
	private ProgressBar pb_experience;
	private TextView tv_experience;
	private TextView mGiftSendBtn;
	private TextView mAdTextView;
	private View ll_experience;
	public String giftIcon;
	public String actionGifticon;
	private boolean mUseCache;
    private Handler handler;
	private int mIntSendGiftCount;
	private ViewPager mViewPager;
	View gift_layout;
	View sel_user_container;
    TextView tv_send_name;
	private ImageView iv_ad;
    private ImageView iv_gift;

	private ActionLogic appActionLogic;
	private String initSendGiftId;
	private GuangChang.Item mAd;
	private Gift mADGift;

	public static enum FROM {
		ROOM, PLAYER, BOX_SETTING, WISH, NULL
	};

	public static enum TabType {
		NULL, Normal, Bag
	};

	private TabType currTabType;

	private FROM mFrom;

	/**
	 * true once the gift data request has been started
	 */
	private boolean hasReuqestData;

	private GiftDialogTabLayout flyco_tab_layout;
	private TabGiftListInfo activeTabInfo;

	private SendGiftTabAdapter mAdapter;
	private List<Gift> mGiftList;
	private List<Gift> mGiftBagList;

	class TabGiftListInfo {
		public TabGiftListInfo(int pos, String name) {
			this.pos = pos;
			this.label = name;
		}

		int pos;
		int innerPosi = 0;
		String label;
		List<Gift> gifts = new ArrayList<Gift>();
	}

	/**
	 * Returns the first selected gift in the list for the tab. It returns null for the NULL tab,
	 * for a null or empty list, or when nothing is selected.
	 */
	private Gift findSelectGift(TabType tabType) {
		if (tabType == null) {
			return null;
		}
		Gift temp = null;
		List<Gift> wankGiftList = null;
		switch (tabType) {
		case Normal:
			wankGiftList = mGiftList;
			break;
		case Bag:
			wankGiftList = mGiftBagList;
			break;
		case NULL:
			break;
		}
		if (wankGiftList == null || wankGiftList.size() == 0) {
			return null;
		}
		for (Gift gift : wankGiftList) {
			if (gift != null && gift.isSelect) {
				temp = gift;
				break;
			}
		}
		return temp;
	}

	/**
	 * Box setting and wish dialogs never show the experience panel. An empty bag tab hides it.
	 * With no selection it stays visible but without text.
	 */
	private void updataExperience(List<Gift> bagList, Gift selectGift) {
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			ll_experience.setVisibility(View.GONE);
			return;
		}
		if (currTabType == TabType.Bag) {
			if (bagList != null && bagList.size() != 0) {
				ll_experience.setVisibility(View.VISIBLE);
				tv_experience.setVisibility(View.INVISIBLE);
			} else {
				ll_experience.setVisibility(View.INVISIBLE);
				return;
			}
		}
		if (selectGift == null) {
			ll_experience.setVisibility(View.VISIBLE);
			tv_experience.setVisibility(View.INVISIBLE);
			return;
		}
		if (selectGift.isDisplayExpr()) {
			// The level data is read from the progress bar's tag. Without a UserLevel there,
			// nothing changes. The secondary progress previews the score after sending.
			if (pb_experience.getTag() != null && pb_experience.getTag() instanceof UserLevel) {
				ll_experience.setVisibility(View.VISIBLE);
				UserLevel userLevel = (UserLevel) pb_experience.getTag();
				pb_experience.setSecondaryProgress(convertProgress((long) userLevel.next_level_score,
						(long) userLevel.score + selectGift.send_score));
				tv_experience.setVisibility(View.VISIBLE);
				tv_experience.setText(String.format(mActivity.getString(R.string.gift_dialog_experience),
						selectGift.send_score));
			}
		} else {
			ll_experience.setVisibility(View.INVISIBLE);
			tv_experience.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The list banner is skipped while a gift's own banner is already showing.
	 */
	private void initAdBanner(GiftList giftList) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			return;
		}
		this.mAd = giftList.mAd;
		if (mAd == null) {
			return;
		}
		if (mADGift != null && iv_ad.getVisibility() == View.VISIBLE) {
			return;
		}
		GlideApp.with(getActivity())
				.load(mAd.image)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						// Images arrive asynchronously, so the activity may already be finishing
						// when this runs.
						if (getActivity() != null && !getActivity().isFinishing()) {
							iv_ad.setImageDrawable(resource);
							iv_ad.setVisibility(View.VISIBLE);
						}
					}
				});
		iv_ad.setOnClickListener(view -> {
            ChargeRecoder.from = ChargeRecoder.FROM.GIFT_DIALOG_BANNER;
            UIUtils.GuangChangItemEntry(getActivity(), mAd, true, false);
        });
	}

	/**
	 * A gift's own ad wins over the list ad. With neither one, the banner stays hidden. With no
	 * gift but a list ad, the banner is hidden and then loaded again.
	 */
	private void updateADBanner(Gift gift) {
		if(mFrom==FROM.BOX_SETTING||mFrom==FROM.WISH) {
			return;
		}
		if (gift == null || mAd == null) {
            iv_ad.setVisibility(View.GONE);
		}

		if (gift != null && gift.mAd != null) {
			this.mADGift = gift;

			GlideApp.with(getActivity())
					.load(mADGift.mAd.image)
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								iv_ad.setImageDrawable(resource);
								iv_ad.setVisibility(View.VISIBLE);
							}
						}
					});
			iv_ad.setOnClickListener(view -> {
                    if (mADGift != null) {
                        UIUtils.GuangChangItemEntryReal(getActivity(), mADGift.mAd, true, false);
                    }
            });
		} else if (mAd != null) {

			this.mADGift = null;

			GlideApp.with(getActivity())
					.load(mAd.image)
					.into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								iv_ad.setImageDrawable(resource);
								iv_ad.setVisibility(View.VISIBLE);
							}
						}
					});
			iv_ad.setOnClickListener(view -> {
                ChargeRecoder.from = ChargeRecoder.FROM.GIFT_DIALOG_BANNER;
                UIUtils.GuangChangItemEntry(getActivity(), mAd, true, false);
            });
		}

	}

	/**
	 * Null or empty lists are ignored. Before the adapter exists, only the most recent tab is kept
	 * in activeTabInfo. After that, the gifts are also appended to mGiftList and the tab is
	 * inserted first.
	 */
	public void addActiveTab(String name, List<Gift> gifts) {
		if (gifts == null || gifts.size() == 0) {
			return;
		}
		ULog.debugStack("SendGiftBottomDialog", "addActiveTab: " + name + " -> " + gifts.size());
		for (Gift gift : gifts) {
			// A pos of -1 marks gifts that belong to an active tab.
			gift.pos = -1;
		}
		if (mAdapter == null) {
			activeTabInfo = new TabGiftListInfo(-1, name);
			activeTabInfo.gifts = gifts;
			return;
		}
		mGiftList.addAll(gifts);
		List<TabGiftListInfo> tabGiftListInfos = mAdapter.getTabGiftListInfos();
		if (tabGiftListInfos == null) {
			tabGiftListInfos = new ArrayList<TabGiftListInfo>();
			mAdapter.setTabGiftListInfos(tabGiftListInfos);
		}
		TabGiftListInfo tabInfo = new TabGiftListInfo(-1, name);
		tabInfo.gifts = gifts;
		tabGiftListInfos.add(0, tabInfo);
		if (mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		// The tab width is recomputed from the new tab count.
		flyco_tab_layout.setTabWidth(tabGiftListInfos.size());
	}

	public FragmentActivity getActivity() {
		return mActivity;
	}

	public void show() {
		GiftSp giftSp = ISp.BaseSp.getSp(mActivity, GiftSp.class);
		// Clearing mADGift on the first show lets initAdBanner load the list banner again.
		// Otherwise it skips while a gift banner is visible.
		if (first)
		    mADGift=null;
		if (giftSp != null) {
			// An explicit initSendGiftId always forces a refresh. Without it, the last saved
			// selection is used.
			if (!TextUtils.isEmpty(initSendGiftId)) {
				show(initSendGiftId, true);
			} else {
				show(giftSp.getSelectGiftId(), first);
			}
		}
	}

	public void show(String selectGiftId) {
		show(selectGiftId, first);
	}

	private boolean first;

	public void show(String selectGiftId, boolean refresh) {
		ULog.debugStack("SendGiftBottomDialog");
		updateSenderContainer();
		sel_user_container.setVisibility(View.INVISIBLE);
		gift_layout.setVisibility(View.VISIBLE);
		if (acBottomDialog != null) {
			// The bag selection is cleared, including the saved bag id, on every show. The normal
			// selection is reset only when selectGiftId is non-empty.
			resetBagSelectGift();
			resetNomalSelectGift(selectGiftId);
            acBottomDialog.show();
			refreshNotify();
		    refreshPage();
			getAppActions();
			// A forced refresh, or running without the cache, reloads from the network. Otherwise
			// the cached lists are reused and only the bag, level and balance are refreshed before
			// the selection is located.
			if (refresh || !mUseCache) {
				switch (mFrom) {
				default:
					// Both the idle callback and the 500 ms fallback may fire. hasReuqestData lets
					// only the first of them call initData, and the other then does nothing.
					LooperUtils.delayRunWhenUiIdle(()->{
                            if (getActivity() != null && !getActivity().isFinishing() && !hasReuqestData) {
                                hasReuqestData = true;
                                initData(TabType.Normal, selectGiftId);
                                first = false;
                            }
                        });
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null && !getActivity().isFinishing() && !hasReuqestData) {
								hasReuqestData = true;
								initData(TabType.Normal, selectGiftId);
								first = false;
							}
						}
					}, 500);
					break;
				case ROOM:
				case WISH:
					// Unlike the default branch, this path does not check hasReuqestData, so every
					// refreshing show in ROOM or WISH reloads after 200 ms.
					handler.postDelayed(() -> {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            initData(TabType.Normal, selectGiftId);
                            first = false;
                        }
                    }, 200);
					break;
				}
			} else {
				initBagAndLevelAndBlance();
				locate(TabType.Normal, selectGiftId);
			}
		}
	}

	private void refreshPage() {
		try {
			if (mGiftSendBtn != null) {
				mGiftSendBtn.setEnabled(true);
				mGiftSendBtn.setSelected(true);
				Object tag = mGiftSendBtn.getTag();
				if (tag != null && tag instanceof Gift) {
					showGiftCountByState((Gift) tag);
				}
			}
			// This re-applies the Bag tab so the view matches currTabType after the dialog is
			// shown again.
			if (currTabType == TabType.Bag) {
				switchTab(currTabType);
			}
			if (!mUseCache) {
				// Without the cache, each show installs a new empty adapter, which drops the tabs
				// built earlier.
				mAdapter = new SendGiftTabAdapter(this, new ArrayList<TabGiftListInfo>(), TabType.Normal);
				mViewPager.setAdapter(mAdapter);
			}
		} catch (Exception e) {
		}
	}

	private void resetNomalSelectGift(final String selectGiftId) {
		if (TextUtils.isEmpty(selectGiftId)) {
			return;
		}

		if (this.mGiftList != null && this.mGiftList.size() > 0) {
			for (int i = 0; mGiftList != null && i < mGiftList.size(); i++) {
				Gift gift = mGiftList.get(i);
				// Every gift in mGiftList needs a non-null gid here. The experience panel is
				// updated only for the matching gift.
				if (gift.gid.equals(selectGiftId)) {
					gift.isSelect = true;
					updataExperience(mGiftBagList, gift);
				} else {
				    gift.isSelect = false;
				}
			}
		}
	}

	private void resetBagSelectGift() {
		ISp.BaseSp.getSp(mActivity, GiftSp.class).saveSelectBagGiftId("");
		if (this.mGiftBagList != null && this.mGiftBagList.size() > 0) {
			for (int i = 0; mGiftBagList != null && i < mGiftBagList.size(); i++) {
				Gift gift = mGiftBagList.get(i);
				gift.isSelect = false;
			}
		}
	}

	public Dialog getDialog() {
		return acBottomDialog;
	}

	public void dismiss() {
		if (acBottomDialog != null) {
			acBottomDialog.dismiss();
		}
		// The inner ad timer runs only while the dialog is open.
		if (appActionLogic != null) {
			appActionLogic.stopShowInnerADTimer();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnSendGiftDialogEvent(SendGiftDialogEvent event) {
		if (event == null) {
			return;
		}
		if (event.isDismiss()) {
			SendGiftBottomDialog.this.dismiss();
		} else if (event.isShow() && !this.isShowing()) {
			SendGiftBottomDialog.this.show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRedBagdiagDismiss(RedBagDialogDismissEvent event) {
		// Only the dialog whose hash code the red bag event carries shows itself again.
		if (event.getGiftDialogHashCode() != hashCode()) {
			return;
		}
		if (acBottomDialog != null) {
			acBottomDialog.show();
		}
	}

	public void setTv_send_name(TextView tv_send_name) {
		this.tv_send_name = tv_send_name;
	}

	public RelativeLayout getPage() {
		return mPage;
	}

    private void showAdNotice(GiftList giftList) {
        if (giftList == null) {
            return;
        }
        if (giftList.mGuangChang != null && giftList.mGuangChang.itemList.size() > 0) {
            mAdTextView.setVisibility(View.VISIBLE);
            // Only the first item's title is shown, underlined. The title is parsed as HTML, so
            // any markup in it takes effect.
            String title = "<u>" + giftList.mGuangChang.itemList.get(0).title + "</u>";
            // The two-argument fromHtml exists from API 24 on. A flag of 0 keeps the legacy
            // parsing.
            if (Build.VERSION.SDK_INT >= 24) {
                mAdTextView.setText(Html.fromHtml(title, 0));
            } else {
                mAdTextView.setText(Html.fromHtml(title));
            }
            mAdTextView.setOnClickListener(this);
            mAdTextView.setSelected(true);
        } else {
            mAdTextView.setVisibility(View.GONE);
        }
    }

	private void updateGiftIcon() {
		ULog.d("SendGiftBottomDialog", "actionGifticon="+actionGifticon+",giftIcon="+giftIcon+",getActivity="+getActivity());
		// The action icon takes precedence over the regular gift icon.
		String url = !TextUtils.isEmpty(actionGifticon) ? actionGifticon : giftIcon;
		if (!TextUtils.isEmpty(url)) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			GlideApp.with(getActivity())
					.asBitmap()
					.load(url)
					.placeholder(R.drawable.gift_icon2)
					.error(R.drawable.gift_icon2)
					.into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							// Inside the player activity the loaded bitmap is dropped, so no room
							// button is touched.
							if (PlayerFragmentActivity.isPlayerActivity(getActivity()) ) {
                                return;
                            }
							// the icon is scaled down unless the full show room supplied the view
							boolean resizeIcon = true;
							// The order of these checks matters because each later match
							// overwrites iv_gift: the Agora view beats the full show view, which
							// beats the normal room view. resizeIcon is cleared whenever a full
							// show view exists, even if the Agora view ends up taking the bitmap.
							if (getActivity() instanceof ILiveRoomActivity) {
								NormalLiveRoomFragment mLiveRoomFragment = ((ILiveRoomActivity) getActivity()).getSimpleLiveRoomFragment();
								if(mLiveRoomFragment != null && mLiveRoomFragment.getView() != null){
									iv_gift = ((ImageView) mLiveRoomFragment
											.getView().findViewById(R.id.room_gift_btn_image));
								}
								FullShowLiveRoomFragment mFullShowFragment = ((ILiveRoomActivity) getActivity()).getFullShowLiveRoomFragment();
								if (mFullShowFragment != null && mFullShowFragment.getView() != null) {
									resizeIcon = false;
									iv_gift = ((ImageView) mFullShowFragment
											.getView().findViewById(R.id.room_gift_btn_image));
								}
								LiveRoomAgoraFragment mAgoraFragment = ((ILiveRoomActivity) getActivity()).getLiveRoomAgoraFragment();
								if (mAgoraFragment != null && mAgoraFragment.getView() != null) {
									iv_gift = ((ImageView) mAgoraFragment
											.getView().findViewById(R.id.funcGift));
								}
							}
							if (null != iv_gift) {
								// The icon width becomes roughly width × density / 3. For a 90 px
								// bitmap at density 2 that is 90 − (int)(90/3 × 1) = 60, and at
								// density 1.5 it is 90 − (int)(30 × 1.5) = 45. At density 3 or
								// above the width is left as it is. The division by 3 is integer
								// division, done before the float multiply.
								if (resizeIcon && dm.density < 3) {
									iv_gift.getLayoutParams().width = resource.getWidth()
											- (int) (resource.getWidth() / 3 * (3 - dm.density));
								}
								iv_gift.setImageBitmap(resource);
							}

						}
					});
		}
	}

	public void setmSendGiftCount(int count) {
		this.mIntSendGiftCount = count;
	}
}
