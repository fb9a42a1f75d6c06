/*
 * Lets the user pick a run of lyric lines by dragging a top and a bottom handle over a scrolling
 * list of lyric rows, and turns the handle positions into start and end line indexes.
 * initInterceptSongData builds the rows with a blank padding row at each end, places the handles,
 * and installs the touch listeners. Near the screen edges, a drag starts a Handler loop that
 * scrolls the list and shifts the handles in 10-pixel steps. Every move recolors rows through
 * setItemTextColor, and on release setLoactionY snaps the handles to row boundaries. The sing
 * button writes the chosen lines back to the fragment.
 */
package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 截取歌曲
 */
public class JiePianDuan implements View.OnClickListener {
	/**
	 * All three sizes read the same dimension resource, so row height, handle height and minimum
	 * gap are equal; the snapping arithmetic treats rows as exactly textItemHeight tall.
	 */
	public static final int minHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item); // 选择最小间距
	public static final int textItemHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item); // 歌词的文本height
	public static final int imageItemHeight = UIUtil.getInstance().getDimensionPixelSize(R.dimen.bb_intercept_lyric_item); // 上下箭头的height
	/**
	 * 截取相关
	 */
	ScrollView sc;
	LinearLayout ll_main;
	RelativeLayout rl_top, rl_bottom;
	TextView tv_top, tv_bottom;
	/**
	 * Parallels the children of ll_main: index 0 and the last index are blank padding, and lyric i
	 * sits at index i + 1.
	 */
	private List<String> mList_Song = new ArrayList<String>();

	/**
	 * Each looping Handler case reposts itself only while its flag is set, so clearing both flags
	 * and removing messages is what stops auto-scrolling.
	 */
	boolean isUp, isDown; // 箭头是否正在自动上移/下移

	/**
	 * Each case reposts itself 200 ms ahead before acting, so a step repeats until the flag clears
	 * even when its move condition fails; cases 1 and 2 move only the bottom handle, 4 and 5 only
	 * the top one, and 3 and 6 move both.
	 */
	Handler mHandler_Intercept = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 向下移动下箭头
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(1, 200);
					// The bottom handle advances only while it stays at least one handle height
					// above the end of the row list.
					if (rl_bottom.getY() + 10 < ll_main.getMeasuredHeight() - rl_bottom.getHeight()) {
						sc.smoothScrollBy(0, 10);
						rl_bottom.setY(rl_bottom.getY() + 10);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			case 2:// 向上移动下箭头
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(2, 200);
					if (rl_bottom.getY() > minHeight) {
						sc.smoothScrollBy(0, -10);
						// The list still scrolls, but the handle moves up only while the gap
						// exceeds one row, so the handles never close to less than a row.
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							rl_bottom.setY(rl_bottom.getY() - 10);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					}
				}
				break;
			case 3:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(3, 200);
					sc.smoothScrollBy(0, -10);
					if (rl_bottom.getY() > minHeight) {
						// Both handles shift up together, keeping their gap, and only while that
						// gap is at least one row.
						if (rl_bottom.getY() - rl_top.getY() < minHeight) {
						} else {
							rl_top.setY(rl_top.getY() - 10);
							rl_bottom.setY(rl_bottom.getY() - 10);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					}
				}
				break;
			case 4:// 向下移动上箭头
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(4, 200);
					// Stops once the top handle plus one row and the next step would pass the end
					// of the list.
					if (rl_top.getY() + minHeight + 10 > ll_main.getMeasuredHeight()) {
					} else {
						sc.smoothScrollBy(0, 10);
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							rl_top.setY(rl_top.getY() + 10);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					}

				}
				break;
			case 5:
				if (isUp) {
					mHandler_Intercept.sendEmptyMessageDelayed(5, 200);
					sc.smoothScrollBy(0, -10);
					// Requiring more than 10 keeps the top handle's Y above zero after the step.
					if (rl_top.getY() > 10) {
						rl_top.setY(rl_top.getY() - 10);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}
				}
				break;
			case 6:// 向下移动上、下箭头
				if (isDown) {
					mHandler_Intercept.sendEmptyMessageDelayed(6, 200);
					sc.smoothScrollBy(0, 10);
					// Both handles advance only while the top leaves room for one row and the
					// bottom handle still lies inside the list.
					if (rl_top.getY() + minHeight + 10 < ll_main.getMeasuredHeight()
							&& rl_bottom.getY() + rl_bottom.getHeight() < ll_main.getMeasuredHeight()) {
						rl_bottom.setY(rl_bottom.getY() + 10);
						rl_top.setY(rl_top.getY() + 10);
						setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
					}

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * selected_start is the zero-based index of the first highlighted lyric; selected_end is the
	 * child index of the last highlighted row, one more than its lyric index because of the
	 * padding row.
	 */
	public int selected_start = 0;
	public int selected_end = 1;
	boolean isLoop = false;

	final RecordMusicFragment2 fag;
	final Song song;
	final View container;
	/**
	 * Zero-based lyric indexes; a negative endLine means no earlier selection, and
	 * initInterceptSongData then selects only the first lyric.
	 */
	int startLine, endLine;

	/**
	 * With no fragment, show and showInterceptSongView return early, and a sing click only updates
	 * the local startLine and endLine.
	 */
	public JiePianDuan(View container, Song song) {
		this.fag = null;
		this.song = song;
		this.container = container;
		this.startLine = song.startLine;
		this.endLine = song.endLine;
		initView();
	}

	JiePianDuan(RecordMusicFragment2 fag) {
		this.fag = fag;
		this.song = null;
		this.startLine = fag.startLine;
		this.endLine = fag.endLine;
		this.container = LayoutInflater.from(getActivity()).inflate(R.layout.layout_intercept_song, null);
		initView();
	}

	public void init() {

	}

	/**
	 * Must run before initInterceptSongData, which uses the views found here; the optional buttons
	 * are null-checked because other layouts may lack them.
	 */
	protected void initView() {
		container.setClickable(true);
		container.setVisibility(View.VISIBLE);
		sc = (ScrollView) container.findViewById(R.id.sc);
		ll_main = (LinearLayout) container.findViewById(R.id.ll_mian);
		rl_top = (RelativeLayout) container.findViewById(R.id.rl_top);
		tv_top = (TextView) container.findViewById(R.id.tv_top);
		rl_bottom = (RelativeLayout) container.findViewById(R.id.rl_bottom);
		tv_bottom = (TextView) container.findViewById(R.id.tv_bottom);

		View tv_sing_intercept = container.findViewById(R.id.tv_sing_intercept);
		if (tv_sing_intercept != null) {
			tv_sing_intercept.setOnClickListener(this);
		}
		View iv_toogle_loop = container.findViewById(R.id.iv_toogle_loop);
		if (iv_toogle_loop != null) {
			iv_toogle_loop.setOnClickListener(this);
		}

		View iv_intercept_close = container.findViewById(R.id.iv_intercept_close);
		if (iv_intercept_close != null) {// 复用此布局时可能没有关闭按键
			iv_intercept_close.setOnClickListener(this);
		}

		View loop_container = container.findViewById(R.id.loop_container);
		if (loop_container != null) {
			loop_container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示截取歌曲
	 */
	protected boolean showInterceptSongView() {
		if (fag == null) {
			return false;
		}
		// Order matters: recording is paused before the rows are rebuilt, and true is returned
		// only when a fragment, a non-local song and loaded lyrics are all present.
		if (fag.mSong == null || fag.mSong.isLocal) {
			Toaster.showLong(getActivity(), "\u672c\u5730\u6b4c\u66f2\u4e0d\u652f\u6301\u6b64\u529f\u80fd");
			return false;
		}
		final List<LyricHelper.LyricSentence> lyricList = fag.mLyricView.getAllRealSentences();
		if (lyricList == null) {
			Toaster.showLong(getActivity(), "\u6b4c\u8bcd\u8fd8\u6ca1\u6709\u4e0b\u8f7d\u5b8c");
			return false;
		} else {
			fag.pauseRecord(true);
			initInterceptSongData(lyricList);
			return true;
		}
	}

	/**
	 * Falls back to the container's context when there is no fragment.
	 */
	protected Context getActivity() {
		if (fag == null) {
			return container.getContext();
		}
		return fag.getActivity();
	}

	/**
	 * 绑定歌词截取条目内容
	 * 
	 * @param i
	 *            ：歌词下标
	 * @param sentence
	 *            ：歌词
	 */
	protected View bindLyricLine(final int i, final LyricHelper.LyricSentence sentence) {
		// Each row is a ViewGroup whose first child is the TextView that setItemTextColor and
		// initInterceptSongData recolor.
		View linear = null;
		linear = View.inflate(getActivity(), R.layout.item_intercept_text, null);
		TextView tv = (TextView) linear.findViewById(R.id.tv);
		tv.setText(sentence.getContent());
		return linear;
	}

	/**
	 * 重置歌词选区位置。绑定歌曲时自动缩进为高亮部分。
	 * 
	 * @param line
	 *            行数
	 * @param fixScrollView
	 *            自动缩进
	 */
	public void resetLocation(int line, boolean fixScrollView) {
		float y = 0;
		if (line <= 0) {
			y = 0;
		} else {
			y = line * textItemHeight;
		}
		rl_top.setY(y);
		rl_bottom.setY(y + textItemHeight);
		rl_top.setVisibility(View.VISIBLE);
		rl_bottom.setVisibility(View.VISIBLE);
		setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
		if (sc != null && fixScrollView) {
			int sch = sc.getHeight();
			if (sch == 0) {
				return;
			}
			// Integer division; with a 900 px viewport, maxh is 600, so a y of 1000 scrolls by
			// 400, bringing the line to two-thirds down the view.
			float maxh = sch * 2 / 3;
			if (y < maxh) {
				// 不需要自动缩进
				return;
			}
			sc.smoothScrollBy(0, (int) (y - maxh));
		}

	}

	protected void initInterceptSongData(List<LyricHelper.LyricSentence> list) {
		// Clears both the views and the text list so a repeat call rebuilds them from scratch
		// instead of appending.
		ll_main.removeAllViews();
		mList_Song.clear();
		String tip = "      ";
		mList_Song.add(tip);
		View linear = View.inflate(getActivity(), R.layout.item_intercept_text, null);
		TextView tv = (TextView) linear.findViewById(R.id.tv);
		tv.setText(tip);
		ll_main.addView(linear);

		for (int i = 0; i < list.size(); i++) {
			mList_Song.add(list.get(i).getContent());
			View view = bindLyricLine(i, list.get(i));
			ll_main.addView(view);
		}
		// 结尾标注
		tip = "      ";
		mList_Song.add(tip);
		linear = View.inflate(getActivity(), R.layout.item_intercept_text, null);
		tv = (TextView) linear.findViewById(R.id.tv);
		tv.setText(tip);
		ll_main.addView(linear);

		// The default places the handles on the boundaries above and below child 1, which selects
		// the first lyric.
		rl_top.setY(textItemHeight - imageItemHeight / 2);

		rl_bottom.setY(textItemHeight * 2 - imageItemHeight / 2);
		selected_end = 1;
		if (endLine + 1 > 0) {
			// The +1 skips the padding row, and bottom uses endLine + 2 so the end line is
			// included; with 40 px rows, startLine 2 and endLine 4 give top 100 and bottom 220,
			// and children 3 to 5 are colored.
			final int top = (startLine + 1) * textItemHeight - imageItemHeight / 2;
			int bottom = (endLine + 1 + 1) * textItemHeight - imageItemHeight / 2;
			rl_top.setY(top);
			rl_bottom.setY(bottom);
			selected_start = Integer.MAX_VALUE;
			for (int i = (startLine + 1); i < (endLine + 1 + 1); i++) {
				if (selected_start > (i - 1)) {
					selected_start = (i - 1);
				}
				selected_end = i;
				ViewGroup vg = (ViewGroup) ll_main.getChildAt(i);// 第1个是空白占位行
				if (vg != null) {
					TextView tvSelected = (TextView) vg.getChildAt(0);
					tvSelected.setTextColor(Color.parseColor("#fe466e"));
				}
			}
			// 第一次定位，执行加载之后，还原歌词位置
			if (fag != null && fag.isfristRerecording && fag.isReRecord) {
				// Runs 100 ms later so the scroll happens after the rows just added have been laid
				// out.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						sc.smoothScrollBy(0, top);
					}
				}, 100);
			}
		} else {
			selected_start = 0;
			ViewGroup vg = (ViewGroup) ll_main.getChildAt(1);
			if (vg != null) {
				TextView tvSelected = (TextView) vg.getChildAt(0);
				tvSelected.setTextColor(Color.parseColor("#fe466e"));
			}
		}

		tv_top.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the ScrollView from intercepting until up or cancel, so dragging a handle
				// does not scroll the list.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The candidate position follows the finger by the raw-screen delta since the
					// last event.
					float y = rl_top.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 下移动
						isUp = false;
						// When the gap exceeds one row plus a handle, the top handle moves alone;
						// otherwise it pushes the bottom handle along, one row below it.
						if (rl_bottom.getY() - rl_top.getY() > minHeight + rl_bottom.getHeight()) {
							// 靠近屏幕底部时自动下移
							if (event.getRawY() >= UIUtil.getInstance().getmScreenHeight() - minHeight - UIUtil.getInstance().dpTopx(60)) {
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(4, 20);
							} else {
								isDown = false;
								rl_top.setY(y);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						} else {
							if (event.getRawY() > UIUtil.getInstance().getmScreenHeight() - minHeight - rl_bottom.getHeight()
									- UIUtil.getInstance().dpTopx(60)) {
								isDown = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(6, 20);
							} else {
								isDown = false;

								// 不能超过最下面
								if (y + minHeight > ll_main.getMeasuredHeight()) {
								} else {
									rl_top.setY(y);
									rl_bottom.setY(y + minHeight);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}
					} else {// 上移动
						isDown = false;
						// Upward drags follow the finger only while the top handle is below zero
						// and the new position stays non-negative; auto-loop 5 starts only when
						// the top is below zero and the finger is within 2 * minHeight + 60 dp of
						// the screen top.
						if (rl_top.getY() <= 0 || lastY >= minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
							if (rl_top.getY() > 0) {
								if (y >= 0) {
									isUp = false;
									rl_top.setY(y);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						} else {
							isUp = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(5, 20);
						}
					}
					// Updating lastY on every move keeps each delta incremental.
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// Release stops any auto loop before snapping, so no queued step moves a
					// handle after it has been aligned.
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
					break;

				}
				return true;
			}
		});

		tv_bottom.setOnTouchListener(new View.OnTouchListener() {
			float lastY = 0.0f;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sc.requestDisallowInterceptTouchEvent(false);
				} else {
					sc.requestDisallowInterceptTouchEvent(true);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					float y = rl_bottom.getY() + (event.getRawY() - lastY);
					if (event.getRawY() - lastY >= 0) {// 下移动
						isUp = false;
						// 靠近屏幕底部时自动下移
						if (lastY > UIUtil.getInstance().getmScreenHeight() - minHeight * 2 - UIUtil.getInstance().dpTopx(44)) {
							isDown = true;
							mHandler_Intercept.removeCallbacksAndMessages(null);
							mHandler_Intercept.sendEmptyMessageDelayed(1, 20);
						} else {
							isDown = false;
							rl_bottom.setY(y);
							setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
						}
					} else {// 上移动
						isDown = false;
						// If the gap exceeds one row, the bottom handle moves alone; at the
						// minimum gap, it drags the top handle along one row above it.
						if (rl_bottom.getY() - rl_top.getY() > minHeight) {
							if (lastY <= minHeight * 2 + UIUtil.getInstance().dpTopx(60)) {
								// 靠近屏幕顶部时自动上移
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(2, 20);
							} else {
								isUp = false;
								rl_bottom.setY(y);
								setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
							}
						} else {
							// Adds an extra 100 px margin to the top edge zone before starting
							// loop 3.
							if (lastY <= minHeight * 2 + 100 + UIUtil.getInstance().dpTopx(60)) {
								isUp = true;
								mHandler_Intercept.removeCallbacksAndMessages(null);
								mHandler_Intercept.sendEmptyMessageDelayed(3, 20);
							} else {
								// Refuses moves that would push the top handle above zero.
								if (y - minHeight >= 0) {
									rl_bottom.setY(y);
									rl_top.setY(y - minHeight);
									setItemTextColor((int) rl_top.getY(), (int) rl_bottom.getY());
								}
							}
						}

					}
					lastY = event.getRawY();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isUp = false;
					isDown = false;
					mHandler_Intercept.removeCallbacksAndMessages(null);
					lastY = event.getRawY();
					setLoactionY((int) rl_top.getY(), (int) rl_bottom.getY());
					break;

				}
				return true;
			}
		});

	}

	private void setItemTextColor(int topY, int bottomY) {
		// The result is recomputed from scratch; if no row is highlighted, selected_start stays
		// Integer.MAX_VALUE.
		selected_start = Integer.MAX_VALUE;
		selected_end = 1;
		// Adding half a handle turns each handle's Y into the boundary line it marks; a row is
		// highlighted when its top Y lies in [top, bottom).
		topY = topY + imageItemHeight / 2;
		bottomY = bottomY + imageItemHeight / 2;
		int count = ll_main.getChildCount();
		for (int i = 0; i < count; i++) {
			if (i != 0) {// 第1个是空白占位行
				ViewGroup vg = (ViewGroup) ll_main.getChildAt(i);
				if (vg != null) {
					TextView tv = (TextView) vg.getChildAt(0);
					int tvY = (int) vg.getY();
					if (topY <= tvY && tvY < bottomY) {
						tv.setTextColor(Color.parseColor("#fe466e"));
						if (selected_start > (i - 1)) {
							selected_start = i - 1;
						}
						selected_end = i;
					} else {
						tv.setTextColor(Color.parseColor("#ffffff"));
					}
				}

			}
		}

	}

	// 调整箭头位置
	private void setLoactionY(int topY, int bottomY) {
		// Rounds each boundary to the nearest multiple of textItemHeight; with 40 px rows, a topY
		// of 95 gives a remainder of 35, at least 20, so it becomes 100, boundary 120.
		int topYF0 = (topY + imageItemHeight / 2) % textItemHeight;
		int bottomYF0 = (bottomY + imageItemHeight / 2) % textItemHeight;
		if (topYF0 >= textItemHeight / 2) {
			topY = topY - topYF0 + textItemHeight;
		} else {
			topY = topY - topYF0;
		}
		if (bottomYF0 >= textItemHeight / 2) {
			bottomY = bottomY - bottomYF0 + textItemHeight;
		} else {
			bottomY = bottomY - bottomYF0;
		}
		if (topY < textItemHeight - imageItemHeight / 2) {
			topY = textItemHeight - imageItemHeight / 2;
		}
		// Keeps the bottom boundary at or above the top of the last padding row.
		if (bottomY > ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2)) {
			bottomY = ll_main.getMeasuredHeight() - (textItemHeight * 2 - imageItemHeight / 2);
		}

		// Keeps the top boundary at or above the top of the last lyric row, so at least one lyric
		// stays selectable.
		if (topY > ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2) {
			topY = ll_main.getMeasuredHeight() - (textItemHeight - imageItemHeight / 2) - textItemHeight * 2;
		}
		// Keeps the bottom boundary at or below the top of child 2, so the first lyric can still
		// be selected.
		if (bottomY < textItemHeight * 2 - imageItemHeight / 2) {
			bottomY = textItemHeight * 2 - imageItemHeight / 2;
		}
		rl_top.setY(topY);
		rl_bottom.setY(bottomY);
		setItemTextColor(topY, bottomY);
	}

	public void show(boolean show) {
		if (fag == null) {
			return;
		}
		// Showing depends on showInterceptSongView succeeding, while hiding always happens.
		if (show) {
			if (showInterceptSongView()) {
				fag.jiege_container.setVisibility(View.VISIBLE);
			}
		} else {
			fag.jiege_container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_toogle_loop) {
			// The loop flag changes only when the clicked view is a MyToggleButtonRed.
			if (v instanceof MyToggleButtonRed) {
				MyToggleButtonRed mtb_loop = (MyToggleButtonRed) v;
				mtb_loop.toggle();
				isLoop = mtb_loop.isChecked();
			}
		} else if (id == R.id.iv_intercept_close) {
			// 关闭选区
			show(false);
			if (fag != null) {
				fag.resumeRecord();
			}
		} else if (id == R.id.tv_sing_intercept) {
			// 进入演唱状态
			if (fag != null) {
				fag.isLoop = isLoop;
			}
			final int top = (int) (rl_top.getY() / textItemHeight);
			final int bottom = (int) (rl_bottom.getY() / textItemHeight) - 1;
			startLine = top;
			endLine = bottom;
			if (fag != null) {
				fag.startLine = top;
			}
			if (fag != null) {
				fag.endLine = bottom;
			}
			if (fag != null) {
				fag.setJieGe();
			}
			show(false);
		}
	}

}
