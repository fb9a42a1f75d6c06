/*
 * Shows the winner of a finished round (avatar, name, total score) from a serialized Result, then
 * runs a once-per-second timer that ends by posting TYPE_TB_LAYOUT_GONE on EventBus. When the
 * factor is "ti" and the winner is the current account, a clickable layout shows the seconds left
 * and posts TYPE_TB_TI_ACTION. Other viewers, and every non-"ti" round, get a fixed five-tick
 * timer; the non-"ti" one also posts TYPE_TB_BAO_SUCCESS with the target. The fragment listens on
 * EventBus from onCreateView until onDestroyView, which also stops both timers.
 */
package cn.symetix.gallavia.room.tibao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.BaseFragment;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.gift.CircleImageView;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.LiveGame;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TiBaoFinishFragment extends BaseFragment {

	public static final String TAG = TiBaoFinishFragment.class.getSimpleName();
	public static final String EXTRA_RESULT = "result";
	@BindView(R.id.ivAvatar)
	CircleImageView ivAvatar;
	@BindView(R.id.tvName)
	TextView tvName;
	@BindView(R.id.tvScore)
	TextView tvScore;
	@BindView(R.id.tiLayout)
	LinearLayout tiLayout;
	@BindView(R.id.tvCountDown)
	TextView tvCountDown;
	private View view;
	private User mUser;
	private LiveGame.DataTb.Result result;
	private int countDown;
	private int remainTime;
	private Disposable tiDisposable;
	private Disposable viewerDisposable;
	private LinkedHashMap<String, String> actionMap;

	/**
	 * The result goes into the arguments under EXTRA_RESULT, and onCreate reads it back from
	 * there.
	 */
	public static TiBaoFinishFragment newInstance(LiveGame.DataTb.Result result) {
		TiBaoFinishFragment fragment = new TiBaoFinishFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_RESULT, result);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Winner, countdown and action are copied out here so the later view setup and click
		// handler can read them from fields.
		result = (LiveGame.DataTb.Result) getArguments().getSerializable(EXTRA_RESULT);
		if (result != null) {
			mUser = result.winner;
			countDown = result.countdown;
			actionMap = result.action;
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_ti_bao_finish, container, false);
		ButterKnife.bind(this, view);
		// Paired with the unregister in onDestroyView, so each created view adds exactly one
		// subscription.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		GlideApp.with(getActivity())
				.load(mUser.getFace(null))
				.placeholder(R.drawable.default_ovaled)
				.into(ivAvatar);
		tvName.setText(mUser.mNickname);
		tvScore.setText(getResources().getString(R.string.score_total, result.winnerscore));

		// The literal is compared first, so a null factor takes the else branch.
		if ("ti".equals(result.factor)) {
			if (mUser.mUid.equals(Session.getCurrentAccount().uid)) {
				// An empty listener still makes the root view clickable, so taps on the panel are
				// consumed instead of reaching views behind it.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				tiLayout.setVisibility(View.VISIBLE);

				// A timer left over from an earlier view is stopped first, so two timers never
				// update the same text.
				if (tiDisposable != null && !tiDisposable.isDisposed()) {
					tiDisposable.dispose();
					tiDisposable = null;
				}
				// interval emits ticks 0, 1, 2 and so on, the first one immediately, and results
				// are handled on the main thread so the TextView can be updated.
				tiDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) throws Exception {
								// With countDown 10, ticks 0 to 10 show 10 down to 0; tick 11
								// gives -1, which posts the layout-gone event and stops the timer.
								remainTime = (int) (countDown - aLong);
								if (remainTime >= 0) {
									tvCountDown.setText(getResources().getString(R.string.ti_count_down, remainTime));
								} else {
									EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_LAYOUT_GONE));
									if (tiDisposable != null && !tiDisposable.isDisposed()) {
										tiDisposable.dispose();
										tiDisposable = null;
									}
								}
							}
						});
				tiLayout.setOnClickListener(new NoDoubleClickListener() {
					@Override
					protected void onNoDoubleClick(View v) {
						// remainTime is the field last written by the timer, so the event reports
						// the seconds left at the moment of the click.
						EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_TI_ACTION, actionMap, result.target, remainTime));
					}
				});
			} else {
				tiLayout.setVisibility(View.GONE);
				viewerDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<Long>() {
							@Override
							public void accept(Long aLong) throws Exception {
								// This local shadows the field: 5 minus the tick reaches 0 on tick
								// 5, so the panel is dismissed about five seconds after it
								// appears.
								int remainTime = (int) (5 - aLong);
								if (remainTime <= 0) {
									EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_LAYOUT_GONE));
									if (viewerDisposable != null && !viewerDisposable.isDisposed()) {
										viewerDisposable.dispose();
										viewerDisposable = null;
									}
								}
							}
						});
			}
		} else {
			tiLayout.setVisibility(View.GONE);
			viewerDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Long>() {
						@Override
						public void accept(Long aLong) throws Exception {
							int remainTime = (int) (5 - aLong);
							if (remainTime <= 0) {
								EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_LAYOUT_GONE));
								// The layout-gone event is posted before the success event
								// carrying result.target.
								EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_BAO_SUCCESS, result.target, null));
								if (viewerDisposable != null && !viewerDisposable.isDisposed()) {
									viewerDisposable.dispose();
									viewerDisposable = null;
								}
							}
						}
					});
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		// Stopping the timers here keeps their callbacks from touching views that have been
		// destroyed.
		dispose();
	}

	/**
	 * Each disposable is nulled after disposing, so calling this again does nothing.
	 */
	private void dispose(){
		if (tiDisposable != null && !tiDisposable.isDisposed()) {
			tiDisposable.dispose();
			tiDisposable = null;
		}
		if (viewerDisposable != null && !viewerDisposable.isDisposed()) {
			viewerDisposable.dispose();
			viewerDisposable = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTiBaoEvent(TiBaoEvent event) {
		// When bidding closes successfully, the panel is dismissed at once, without waiting for
		// its timer.
		if (event.type == TiBaoEvent.TYPE_TB_CLOSE_BIDDING_SUCCESS){
			EventBus.getDefault().post(new TiBaoEvent(TiBaoEvent.TYPE_TB_LAYOUT_GONE));
		}
	}
}
