/*
 * Lists the local recordings held in Channel.getUploadSongs(). It shows a header with a back
 * button that finishes the host activity. The list is reloaded 200 ms after each resume and again
 * on pull-down. A no-result layout is shown whenever the upload list is empty. recovery scans the
 * recording directory for video files not yet in the upload list and adds them to the adapter.
 */
package cn.symetix.gallavia.songstudio;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SongLoadingListAdapter;

import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

public class WorksFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "WorksFragment";

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	private SongLoadingListAdapter mSongAdapter;
	private View no_result_layout;

	private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh() {
			// Reloads straight from the upload list and ends the refresh at once, since no request
			// is involved.
			mSongAdapter.refreshUI(Channel.getUploadSongs());
			mRefreshListView.onRefreshComplete();
		}

		// Left empty: the list only allows pull-down.
		@Override
		public void onPullUpToRefresh() {

		}
	};

	public WorksFragment() {
	}

	public static WorksFragment newInstance() {
		WorksFragment fragment = new WorksFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ULog.d(TAG, "onCreate");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		ULog.d(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");

		// no_result_layout is looked up before initView and stays null if the layout lacks that
		// id.
		final ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_download_song_v3, null);
		no_result_layout = contentView.findViewById(R.id.no_result_layout);

		initView(contentView);


		return contentView;
	}

	@Override
	public void onDestroyView() {
		ULog.d(TAG, "onDestroyView");
		super.onDestroyView();
	}

	/**
	 * Sets the header title and back button, then wires the pull-to-refresh list to an Upload-type
	 * adapter that also shows grades.
	 */
	protected void initView(ViewGroup contentView) {
		
		contentView.findViewById(R.id.public_header_layout).setVisibility(View.VISIBLE);
		((TextView)contentView.findViewById(R.id.public_header_server_textview)).setText("本地录音");
		
		//title
		contentView.findViewById(R.id.public_header_back_btn).setOnClickListener(this);
		

		// List & Adapter
		mRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.public_items_listview);
		mRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mSongAdapter = new SongLoadingListAdapter(getActivity(), Channel.ChannelType.Upload, true);
		mSongAdapter.showGrade();
		mListView.setAdapter(mSongAdapter);
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onResume() {
		ULog.d(TAG, "onResume " + this);
		super.onResume();
		// Data is reloaded 200 ms after resume. updateNoResultView runs at once against the current list.
		delayIninData();
		updateNoResultView();
	}

	private void delayIninData() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		}, 200);
	}

	/**
	 * Does nothing until initView has created the adapter.
	 */
	public void initData() {

		if (mSongAdapter != null) {
			mSongAdapter.refreshUI(Channel.getUploadSongs());
		}
	}

	/**
	 * Files whose names end in "mp4" but not "audio.mp4" are candidates, e.g. song1.mp4 passes and
	 * song1_audio.mp4 is skipped. listFiles returns null when the directory is missing, and that
	 * case is skipped.
	 */
	private void recovery() {
		String songFileDir = CommonUtil.getRecordSongDir();
		File folder = new File(songFileDir);
		File[] files = folder.listFiles();

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				ULog.out("recovery.file name:" + file.getName());
				// 根据文件名做不同的处理
				if (file.getName().endsWith("mp4") && !file.getName().endsWith("audio.mp4")) {
					// Only files whose names are not already in the upload list are added, as
					// Video-type songs whose fileURL is the file path.
					if (!findSongByFileName(file.getName())) {
						ULog.out("recovery!!!!!!!!!!!!!!!!!:" + file.getName());
						Song song = new Song();
						song.fileURL = file.getPath();
						song.setMediaType(WeiBo.MediaType.Video);
						mSongAdapter.addItem(song, true);
					}
				}
			}
		}
	}

	/**
	 * Matches by file name only, not by full path. For example, an entry with fileURL /a/b/x.mp4
	 * matches "x.mp4". Null entries are skipped.
	 */
	private boolean findSongByFileName(String filename) {
		List<Song> listSong = Channel.getUploadSongs();
		if (listSong != null && listSong.size() > 0) {
			ListIterator<Song> itr = listSong.listIterator();
			while (itr.hasNext()) {
				Song entry = itr.next();
				if (entry != null) {
					File file = new File(entry.fileURL);
					ULog.out("recovery.song name:" + file.getName());

					if (file.getName().equals(filename)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns without change if the upload list is null or the view is missing; otherwise the
	 * layout is visible only when the list has zero songs.
	 */
	private void updateNoResultView() {
		if (Channel.getUploadSongs() == null) {
			return;
		}
		if (no_result_layout == null) {
			if (no_result_layout == null) {
				ULog.d(TAG, "no_result_layout == null");
				return;
			} else {
				ULog.d(TAG, "no_result_layout != null");
			}
		}
		if (Channel.getUploadSongs().size() == 0) {
			no_result_layout.setVisibility(View.VISIBLE);
		} else {
			no_result_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_header_back_btn:
			getActivity().finish();
			break;
		}
	}
}
