/*
 * Shows a family's member list and, for admins and vice admins only, its application list as pages
 * of a pager under a radio-button tab header. initView decides the viewer's role once, then builds
 * the adapter, whose page count depends on that decision, and wires the header. Tab clicks move
 * the pager and set the radio buttons and tab titles. Swipes go the other way through the page
 * listener, and both paths end in tabTitleSelect so titles, buttons and page stay in step. The
 * room and club given at construction are handed to each child list fragment.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.FriendsViewPage;
import cn.symetix.gallavia.room.farmily.FamilyApplyListFragment;
import cn.symetix.gallavia.room.farmily.FamilyMemberListFragment;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;

@SuppressLint("ValidFragment")
public class FamilyFragment extends BaseFragment implements View.OnClickListener {
	public final static String TAG = "TableUserListFragment";
	public final static String USER_LIST_REFRESH_ACTION = "cn.symetix.gallavia.userlist.refresh";
	private boolean isShowMemberApply;
	private FriendsViewPage mPager;
	private RadioGroup groupHead;
	private UsersFragmentAdapter mAdapter;
	private TextView mTitle;
	private ImageView mHeadBack;
	private TextView mTab1Title, mTab2Title, mTab3Title;
	private View headTitleView;
	
	private Room mRoom = null;
	
	public FamilyFragment() {
	}
	

	private Club mGetRelation;
	/**
	 * Room and club reach this fragment through this constructor. They are also kept as arguments,
	 * which BaseFragment.getArgs puts back into the fields of the same name when the system
	 * recreates it with the empty constructor.
	 */
	public FamilyFragment(Room room,Club club) {
		mRoom = room;
		mGetRelation = club;
		Bundle args = new Bundle();
		args.putSerializable("mRoom", room);
		args.putSerializable("mGetRelation", club);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "OnCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_table_roomuser_list_v3, null);
		initView(view);
		return view;
	}

	/**
	 * Must run before the pager is used. It fixes isShowMemberApply, which the adapter's getCount
	 * reads, so a viewer who is neither admin nor vice admin gets a single page.
	 */
	private void initView(ViewGroup view) {
		// only admins and vice admins may see the apply list
		if(SimpleLiveRoomActivity.isAdminUser(Session.getCurrentAccount().uid) ||SimpleLiveRoomActivity.isViceUser(Session.getCurrentAccount().uid)){
			isShowMemberApply = true;
		}else{
			isShowMemberApply = false;
		}
		
		mTitle = (TextView) view.findViewById(R.id.head_title);
		// The title and its container get this fragment as listener, but onClick acts only on
		// head_back, so clicks on them do nothing.
		mTitle.setOnClickListener(this);
		mTitle.setText("家族列表");
		mHeadBack = (ImageView) view.findViewById(R.id.head_back);
		mHeadBack.setImageResource(R.drawable.bg_btn_close);
		mHeadBack.setOnClickListener(this);
		
		mTab1Title = (TextView) view.findViewById(R.id.btn_vip);
		mTab2Title = (TextView) view.findViewById(R.id.btn_hot);
		mTab3Title = (TextView) view.findViewById(R.id.btn_listening);

		
		headTitleView = view.findViewById(R.id.head_title_linearLayout);
		headTitleView.setOnClickListener(this);

		// The child fragment manager makes the list pages belong to this fragment rather than to
		// the activity.
		mAdapter = new UsersFragmentAdapter(getChildFragmentManager());
		mPager = (FriendsViewPage) view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		
		groupHead = (RadioGroup) view.findViewById(R.id.head_rb_group);
		View head_tab_1 = view.findViewById(R.id.head_rb_0);
		head_tab_1.setOnClickListener(mOnClickListener);
		View head_tab_2 = view.findViewById(R.id.head_rb_1);
		head_tab_2.setOnClickListener(mOnClickListener);
		
		// Page 0, the member list, is shown first; tabTitleSelect(0) below marks its title to
		// match.
		mPager.setCurrentItem(0);
		// The third tab, its title and its divider are hidden, leaving two visible tabs, though
		// click listeners are still attached to the hidden views.
		view.findViewById(R.id.head_rb_2).setVisibility(View.GONE);//隐藏
		view.findViewById(R.id.btn_listening).setVisibility(View.GONE);//隐藏
		view.findViewById(R.id.btn_divider_02).setVisibility(View.GONE);//隐藏
		((TextView) view.findViewById(R.id.btn_vip)).setText("家族成员");
		((TextView) view.findViewById(R.id.btn_hot)).setText("家族申请");
		tabTitleSelect(0);
		
		mTab1Title.setOnClickListener(mOnClickListener);
		mTab2Title.setOnClickListener(mOnClickListener);
		mTab3Title.setOnClickListener(mOnClickListener);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_back:
			KShareUtil.pop(this);
			break;
		}
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Runs on swipes as well as setCurrentItem calls. It checks only the child at the new
			// position and clears the rest, e.g. position 1 checks head_rb_1. Every child of
			// groupHead is cast to RadioButton, so the group must hold only radio buttons.
			for (int i = 0; i < groupHead.getChildCount(); i++) {
				if (position == i) {
					((RadioButton) groupHead.getChildAt(position)).setChecked(true);
				} else {
					((RadioButton) groupHead.getChildAt(i)).setChecked(false);
				}
			}
			tabTitleSelect(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Serves both the radio buttons and the text titles; each pair of ids maps to the same page,
	 * so either view switches the tab.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_vip:
			case R.id.head_rb_0:
				mPager.setCurrentItem(0);
				((RadioButton) groupHead.getChildAt(0)).setChecked(true);
				((RadioButton) groupHead.getChildAt(1)).setChecked(false);
				((RadioButton) groupHead.getChildAt(2)).setChecked(false);
				tabTitleSelect(0);
				break;
			case R.id.btn_hot:
			case R.id.head_rb_1:
				// Non-admins never get page 1 from the adapter, so instead of moving the pager
				// they see a toast.
				if (isShowMemberApply) {
					mPager.setCurrentItem(1);
					((RadioButton) groupHead.getChildAt(1)).setChecked(true);
					((RadioButton) groupHead.getChildAt(0)).setChecked(false);
					((RadioButton) groupHead.getChildAt(2)).setChecked(false);
					tabTitleSelect(1);
				} else {
					ToastUtils.show(getActivity(), "只有家族长和管理员才能查看该列表");
				}
				break;
			case R.id.btn_listening:
			case R.id.head_rb_2:
				mPager.setCurrentItem(2);
				((RadioButton) groupHead.getChildAt(2)).setChecked(true);
				((RadioButton) groupHead.getChildAt(0)).setChecked(false);
				((RadioButton) groupHead.getChildAt(1)).setChecked(false);
				tabTitleSelect(2);
				break;
			}
		}
	};
	
	/**
	 * Marks exactly one tab title selected for indexes 0 to 2; any other index leaves the titles
	 * unchanged.
	 */
	private void tabTitleSelect(int item){
		switch(item){
		case 0:
			mTab1Title.setSelected(true);
			mTab2Title.setSelected(false);
			mTab3Title.setSelected(false);
			break;
		case 1:
			mTab1Title.setSelected(false);
			mTab2Title.setSelected(true);
			mTab3Title.setSelected(false);
			break;
		case 2:
			mTab1Title.setSelected(false);
			mTab2Title.setSelected(false);
			mTab3Title.setSelected(true);
			break;
		}
	}

	/**
	 * Builds each list page at most once per adapter instance and afterwards returns that same
	 * instance.
	 */
	class UsersFragmentAdapter extends FragmentStatePagerAdapter {
		private Fragment memberList = null;
		private Fragment applyList = null;

		public UsersFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page always, plus the apply page when isShowMemberApply is true: 2 for admins
			// and vice admins, 1 for everyone else.
			int allNum = 1;
			if (isShowMemberApply)
				allNum += 1;
			return allNum;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (memberList == null) {
					// Both pages receive the room, the club and the constant 1.
					memberList = FamilyMemberListFragment.newInstance(mRoom, mGetRelation, 1);
				}
				fragment = memberList;
				break;
			case 1:
				if (applyList == null) {
					applyList = FamilyApplyListFragment.newInstance(mRoom, mGetRelation, 1);
				}
				fragment = applyList;
				break;
			}
			// Any position other than 0 or 1 returns null.
			return fragment;
		}

	}
	

}
