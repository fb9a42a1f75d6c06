/*
 * Builds the screen that either creates a new song list or edits an existing one, with the public
 * isCreate flag choosing the mode; it must be set before onCreateView runs. onCreateView binds the
 * views, then initView sets the labels, counters and keyboard handling, then initData, in edit
 * mode only, loads the existing list into mSongList and copies its name, description and cover
 * into the form. A cover picked from the gallery or camera comes back through onActivityResult,
 * which shows it with setCover and stores its path in mSongList.uploadImg. create builds a fresh
 * SongList from mSongList's id, songs and upload path plus the trimmed form text, sends an add or
 * update request, and closes the activity when it succeeds.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.KeyBoardUtil;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.utils.CameraUtil;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.SongListList;
import com.garretra.kshare.utils.DrawableGaosi;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.yescpu.keyboardchangelib.KeyboardChangeListener;

import java.io.File;

/**
 * Implements KeyboardListener so that onKeyboardChange can keep the scroll view above the soft
 * keyboard.
 */
public class NewSongListFragment extends BaseFragment implements KeyboardChangeListener.KeyboardListener {

	/**
	 * The public view fields are filled by NewSongListFragment_ViewBinding when onCreateView calls
	 * ButterKnife.bind, and set back to null by its unbind.
	 */
	public ViewGroup ll_cover;
	public ImageView iv_bg;
	public ImageView iv_cover;
	public TextView tv_cover;

	public TextView head_title;
	public ImageView head_back;
	public Button head_right;
	public  View head_line;
	public ViewGroup head_layout;

	public EditText et_name;
	public TextView tv_name_length;
	public EditText et_desc;
	public TextView tv_desc_length;

	public ScrollView mScrollView;


	/**
	 * True selects create mode and false selects edit mode. initView, initData, create and the
	 * result listener all read it, so it has to be set before the view is created.
	 */
	public boolean isCreate;
	private KeyboardChangeListener mKeyboardChangeListener;


	/**
	 * Static, so it holds only the bitmap and the target view, not the fragment. doInBackground
	 * runs the bitmap through ImageUtil.cutReflectImage with argument 2 and then
	 * DrawableGaosi.blurBitmap off the UI thread, and onPostExecute sets the result on iv_bg; a
	 * null bitmap gives a null drawable and leaves iv_bg unchanged.
	 */
	public static class CreateBlurImageTask extends AsyncTask<Void, Void, Drawable> {
		private Bitmap mBitmap;
		private ImageView iv_bg;

		public CreateBlurImageTask(Bitmap bitmap, ImageView iv_bg) {
			this.mBitmap = bitmap;
			this.iv_bg = iv_bg;
		}

		@Override
		protected Drawable doInBackground(Void... voids) {
			Drawable bitmapDrawable = null;
			if (mBitmap != null) {
				Bitmap bmap = ImageUtil.cutReflectImage(mBitmap, 2);
				bitmapDrawable = DrawableGaosi.blurBitmap(bmap);
			}
			return bitmapDrawable;
		}

		@Override
		protected void onPostExecute(Drawable bitmapDrawable) {
			if (bitmapDrawable != null) {
				iv_bg.setImageDrawable(bitmapDrawable);
			}
		}
	}

	/**
	 * Created by the first showProgressDialog call and reused after that; later calls only change
	 * its title.
	 */
	private ProgressLoadingDialog dialog;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Used only to delay closing
	 * the screen after an update that uploads a cover.
	 */
	private Handler mHandler = new Handler();
	/**
	 * cameraFile is the capture file returned by CameraUtil.gotoSysCamera and passed back into
	 * CameraUtil.onActivityResult; scrolFile is the last image file accepted as the cover.
	 */
	private File scrolFile, cameraFile;
	/**
	 * In edit mode this holds the loaded list; in both modes it holds the pending cover path in
	 * uploadImg. create copies slid, songs and uploadImg from it.
	 */
	private SongList mSongList = new SongList();
	public SongList getSongList() {
		return mSongList;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View ret = inflater.inflate(R.layout.frg_new_song_list, null);
		// Binding has to happen before initView, which uses the bound fields straight away.
		ButterKnife.bind(this, ret);
		// This listener is released in onDestroy.
		mKeyboardChangeListener = KeyboardChangeListener.create(getActivity());
		mKeyboardChangeListener.setKeyboardListener(this);

		initView();
		initData();

		return ret;
	}

