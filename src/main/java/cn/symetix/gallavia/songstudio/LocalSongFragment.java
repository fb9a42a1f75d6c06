/*
 * Lists local MP3 songs that can be sung. On each resume the fragment checks or asks for storage
 * permission. It then runs a background task that reads matching audio rows from MediaStore. When
 * the folder holds more files than MediaStore returned, the task also probes the extra files with
 * MediaPlayer. The list reaches updateLocalSong on the UI thread, which replaces the adapter's
 * contents and toggles the empty-result view, and tapping a row's button passes that Song to
 * RoomUtil.getMicAndRecord.
 */
package cn.symetix.gallavia.songstudio;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.common.viewholder.SongItemViewHolder;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.RoomUtil;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

public class LocalSongFragment extends Fragment implements View.OnClickListener {

	private View container;
	private ListView mListView;
	private LocalSongAdapter mAdapter;
	private View noResultView;
	/**
	 * Set once the runtime permission request has been made, so later resumes only re-check the
	 * grant instead of asking again.
	 */
	private boolean hasCheckPermission = false;

	public static LocalSongFragment newInstance() {
		LocalSongFragment f = new LocalSongFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and kept in the container field, which initView searches for the
		// list and the empty view.
		this.container = inflater.inflate(R.layout.frag_list_v3, null);
		initView();
		initData();

		return this.container;
	}

	private void initView() {
		View mHeadBack = container.findViewById(R.id.head_layout_back);
		mHeadBack.setVisibility(View.GONE);
		mListView = (ListView) container.findViewById(R.id.public_items_listview);
		mListView.setDividerHeight(0);
		noResultView = container.findViewById(R.id.no_result_layout);
	}

	private void initData() {
		mAdapter = new LocalSongAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	private void refreshLocalSong() {
		// On Android above API 29 with a target above 28, no request is made: without the grant
		// the empty view shows a message for that case and no scan runs.
		if (Build.VERSION.SDK_INT> 29 && getContext().getApplicationInfo().targetSdkVersion>28){
			boolean has_permission = RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (has_permission){
				new GetLocalSongTask().execute();
			}else{
				noResultView.setVisibility(View.VISIBLE);
				TextView textView = ((TextView) noResultView.findViewById(R.id.no_result_text_tip));
				textView.setText(R.string.local_song_empty_for_target_r);
			}
		}else{
			// After the first request, each resume scans only if the grant now exists; if it was
			// refused, nothing is changed here.
			if (hasCheckPermission){
				boolean has_permission = RequestPermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (has_permission){
					new GetLocalSongTask().execute();
				}
			}else{
				// Set before the request so any later call, even one made before the result
				// arrives, takes the branch above.
				hasCheckPermission = true;
				AcTedRxPermission.with(getContext())
						.setRationaleTitle(R.string.permission_title)
						.setRationaleMessage(R.string.permission_storage_message)
						.setRationaleConfirmText(R.string.permission_confirm)
						.setDeniedMessage("无存储权限，请在【设置】中开启")
						.setGotoSettingButtonText("设置")
						.setDeniedCloseButtonText("关闭")
						.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.request()
						.subscribe(new Action1<TedPermissionResult>() {
							@Override
							public void call(TedPermissionResult tedPermissionResult) {
								if (tedPermissionResult.isGranted()){
									new GetLocalSongTask().execute();
								}else{
									ToastUtil.showShort("没有权限，无法获取");
									// Passing null forces the empty view with the generic
									// empty-list text.
									updateNoResultView(null);
								}
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
							}
						});
			}
		}
	}

	private void updateLocalSong(List<Song> list) {
		// The empty view is updated before the adapter null check, so it reflects the result even
		// when there is no adapter.
		updateNoResultView(list);
		if (mAdapter == null)
			return;
		// Contents are replaced, not appended; a null or empty result leaves the adapter empty.
		mAdapter.clearItem();
		if (list != null && list.size() > 0) {
			mAdapter.addItem(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void updateNoResultView(List<Song> list){
		if (list == null || list.size() <= 0) {
			noResultView.setVisibility(View.VISIBLE);
			((TextView) noResultView.findViewById(R.id.no_result_text_tip)).setText(R.string.local_song_empty);
		} else {
			if (noResultView != null)
				noResultView.setVisibility(View.GONE);
		}
	}

	public class LocalSongAdapter extends ArrayListAdapter<Song> {

		public LocalSongAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Song song = (Song) getItem(position);
			SongItemViewHolder holder = null;
			// A recycled row is reused only if it carries a holder tag, otherwise a new row is
			// inflated and its holder stored as the tag; initHolder then resets the holder before
			// this song's fields are set.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.songlist_song_item, null);
				holder = SongItemViewHolder.createViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SongItemViewHolder) convertView.getTag();
			}
			holder.initHolder();

			holder.singer_name.setText(song.singer);
			holder.download_button.setText(R.string.singing);
			// The row position is stored on the button so the shared clickListener can fetch the
			// Song from mList.
			holder.download_button.setTag(position);
			holder.download_button.setOnClickListener(clickListener);
			holder.song_has_pitch.setVisibility(View.GONE);
			holder.tv_ismv.setVisibility(View.GONE);
			holder.song_name.setText(song.name);
			return convertView;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Song otherSong = (Song) mList.get((Integer) v.getTag());
				RoomUtil.getMicAndRecord(mContext, otherSong);
			}
		};

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLocalSong();
	}

