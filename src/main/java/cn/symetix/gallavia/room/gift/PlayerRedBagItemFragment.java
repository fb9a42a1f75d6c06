/*
 * Player-side red-bag item that adapts the base item's rule labels, task tip and center button to
 * a work being played. The rule text puts the gift and comment tasks on different labels depending
 * on whether commenting is required, and strikes through tasks already done. The tip picks the
 * first unmet task in the order follow, comment, gift. The comment and gift buttons close the
 * red-bag list and post a task event for the player to handle, while following is done here
 * through a `UserRelationship` request. Events reporting a first comment or a sent gift trigger a
 * data refresh.
 */
package cn.symetix.gallavia.room.gift;

import android.text.TextUtils;
import android.widget.TextView;

import cn.gallavia.blackbeauty.player.comment.event.FirstCommentChanged;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.FollowActionEvent;
import cn.symetix.gallavia.event.GiftSendSuccEvent;
import cn.symetix.gallavia.event.PlayerRedTaskEvent;
import cn.symetix.gallavia.event.RedBagListDismissEvent;
import cn.symetix.gallavia.room.event.RedBagRefresh;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.model.Task;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DialogUtil;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RedBagItem;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.Toaster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放器的单个红包item
 * 
 */
public class PlayerRedBagItemFragment extends RedBagItemFragment {

	/**
	 * Sets `redBag` directly on the new instance, not through an arguments bundle.
	 */
	public static RedBagItemFragment newInstance(RedBag redBag) {
		PlayerRedBagItemFragment fragment = new PlayerRedBagItemFragment();
		fragment.redBag = redBag;
		return fragment;
	}
	
	@Override
	protected void updateRuleText(RedBag redBag) {
		// 设置文字规则
		TextView giftView = replyRuleText1;
	    // When commenting is required (`REPLY_TOPIC`), the gift rule moves to the second label and
	    // the first is freed for the comment rule.
	    if(TextUtils.equals(redBag.getComment(), "REPLY_TOPIC")){
	    	giftView = replyRuleText2;
	    }
	    // Gift "1" asks for any gift and "2" for a non-flower gift; any other value leaves the
	    // label's text unchanged.
	    if("1".equals(redBag.getGift())){
	    	giftView.setText("向该作品送出任意礼物");
		}else if("2".equals(redBag.getGift())){
			giftView.setText("向该作品送出非鲜花礼物");
		}
	    
		TextView commentView = null;
		// With `REPLY_TOPIC` and gift "0", the comment rule takes the first label; otherwise it
		// goes to `moreRuleText`. For example, `REPLY_TOPIC` with gift "1" puts the gift rule on
		// `replyRuleText2` and the comment rule on `moreRuleText`.
		if(TextUtils.equals(redBag.getComment(), "REPLY_TOPIC")){
			if("0".equals(redBag.getGift())){
				commentView = replyRuleText1;
			}else{
				commentView = moreRuleText;
			}
		}
		if(commentView !=null)
			commentView.setText("发送一条评论");
		
		// A done flag of 1 strikes through the matching label.
		if(redBag.getTask().getGift_done() == 1&& null!=giftView){
			UIUtils.setDeleteLine(giftView);
		}
		if(redBag.getTask().getTalk_done() == 1 && commentView != null){
			UIUtils.setDeleteLine(commentView);
		}
	}
	
	@Override
	protected String onTodoTaskTextTip(Task task, RedBagItem.RedBagType redbagType) {
		String tipTxt = null;	
		// Checks run in order follow, comment, gift; when all are done the tip is null and
		// `centerBtnType` keeps its previous value.
		if(task.is_fans() == 0){
			tipTxt = getString(R.string.do_follow);
			centerBtnType = new CenterBtnType(0);
		}else if(task.getTalk_done() == 0){
			tipTxt = getString(R.string.red_bag_rule_one);
			centerBtnType = new CenterBtnType(3);
		}else if(task.getGift_done() == 0){
			tipTxt = getString(R.string.do_send_gift);
			centerBtnType = new CenterBtnType(4);
		}
		return tipTxt;
	};
	
	@Override
	protected void doCenterBtn(CenterBtnType centerBtnType) {
		if (centerBtnType == null) {
			return;
		}
		switch (centerBtnType.type) {
		// Types 3 and 4, the comment and gift tasks chosen in `onTodoTaskTextTip`, first dismiss
		// the list and then hand the task to the player; other types, such as 0 for follow, fall
		// back to the base class.
		case 3:
		case 4:
			EventBus.getDefault().post(new RedBagListDismissEvent());
			EventBus.getDefault().post(new PlayerRedTaskEvent(centerBtnType));
			break;

		default:
			super.doCenterBtn(centerBtnType);
			break;
		}
	}
	
	@Override
	protected void followFans() {
		if(redBag == null){
			return;
		}
		Task task = redBag.getTask();
		// An already-followed owner needs no request.
		if(task != null && task.is_fans() == 1){
			return;
		}
		DialogUtil.showLoadingDialog(getActivity());
			UserRelationship follow = new UserRelationship();
			
			follow.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);
					// Errno -1000 counts as success and posts a follow event and a red-bag
					// refresh; only the error branches hide the loading dialog here.
					if(obj.getErrno() == -1000){
						EventBus.getDefault().post(new FollowActionEvent());
						EventBus.getDefault().post(new RedBagRefresh());
					}else{
						DialogUtil.hideLoadingDialog();
						// 提示错误信息
						Toaster.showLong(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
					}
				}
				@Override
				public void onRequestFailed(RequestObj obj) {
					super.onRequestFailed(obj);
					DialogUtil.hideLoadingDialog();
					Toaster.showLong(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
				}
			});
			// The account followed is the red bag's follow uid.
			follow.follow(redBag.getFollowuid());
	}
	
	/**
	 * Runs on the main thread, since `refreshData` updates the views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirstCommentChanged(FirstCommentChanged event) {
		refreshData();
    }
	 
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftSendSuccEvent(GiftSendSuccEvent event) {
		refreshData();
    }
   
}