	/**
	 * Does nothing in create mode. In edit mode it starts the load of mSongList, and its listener
	 * copies the result into the form.
	 */
	private void initData(){
		if(!isCreate) {
			mSongList.getSongListPrePage(true);
			mSongList.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);

					// Drops the loaded songs, and create copies this field into the request
					// object.
					mSongList.songs = null;
					et_name.setText(mSongList.name);
					et_desc.setText(mSongList.desc);

					// Puts the cursor after the loaded text; a 5-character name, for example,
					// leaves the cursor at index 5.
					et_name.setSelection(et_name.length());
					et_desc.setSelection(et_desc.length());

					setCover(mSongList.pic);
				}
			});
		}
	}

	private void initView(){
		head_right.setVisibility(View.VISIBLE);
		if(isCreate){
			head_title.setText("新建合集");
			tv_cover.setText("添加封面");
			head_right.setText("创建");

			// Create mode starts with the default cover drawable, which also produces the blurred
			// background through setCover.
			setCover(R.drawable.bg_songlist);
		}else{
			head_title.setText("编辑合集");
			tv_cover.setText("修改封面");
			head_right.setText("完成");
		}

		// mutate gives this view its own copy of the drawable state, so alpha 0 makes only this
		// header transparent and not other views that share the background resource.
		head_layout.getBackground().mutate().setAlpha(0);
		head_line.setVisibility(View.GONE);

		// Theme attributes are read only while a Context is attached; otherwise the layout's own
		// colours and icon remain.
		if (getContext()!= null) {
			head_back.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(),
					R.attr.icon_second_back, R.drawable.btn_back));
			head_title.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(),
					R.attr.second_text_normal_color, R.color.bb_text_normal));
			head_right.setTextColor(AttrsUtils.getValueOfColorAttrDefault(getContext(),
					R.attr.second_text_normal_color, R.color.bb_text_normal));
		}

		et_name.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 20, e.g. 7 characters give "7/20". The watcher
				// only displays the count and does not limit the text.
				tv_name_length.setText(s.length() + "/20");
			}
		});
		setEditTextInputSpace(et_name); //禁止输入空格

		et_desc.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Same counter against 140; 32 characters show "32/140".
				tv_desc_length.setText(s.length() + "/140");
			}
		});

		// When the description is being edited and the keyboard opens, ll_cover moves up by a
		// negative top margin equal to et_desc's height, and closing the keyboard sets the margin
		// back to 0. While et_name has focus the margin is left unchanged.
		if(getActivity() != null) {
			KeyBoardUtil.getInstance().addOnSoftKeyBoardVisibleListener(getActivity(), new KeyBoardUtil.IKeyBoardVisibleListener() {
				@Override
				public void onSoftKeyBoardVisible(boolean visibe, int height) {
					ULog.out("IKeyBoardVisibleListener:visible" + visibe + "---height:" + height);

					if(et_name.isFocused()){
						return;
					}

					if(visibe){
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_cover.getLayoutParams();
						lp.setMargins(0, -et_desc.getHeight(), 0, 0);
						ll_cover.setLayoutParams(lp);
					}else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll_cover.getLayoutParams();
						lp.setMargins(0, 0, 0, 0);
						ll_cover.setLayoutParams(lp);
					}
				}
			});
		}
	}


	public void close() {
		getActivity().finish();
	}

	/**
	 * Runs when iv_cover is clicked. Item 0 opens the system picture picker with the activity,
	 * item 1 starts the camera with this fragment, and any other index does nothing.
	 */
	public void selectCover() {
		MMAlert.showAlertListView(getActivity(), getString(R.string.set_cover), getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					// 本地图片
					CameraUtil.gotoSysPic(getActivity());
					break;
				case 1:
					selectCameraPic();
					break;
				}
			}
		});
	}

	// 拍照
	public void selectCameraPic(){
		// Keeps the capture file so that onActivityResult can hand it back to CameraUtil.
		cameraFile = CameraUtil.gotoSysCamera(this);
	}

	/**
	 * Adds the new filter after the field's existing filters instead of replacing them, so filters
	 * that are already set stay active.
	 */
	public void setEditTextInputSpace(EditText editText){
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					                   Spanned dest, int dstart, int dend) {
				// Drops an inserted chunk only when it is exactly one space or one newline;
				// returning "" removes it and null keeps it. A pasted "a b" is a different source,
				// so it passes unchanged.
				if (source.equals(" ") || source.toString().contentEquals("\n"))
					return "";
				return null;
			}
		};

		// Copies the old filters into an array one element longer and puts the new filter last;
		// two existing filters give a three-element array with the new one at index 2.
		InputFilter[] filters = editText.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length+1];
		int srcIdx = 0;
		int dstIdx = 0;
		for (int i = 0; i < filters.length; i++) {
			newFilters[dstIdx++] = filters[srcIdx++];
		}
		newFilters[dstIdx] = filter;
		editText.setFilters(newFilters);
	}

	/**
	 * Runs when head_right is clicked. An empty name is rejected with a toast before the progress
	 * dialog is shown, so this check never leaves the dialog open.
	 */
	public void create() {
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			ToastUtil.showLong(getString(R.string.songlist_create_err));
			return;
		}

		showProgressDialog(getString(isCreate? R.string.songlist_create_now : R.string.songlist_update_now));
		// A new object that carries only slid, songs and uploadImg from mSongList plus the form
		// text. Its listener receives the add or update result.
		final SongList songList = new SongList();
		songList.slid = mSongList.slid;
		songList.songs = mSongList.songs;
		songList.uploadImg = mSongList.uploadImg;

		songList.name = et_name.getText().toString().trim();
		songList.desc = et_desc.getText().toString().trim();

		// Removes every whitespace character still inside the name after trim; "My  List" becomes
		// "MyList".
		songList.name = songList.name.replaceAll("\\s*", "");

		ULog.out("SongList.create(isCreate="+isCreate+"):"+songList);
		// Create mode first fetches the user's existing lists and calls addSongList only from that
		// fetch's finished callback; edit mode calls updateSongList directly.
		if(isCreate){
			final SongListList songlistList = new SongListList();
			songlistList.getSongList();
			songlistList.setListener(new SimpleRequestListener(){
				@Override
				public void onRequestFinished(RequestObj obj) {
					super.onRequestFinished(obj);

					dismissProgressDialog();
					if(songlistList.songlistLists.size() >= Integer.MAX_VALUE){
						ToastUtil.showLong(getString(R.string.songlist_max));
					}else{
						songList.addSongList();
					}
				}

				@Override
				public void onRequestFailed(RequestObj obj) {
					// If the list fetch fails, the dialog closes, the server status is shown, and
					// no add request is sent.
					dismissProgressDialog();
					KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
				}
			});
		}else{
			songList.updateSongList();
		}

		// A single listener handles the result of either addSongList or updateSongList on this
		// songList object.
		songList.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFinished(RequestObj obj) {
				super.onRequestFinished(obj);
				// Skips all UI work when the fragment has no activity or the activity is
				// finishing.
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				ULog.out("songlist.create.result:" + obj);
				if(isCreate){
					dismissProgressDialog();
					ToastUtil.showShort(getString(R.string.songlist_create_success));

					// Opens the detail screen with the slid that songList holds when this result
					// arrives, then closes this screen.
					SongListDetailActivity.launch(NewSongListFragment.this.getContext(), songList.slid);
					if(getActivity() != null){
						getActivity().finish();
					}
				}else{
					// Without a new cover the screen closes at once; with one, the dialog, toast
					// and close wait 3000 ms on mHandler.
					if(songList.uploadImg == null){
						dismissProgressDialog();
						ToastUtil.showShort(getString(R.string.songlist_update_success));

						if(getActivity() != null){
							getActivity().finish();
						}
					}else{
						//有上传图片时，延迟关闭loading
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								ToastUtil.showShort(getString(R.string.songlist_update_success));

								if (getActivity() != null) {
									getActivity().finish();
								}
							}
						}, 3000);
					}
				}
			}

			@Override
			public void onRequestFailed(RequestObj obj) {
				// Closes the dialog and shows the request's status to the user. The screen stays
				// open so the user can retry.
				dismissProgressDialog();
				ULog.out("songlist.create.result:" + obj);
				KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
			}
		});
	}

	/**
	 * Any result other than RESULT_OK is ignored. For request codes other than 4, CameraUtil turns
	 * the result into a file, using cameraFile for camera shots, and that file becomes the cover
	 * and the pending upload. For code 4 the stored scrolFile is reused only if it is non-empty.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ULog.d("songlist", "requestCode: " + requestCode + "; resultCode: " + resultCode);
		if (resultCode != AppCompatActivity.RESULT_OK) {
			return;
		}

		if (requestCode != 4) {
            File file = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
            if (file != null) {
                scrolFile = file;
                setCover(scrolFile);
                mSongList.uploadImg = scrolFile.getPath();
            }
        } else {
			if (scrolFile != null && scrolFile.length() > 0 && resultCode == AppCompatActivity.RESULT_OK) {
				setCover(scrolFile);
				mSongList.uploadImg = scrolFile.getPath();
			}
        }

		// As a final check, uploadImg is set to null unless it names a file that exists, so a path
		// whose file is gone makes create send no image.
		mSongList.uploadImg = mSongList.uploadImg != null && new File(mSongList.uploadImg).exists() ? mSongList.uploadImg : null;
	}



	/**
	 * Takes any source Glide can load, such as a drawable resource id, a File or the pic value
	 * from the server, and does nothing without a Context. The bitmap goes to iv_cover and is also
	 * passed to CreateBlurImageTask for iv_bg.
	 */
	private void setCover(Object pic){
		if(getContext() != null){
			GlideApp.with(getContext()).asBitmap().load(pic).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
					// Loaded as a bitmap, so an animated cover gives its first frame.
					iv_cover.setImageBitmap(bitmap);
					new CreateBlurImageTask(bitmap, iv_bg).execute();
				}
			});
		}
	}


	/**
	 * Back and outside touches cannot cancel the dialog, so only dismissProgressDialog closes it.
	 */
	private void showProgressDialog(String msg) {
		if(dialog == null){
			dialog = new ProgressLoadingDialog(getContext(), msg);
		}else {
			dialog.setTitle(msg);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Does nothing if no dialog has been created or it is not showing.
	 */
	private void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Sets the scroll view's bottom margin to the keyboard height, for example 800 px while the
	 * keyboard is shown and 0 once it is hidden.
	 */
	@Override
	public void onKeyboardChange(boolean isShow, int keyboardHeight) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
		if (isShow) {
			lp.bottomMargin = keyboardHeight;
		} else {
			lp.bottomMargin = 0;
		}
		mScrollView.setLayoutParams(lp);
	}

	/**
	 * Sends the list-changed broadcast every time the fragment is destroyed, whether or not
	 * anything was saved, then releases the keyboard listener created in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getActivity() != null){
			getActivity().sendBroadcast(new Intent("BROADCAST_MINE_SONGLIST_CHANGED"));
		}

		mKeyboardChangeListener.destroy();
	}

	/**
	 * A TextWatcher whose methods do nothing, so the watchers in initView override only
	 * afterTextChanged.
	 */
	private class SimpleTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