	@Override
	public void onClick(View v) {
	}

	private class GetLocalSongTask extends AsyncTask<Void, Void, List<Song>> {
		/**
		 * Column order matters: doInBackground reads the cursor by index, 0 for TITLE through 7
		 * for _ID.
		 */
		String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media._ID };

		String selection = MediaStore.Audio.Media.DATA + " like ? ";
		/**
		 * LIKE pattern matching any DATA path that starts with the local song folder and ends in
		 * .mp3, including files in its subfolders.
		 */
		String[] selectionArgs = new String[] { CommonUtil.getLocalSongDir() + "%.mp3" };

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Song> doInBackground(Void... params) {
			List<Song> listSongs = new ArrayList<Song>();
			try {
				Cursor cursor = getActivity().getContentResolver().query( // 调用智能手机的内容解析者查询SD卡中的音乐文件
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
				// A null cursor skips the MediaStore songs; the folder is still scanned below.
				if (cursor != null) {
				// Reads count rows starting from the first and advances after each read; with
				// count 0 the loop body never runs.
				int count = cursor.getCount(); // 获取音乐文件的数量
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) { // 循环遍历文件，获取MP3音乐信息
					String title = cursor.getString(0); // 获取音乐标题
					String artist = cursor.getString(1); // 获取歌手
					String album = cursor.getString(2); // 获取专辑
					String duration = cursor.getString(3); // 获取音乐时长
					String size = cursor.getString(4); // 获取音乐大小
					String path = cursor.getString(5); // 获取音乐路径
					String display_name = cursor.getString(6); // 获取音乐文件名
					String id = cursor.getString(7); // 获取ID
					cursor.moveToNext(); // 将游标移动到下一个位置

                    Song song = new Song(path, null);
                    // Local songs get bzid "-1", isLocal true and a uid built from the MediaStore
                    // _ID and the song's uuid.
                    song.bzid = "-1";
                    song.name = title;
                    song.singer = artist;
                    song.isLocal = true;
                    song.uid = Song.makeLocalSongUID(id, song.uuid);
                    song.mDuration = duration;
                    listSongs.add(song);
				}
				cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HashMap<String, File> fileMap = new HashMap<String, File>();
			fileMap = FileUtils.getFilesMap(new File(CommonUtil.getLocalSongDir()), fileMap);
			// The folder scan runs only when MediaStore returned fewer songs than the folder has
			// files; e.g. 3 songs and 5 files removes 3 keys and probes the remaining 2, while 5
			// and 5 skips probing entirely.
			if (listSongs.size() < fileMap.size()) {
				for (int i = 0; i < listSongs.size(); i++) {
					// Keys equal to a listed song's fileURL are removed, so those files are not
					// probed a second time.
					fileMap.remove(listSongs.get(i).fileURL);
				}
				Iterator<File> it = fileMap.values().iterator();
				while (it.hasNext()) {
					try {
						File f = it.next();
						MediaPlayer mp = new MediaPlayer();
						int song_duration;
						// Preparing the player yields the duration; release runs in finally so the
						// player is freed even if setDataSource or prepare throws, and the outer
						// catch then skips that file.
						try {
							mp.setDataSource(f.getPath());
							mp.prepare();
							song_duration = mp.getDuration();
						} finally {
							mp.release();
						}
						// Files without a positive duration are left out.
						if (song_duration > 0) {
                            Song song = new Song(f.getPath(), null);
                            song.bzid = "-1";
                            // Folder-only files use the file name with its extension as title and
                            // a fixed text as singer, and the uid comes from the path's hashCode.
                            song.name = f.getName();
                            song.singer = "未知";
                            song.isLocal = true;
                            song.uid = Song.makeLocalSongUID(f.getPath().hashCode() + "", song.uuid);
                            song.mDuration = song_duration + "";
                            listSongs.add(song);
						}
					} catch (Exception e) {

					}
				}
			}
			return listSongs;
		}

		@Override
		protected void onPostExecute(List<Song> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the adapter and views can be updated here.
			updateLocalSong(result);
		}

	}
}
