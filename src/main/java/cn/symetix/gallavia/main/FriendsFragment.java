/*
 * Hosts a three-page ViewPager behind two sets of tab controls. The radio buttons head_rb_0 to
 * head_rb_2 and the buttons btn_hot, btn_listening and btn_forward map in pairs to pages 0, 1 and
 * 2. onCreateView inflates the layout and looks up only the pager and the login prompt. initView
 * attaches the adapter, tabs and listeners 500 ms later through mHandler. Swipes and tab clicks
 * both end in setTabChecked, which keeps the radio group in step with the page. onResume shows the
 * login prompt instead of the pager while the session account is anonymous.
 */
package cn.symetix.gallavia.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;

import com.garretra.kshare.Session;

@SuppressLint("InflateParams")
public class FriendsFragment extends Fragment {
	private ViewGroup container;
	private RadioGroup groupHead;
	private TextView hottestLiveBtn;
	private FriendsFragmentAdapter mAdapter;
	private FriendsViewPage mPager;
	private View tv_no_login;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment.
	 * onDestroyView clears everything posted to it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Attached only in initView. Only page selection matters here: it copies a swipe onto the
	 * radio tabs.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setTabChecked(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	/**
	 * Shared by the login prompt and all six tab controls. Each radio button and its matching text
	 * button move to the same page.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_no_login:
				LoginByThirdActivity.launch(getActivity());
				break;
			case R.id.head_rb_0:
			case R.id.btn_hot:
				// Checking the tab here does not depend on the pager's page-change callback, which
				// also calls setTabChecked.
				mPager.setCurrentItem(0);
				setTabChecked(0);
				break;
			case R.id.head_rb_1:
			case R.id.btn_listening:
				mPager.setCurrentItem(1);
				setTabChecked(1);
				break;
			case R.id.head_rb_2:
			case R.id.btn_forward:
				mPager.setCurrentItem(2);
				setTabChecked(2);
				break;
			}
		}
	};

	/**
	 * No arguments bundle is set, so a restored instance carries no extra state.
	 */
	public static FriendsFragment newInstance() {
		FriendsFragment fragFriends = new FriendsFragment();
		return fragFriends;
	}

	@Override
	public void onCreate(Bundle savedInstane) {
		super.onCreate(savedInstane);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// With a null root, the container's layout params are not applied and the view is not
		// attached here. The fragment manager attaches the returned view.
		container = (ViewGroup) inflater.inflate(
				R.layout.fragment_friends_dynamic_v4, null);
		tv_no_login = container.findViewById(R.id.tv_no_login);
		// Looked up now rather than in initView because onResume sets its visibility and can run
		// before the delayed setup.
		mPager = (FriendsViewPage) container.findViewById(R.id.pager);
		// 延迟初始化pager和标签
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Uses the view from this onCreateView call. If that view is destroyed within the
				// 500 ms, onDestroyView removes this callback first.
				initView(container);
			}
		}, 500);
		return container;
	}

	@Override
	public void onDestroyView() {
		// Drops a pending initView so it never touches a destroyed view hierarchy. A null token
		// matches every callback and message on this handler.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	protected void initView(ViewGroup view) {
		// The child fragment manager makes the page fragments belong to this fragment and follow
		// its lifecycle.
		mAdapter = new FriendsFragmentAdapter(getChildFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);
		groupHead = (RadioGroup) view.findViewById(R.id.head_rb_group);
		hottestLiveBtn = (TextView) view.findViewById(R.id.btn_hot);
		// The hot button starts selected to match page 0, which the pager shows first.
		hottestLiveBtn.setSelected(true);
		hottestLiveBtn.setOnClickListener(mOnClickListener);
		view.findViewById(R.id.head_rb_0).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.head_rb_1).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.head_rb_2).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.btn_listening).setOnClickListener(
				mOnClickListener);
		view.findViewById(R.id.btn_forward).setOnClickListener(mOnClickListener);
	}

	/**
	 * Children of groupHead must be RadioButtons in page order. Only the tab at index is checked; an
	 * index past the child count leaves every tab unchecked.
	 */
	private void setTabChecked(int index) {
		// Only the two listeners attached in initView call this, so groupHead is already assigned
		// whenever it runs.
		for (int i = 0; i < groupHead.getChildCount(); ++i) {
			if (index == i) {
				((RadioButton) groupHead.getChildAt(index)).setChecked(true);
			} else
				((RadioButton) groupHead.getChildAt(i)).setChecked(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so logging in elsewhere and coming back swaps the prompt for
		// the pager. The prompt's click listener is attached only while the prompt is shown.
		if (Session.getCurrentAccount().isAnonymous()) {
			tv_no_login.setVisibility(View.VISIBLE);
			tv_no_login.setOnClickListener(mOnClickListener);
			mPager.setVisibility(View.GONE);
		} else {
			tv_no_login.setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
		}
	}
}
