package cn.symetix.gallavia.player.list;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.songlist.activity.SongListListActivity;
import cn.symetix.gallavia.ui.SongPrivateSetFragment;
import cn.symetix.gallavia.umeng.ClimaxRecoder;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DialogManager.ItemInfo;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.sp.ClimaxSp;
import cn.symetix.gallavia.utils.sp.ISp;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import tv.danmaku.ijk.media.PlayerStateListener;

/**
 * Player screen fragment. It builds the long-press panel of share targets and actions for the
 * current work and dispatches the chosen action by item index.
 */
public class PlayerFragment2 extends BaseFragment implements android.view.View.OnClickListener, PlayerStateListener, JX2PopupObject.PopupListener, IJX2BaseFragment {
	private static final String TAG = PlayerFragment2.class.getSimpleName();

	public WeiBo weibo;
	public WeiBo inputWeibo;
	public WeiBo orig_weibo = null;
    private OnekeyShare shareDialog;
    private SongPrivateSetFragment songPrivateSetFragment;


	protected boolean onClickFavorite;

	private LttPlayer3 player;
	private UserRelationship userRelationship;
	private UserRelationship userRelationship_2;
	private TextView climax_tip_tv;
	private FrameLayout giftAnimContainer;
	private FrameLayout bigGiftAnimContainer;

	View danmu_container;
	/**
	 * When t is true this follows the author of weibo. Otherwise it follows the author of
	 * inputWeibo's invite work. Both branches send weibo.roottid as the tid.
	 */
	private void attention(boolean t) {
		if (t) {
			if (userRelationship != null && weibo != null) {
				userRelationship.follow(weibo.uid, "tid", weibo.roottid);
			}
		} else {
			if (userRelationship_2 != null && inputWeibo != null && inputWeibo.getInviteWeibo() != null) {
				userRelationship_2.follow(inputWeibo.getInviteWeibo().uid, "tid", weibo.roottid);
			}
		}
	}

    /*** show gift view **/
    private void showGiftView() {
        // The gift-animation preference defaults to true when unset. Item 10 flips it, and this
        // method applies it.
        boolean show_gift = PreferencesUtils.loadPrefBoolean(this.getContext(), "KEY_PLAYER_GIFT_ANIM", true);
        giftAnimContainer.setVisibility(show_gift ? View.VISIBLE : View.GONE);
        bigGiftAnimContainer.setVisibility(show_gift ? View.VISIBLE : View.GONE);

        // The danmu container and the player's own gift view share the same switch as the two gift
        // containers, so all of them are shown or hidden together.
        danmu_container.setVisibility(show_gift ? View.VISIBLE : View.GONE);
        if(player!=null) {
            View v = player.getGiftAnimateView();
           if(v!=null) v.setVisibility((show_gift)?View.VISIBLE:View.GONE);
        }
    }
	public void showContextDialog() {
		if (weibo == null) {
			return;
		}
		if (climax_tip_tv.getVisibility() == View.VISIBLE) {
			climax_tip_tv.setVisibility(View.GONE);
		}

        boolean isdynamic = weibo.isDynamicWeibo();
        // orig_weibo must be set before this runs, because it is dereferenced unchecked. An empty
        // uid always means not owner. The uid comparison ignores case.
        boolean isOwner =  !TextUtils.isEmpty(orig_weibo.uid) && Session.getCurrentAccount().uid.equalsIgnoreCase(orig_weibo.uid);
        final String playModeName = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getSetModeTip();
        ClimaxSp.MODE  playMode = ISp.BaseSp.getSp(getContext(), ClimaxSp.class).getPlayMode();

        ULog.out("showContextDialog.playModeName="+playModeName+",playMode="+playMode);
		final boolean isSelf = isOwner;
		// Items appear in the order they are added. The first ItemInfo argument is the index that
		// onItemClick switches on, so an id changed here must also change there.
		ArrayList<ItemInfo> itemList = new ArrayList<ItemInfo>(){{
            // Dynamic works get no play-mode, pin or cover items.
            if(!isdynamic) {
                switch (playMode) {
                    // The icon shows the mode the tap will switch to. In OnlyClimax the entry
                    // offers the whole song. Modes other than these two add no item 8.
                    case OnlyClimax:
                        { int iconId = getResourceId(R.attr.panel_icon_listen_all , R.drawable.panel_icon_listen_all);
                             add(new ItemInfo(8,playModeName, iconId,R.drawable.icon_new));
                        }
                        break;
                    case Whole:
                        { int iconId = getResourceId(R.attr.panel_icon_listen_climax, R.drawable.panel_icon_listen_climax);
                          add(new ItemInfo(8,playModeName, iconId,R.drawable.icon_new));
                         }
                        break;
                    default: break;
                }

                if (isSelf) {
                    if(weibo.isTop){
                        int iconId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new ItemInfo(6,"取消置顶", iconId));
                    }else {
                        int iconId = getResourceId(R.attr.panel_icon_prioritize, R.drawable.panel_icon_prioritize);
                        add(new ItemInfo(6,"置顶作品", iconId));
                    }
                    String str =  getString(R.string.change_room_bg);
                    int iconId = getResourceId(R.attr.panel_icon_album, R.drawable.panel_icon_set_albumimg);

                    add(new ItemInfo(5, str, iconId));
                }
            }

            int iconId = getResourceId(R.attr.panel_icon_playlist, R.drawable.panel_icon_playlist);
            add(new ItemInfo(7,"添加到合集", iconId));

			if (weibo.isfavorited) {
                iconId = getResourceId(R.attr.panel_icon_fav_active, R.drawable.panel_icon_fav_active);
                add(new ItemInfo(2, "取消收藏", iconId));
			} else {
                iconId = getResourceId(R.attr.panel_icon_fav_inactive, R.drawable.panel_icon_fav_inactive);
                add(new ItemInfo(2, "收藏", iconId));
			}

			if (weibo.canHePai()) {
				String str =  getString(R.string.txt_hepai);
                    int iconId1 = getResourceId(R.attr.panel_icon_hepai, R.drawable.ic_hp_w);
                    add(new ItemInfo(15, str, iconId1));
			}


			if (weibo.getMediaType().isVideo()) {
				String str = getContext().getString(R.string.save_to_album);
                int iconId1= getResourceId(R.attr.panel_icon_down,R.drawable.wb_down_res);
                // Dim the download entry when the author has disabled downloads
                add(new ItemInfo(11, str, iconId1,new ItemInfo.IAdapter() {
                    @Override
                    public View getView(final ItemInfo item) {
                        View xx = View.inflate(getActivity(), R.layout.item_down_video, null);
                        if(!weibo.isMyWeibo()&& !weibo.isCanDown()){
                            xx.findViewById(R.id.ll_content).setAlpha(0.3f);
                        }
                        return xx;
                    } }));
            }
            boolean isVisiable =  PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
			if (isVisiable) {
				String str =  getContext().getString(R.string.gift_animal);
                int iconId1= getResourceId(R.attr.panel_icon_gift_active,R.drawable.panel_icon_roomgift_activated);
                add(new ItemInfo(10, str, iconId1));
			} else {

				String str =  getContext().getString(R.string.gift_animal);
                int iconId2= getResourceId(R.attr.panel_icon_gift_inactive, R.drawable.panel_icon_roomgift_inactivated);
                add(new ItemInfo(10, str, iconId2));
			}

            iconId = getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report);
            add(new ItemInfo(1, "举报", iconId));

			if(isSelf && weibo.isOriginal()){
                iconId = getResourceId(R.attr.panel_icon_delete, R.drawable.panel_icon_delete);
				add(new ItemInfo(3, "删除", iconId));
			}

			if(isSelf){
				String str =  getContext().getString(R.string.setting);
                int iconId1= getResourceId(R.attr.panel_icon_setting, R.drawable.bb_panel_icon_setting);
                add(new ItemInfo(12, str, iconId1));
			}
		}};

		ArrayList<String> shareList = new ArrayList<String>() {{
			add(PlatformBaseView.SharePlatformType.WeChat.name());
			add(PlatformBaseView.SharePlatformType.WeChatMoments.name());

            // Kuaishou and Douyin are offered only for videos that can be downloaded by this user,
            // meaning the user owns them or the author allows downloads.
            if(weibo.getMediaType().isVideo() && (weibo.isMyWeibo()|| weibo.isCanDown())){
                add(PlatformBaseView.SharePlatformType.KuaiShou.name());
                add(PlatformBaseView.SharePlatformType.DouYin.name());
            }
			add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
			add(PlatformBaseView.SharePlatformType.QQSSO.name());
			add(PlatformBaseView.SharePlatformType.QQ_QZONE.name());
			add(PlatformBaseView.SharePlatformType.Sina.name());
		}};

		shareDialog = new OnekeyShare(weibo, getActivity(), shareList, itemList,new DialogManager.OnClickListener() {
			@Override
			public void onItemClick(int index, String title, ItemInfo item) {
				ULog.d(TAG,"onItemClick:index:"+index);
				// Report and favorite act on the replied-to work when there is one. The report's
				// tid still comes from weibo.
				WeiBo w = inputWeibo.replyTo != null ? inputWeibo.replyTo : inputWeibo;
				switch (index) {
				case 1: // 举报

					ReportUtil.goWebReport(getActivity(),null,weibo.tid,null,Session.getCurrentAccount().uid, w.uid);
					break;
				case 2: // 可以收藏
					// Each early return for anonymous users skips shareDialog.dismiss(), so the
					// panel stays open under the login prompt.
					if (Session.getCurrentAccount().isAnonymous()) {
						KShareUtil.tipLoginDialog(getActivity());
						return;
					} else {
						onClickFavorite = true;
						// The listener is attached before the request starts, so the result
						// reaches favorite. onClickFavorite marks that the change came from this
						// tap.
						w.setListener(favorite);
						if (w.isfavorited) {
							w.cancelStoreWeibo();
						} else {
							w.storeUpWeibo();
						}
					}
					break;
				case 3: // 删除
					if (Session.getCurrentAccount().isAnonymous()) {
						KShareUtil.tipLoginDialog(getActivity());
						return;
					} else {
						showDeleteWeiBoDialog();
					}
					break;

				case 5: // 设置封面
					createUploadDialog();
					break;
                    case 6: {
                        if(weibo.isTop){
                            weibo.delTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("已取消置顶");
                                }
                            });
                        }else {
                            // Before pinning, this fetches the user's releases (page size 20) and
                            // counts those already pinned. Only that first page is counted.
                            WeiBoList mZuopingWeiboList = new WeiBoList(WeiBoList.WeiBoListType.MyRelease2, 20);
                            mZuopingWeiboList.uid = Session.getCurrentAccount().uid;
                            mZuopingWeiboList.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj request) {
                                    super.onRequestFinished(request);
                                    try {
                                        int topCount = 0;
                                        for (int i = 0; i < mZuopingWeiboList.getList().size(); i++) {
                                            if (((WeiBo) mZuopingWeiboList.getList().get(i)).isTop)
                                                topCount++;
                                        }

                                        // At exactly 3 pinned works the user must confirm, because
                                        // pinning replaces the earliest pin. Any other count pins
                                        // directly.
                                        if(topCount==3){
                                            showAddTopDialog();
                                        }else {
                                            weibo.addTop(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showShort("置顶成功");
                                                }
                                            });
                                        }
                                    }catch (Exception  ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            mZuopingWeiboList.refresh();
                        }
                    }
                    break;
                case 7:
                    if (Session.getCurrentAccount().isAnonymous()) {
                        KShareUtil.tipLoginDialog(getActivity());
                        return;
                    } else {
                        SongListListActivity.launch(getActivity(),true);
                    }
                    break;
				case 8:
					{
						ClimaxSp csp = ISp.BaseSp.getSp(getContext(), ClimaxSp.class);
						switch (csp.getPlayMode()) {
							case OnlyClimax:
								csp.setPlayMode(ClimaxSp.MODE.Whole, new SimpleRequestListener(){
									@Override
									public void onRequestFinished(RequestObj request) {
										super.onRequestFinished(request);
										Toaster.showLongToast(getString(R.string.climax_mode_tip_whole));
									}
								});
								break;
							case Whole:
								csp.setPlayMode(ClimaxSp.MODE.OnlyClimax, new SimpleRequestListener(){
									@Override
									public void onRequestFinished(RequestObj request) {
										super.onRequestFinished(request);
										Toaster.showLongToast(getString(R.string.climax_mode_tip_climax));
										ClimaxRecoder.on_only_climax_open(getContext());
									}
								});

								break;
							default:
								break;

						}
						// This runs right after the mode change is requested, not in its callback.
						// The video view is notified even if the request is still pending.
						if (player != null && player.getVideoView() != null) {
							player.getVideoView().onClimaxModeChange();
						}
					}
					break;
				case 10:{
					boolean isVisiable = PreferencesUtils.loadPrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", true);
					// The toast is chosen from the old value. If it is visible now, the toast says
					// it was closed.
					Toaster.showShortToast(getString(isVisiable?R.string.gift_show_closed:R.string.gift_show_opened));
					// The new value has to be saved before showGiftView, because that method reads
					// it back from preferences.
					PreferencesUtils.savePrefBoolean(getContext(), "KEY_PLAYER_GIFT_ANIM", !isVisiable);
					showGiftView();
				}
				break;
				case 11:{
                    if(!weibo.isMyWeibo()&& !weibo.isCanDown()){
                        Toaster.showShort(getActivity(),"作者已关闭下载功能");
                        return ;
                    }

                    // baseURL of the fanchang song is the download source, and song_name is used
                    // for the saved file.
                    String string = weibo.getFanchangSong().baseURL;
                    showDowningDialog(string,weibo.song_name);
				}
				break;
                case 12:
                    // Dynamic works report video through isDynamicVideo. Other works use their
                    // media type.
                    boolean isVideo = false;
                    if(weibo.isDynamicWeibo()){
                        isVideo = weibo.isDynamicVideo();
                    }else {
                        isVideo = weibo.getMediaType().isVideo();
                    }
                    songPrivateSetFragment = SongPrivateSetFragment.getInstance(weibo.tid,weibo.is_download,weibo.is_private,isVideo,weibo  );
                    songPrivateSetFragment.show(getChildFragmentManager(), SongPrivateSetFragment.class.getSimpleName());
                    break;
                case 15:
                    // When hepai is 1, the duet is started from totid. Otherwise it is started
                    // from inputWeibo itself.
                    if (inputWeibo.hepai == 1) {
                        RecordFragmentActivity.launchHePai(getActivity(),inputWeibo.totid);
                    } else {

                        RecordFragmentActivity.launchHePai(getActivity(),inputWeibo);
                    }
                    break;
				default:
					break;
				}
				shareDialog.dismiss();
			}

			@Override
			public void onCancel() {

			}
		});
		shareDialog.setShowTitle(false);
        shareDialog.show();
	}

	/**
	 * This confirms replacing a pin once 3 are in use. Cancel leaves the pins unchanged.
	 */
	private void showAddTopDialog() {
            ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTitle("提示")
                    .setMessage("最多只能设置三首主打歌确定继续置顶会替换掉最早设置的主打歌")
                    .setNegativeButtonText(R.string.cancel)
                    .setPositiveButtonText(R.string.ok)
                    .show())
                    .setISimpleDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            weibo.addTop(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort("置顶成功");
                                }
                            });
                        }

                        @Override
                        public void onNegativeButtonClicked(int requestCode) {

                        }
                    });
	}

    /**
     * The icon is looked up through attrId in this fragment's context, with resId as the other
     * argument, so panel icons can differ by theme.
     */
    private int getResourceId(int attrId, int resId){
        return AttrsUtils.getValueOfResourceIdAttr(this.getContext(), attrId, resId);
    }
}
