/*
 * Shows a user's album as a grid of four thumbnails per list row. When the viewed user is the
 * signed-in user, it also lets them pick or shoot a picture and upload it. Each resume calls
 * initDate, which asks the Account to fetch albums, and albumListener then fills the adapter. An
 * upload starts in onClick's dialog, which opens the system picker or the camera. onActivityResult
 * stores the returned file in scrolFile and, on request code 4, uploads it, after which the
 * listener prepends the local file to the grid.
 */
package cn.symetix.gallavia.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.album.AlbumActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.widget.MMAlert;

import java.io.File;

public class ImageListActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Created once in initDate from the "UID" extra and reused on later resumes; its albums list
	 * is what the adapter copies after each fetch.
	 */
	private Account account;
	
	private ListView mListView;
	private ImageListAdapter mAdapter;
	
	/**
	 * Latest picture returned by the picker or camera; it is uploaded on request code 4 and shown
	 * locally once the upload succeeds.
	 */
	private File scrolFile;
	/**
	 * File handed out by CameraUtil when the camera opens, and passed back to
	 * CameraUtil.onActivityResult to resolve the shot.
	 */
	private File cameraFile;
	
	private View backBtn;
	private TextView mTitle;
	
	/**
	 * Receives the results of both the album fetch and the upload issued through account; failures
	 * show the status toast.
	 */
	private SimpleRequestListener albumListener = new SimpleRequestListener() {

		@Override
		public void onRequestFailed(RequestObj obj) {
			KShareUtil.showToastJsonStatus(ImageListActivity.this, obj);
		}

		@Override
		public void onRequestFinished(RequestObj obj) {
			switch (obj.getAPIKey()) {
			case APIKEY_UploadUserAlbums:
				Toaster.showLong(ImageListActivity.this, R.string.success_upload_pic);
				sendBroadcast(new Intent("BROADCAST_ALBUMS_MODIFY"));
				if(scrolFile!=null){
					UserAlbum userAlbum = new UserAlbum();
					userAlbum.simage = "file://"+scrolFile.getPath();
					mAdapter.getList().add(0, userAlbum);
					mAdapter.notifyDataSetChanged();
					mTitle.setText(mAdapter.getList().size()+"张");
				}
				break;
			case APIKEY_GetUserAlbums:
				// Replaces the whole list with the fetched albums, so repeated resumes do not
				// duplicate items.
				mAdapter.clearItem();
				mAdapter.addItem(account.albums);
				mTitle.setText(account.albums.size()+"张");
				break;
			}
		}
		
	};
	
	/**
	 * Opens AlbumActivity with an Account carrying only the uid under "key_album_user".
	 */
	public static void launch(Context context, String uid) {
		Intent intent = new Intent(context, AlbumActivity.class);
		Account account = new Account();
		account.uid = uid;
		intent.putExtra("key_album_user", account);
		context.startActivity(intent);
	}
	
	/**
	 * Same as launch, but also sets iscpAccount to true on the passed Account.
	 */
	public static void launch2(Context context, String uid) {
		Intent intent = new Intent(context, AlbumActivity.class);
		Account account = new Account();
		account.uid = uid;
		account.iscpAccount=true;
		intent.putExtra("key_album_user", account);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_list);
		findViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initDate();
	}

	private void findViews() {
		backBtn = findViewById(R.id.public_head_back_img);
		backBtn.setOnClickListener(this);
		mTitle=(TextView)findViewById(R.id.public_head_title);
		mTitle.setText("相册");
		
		mListView = (ListView)findViewById(R.id.public_items_listview);
		
		mListView.setDividerHeight(0);
		
		// Lets images keep loading during a slow scroll but pauses loading while the list flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoaderUtil.getInstance(), false, true);
		mListView.setOnScrollListener(listener);
	}
	
	/**
	 * The adapter and account are built only on the first call, while the album request runs on
	 * every call.
	 */
	private void initDate() {
		if(mAdapter == null) {
			mAdapter = new ImageListAdapter(this);
			mListView.setAdapter(mAdapter);
		}

		if(account == null) {
			String uid;
			account = new Account();
			uid = getIntent().getStringExtra("UID");
			account.uid = uid;
			account.setListener(albumListener);
		}
		
		account.getUserAlbums();
		
		// The upload button appears only on the signed-in user's own album; with no "UID" extra,
		// account.uid is null, equalsIgnoreCase returns false and the button stays hidden.
		if(Session.getCurrentAccount().uid.equalsIgnoreCase(account.uid)) {
			Button headRight = (Button) findViewById(R.id.public_head_right);
			headRight.setBackgroundDrawable(null);
			headRight.setVisibility(View.VISIBLE);
			headRight.setText(R.string.begin_upload);
			headRight.setTextAppearance(this, R.style.head_right_text);
			headRight.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back_img:
			finish();
			break;
		case R.id.public_head_right:
			// Item 0 opens the system picture picker and item 1 the camera.
			MMAlert.showAlertListView(this, getString(R.string.alert_upload_pic), getResources().getStringArray(R.array.alert_upload_pic_item), null, true, new MMAlert.OnAlertSelectId() {

				@Override
				public void onClick(int which) {
					switch (which) {
					case 0:
						CameraUtil.gotoSysPic(ImageListActivity.this);
						break;
					case 1:
						selectCameraPic();
						break;
					}
				}
			});
			break;
		}
	}
	
	private class ImageListAdapter extends ArrayListAdapter<UserAlbum> implements View.OnClickListener {
		private final static int ITEM_MARGE = 15;
		private final static int ITEMS = 4;
		/**
		 * Row height in pixels, computed for the first holder and then cached; -1 means not yet
		 * computed.
		 */
		private int item_height = -1;
		DisplayImageOptions options;
		private ImageLoader imgLoader;
		
		public ImageListAdapter(Activity actvity) {
			super(actvity);
			options = ImageUtil.getDefaultOption();
			imgLoader = ImageLoaderUtil.getInstance();
		}
		
		@Override
		public int getCount() {
			// Counts rows, not images, as the ceiling of size over four: 10 images give 10/4+1 = 3
			// rows, and 8 give 2.
			return mList.size()%ITEMS==0?mList.size()/ITEMS:mList.size()/ITEMS+1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView != null && convertView.getTag() != null)
				holder = (ViewHolder) convertView.getTag();
			else {
				convertView = mInflater.inflate(R.layout.photo_list_item, null);
				holder = createHolder(convertView);
				convertView.setTag(holder);
			}
			ImageView[] imageViews = new ImageView[]{holder.image01, holder.image02, holder.image03, holder.image04};
			int index;
			for (int i = 0; i < ITEMS; i++) {
				// Absolute list index of slot i in this row, e.g. row 2 slot 1 is 9; slots past
				// the end become invisible so the row keeps its four-column spacing.
				index = position*ITEMS+i;
				if(index<mList.size()){
					imageViews[i].setVisibility(View.VISIBLE);
					UserAlbum item = mList.get(index);
					// The absolute index is stored on the view for onClick; a null item shows the
					// default drawable but stays clickable.
					imageViews[i].setTag(new Integer(index));
					if(item != null) {
						imgLoader.displayImage(item.simage, imageViews[i], options);
					} else {
						imageViews[i].setImageResource(R.drawable.default_my);
					}
				}else{
					imageViews[i].setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
		
		private void initHolderHeight(View convertView) {
			if(item_height<0){
				// Screen width minus the 15 dp margin converted to pixels, with a quarter of it
				// used as the row height; e.g. 1080 px at density 3 gives (1080-45)/4 = 258 px.
				int width = UIUtil.getInstance().getmScreenWidth() - (int)(ITEM_MARGE *UIUtil.getInstance().getDensity() );
				item_height=width/ITEMS;
			}
			
			View layout = convertView.findViewById(R.id.photo_list_layout);
			android.view.ViewGroup.LayoutParams params = layout.getLayoutParams();
			params.height=item_height;
			layout.setLayoutParams(params);
		}
		
		private ViewHolder createHolder(View v) {
			ViewHolder holder = new ViewHolder();
			initHolderHeight(v);
			holder.image01 = (ImageView)v.findViewById(R.id.imageview01);
			holder.image01.setOnClickListener(this);
			holder.image02 = (ImageView)v.findViewById(R.id.imageview02);
			holder.image02.setOnClickListener(this);
			holder.image03 = (ImageView)v.findViewById(R.id.imageview03);
			holder.image03.setOnClickListener(this);
			holder.image04 = (ImageView)v.findViewById(R.id.imageview04);
			holder.image04.setOnClickListener(this);
			return holder;
		}
		
		class ViewHolder {
            ImageView image01, image02, image03, image04;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview01:
			case R.id.imageview02:
			case R.id.imageview03:
			case R.id.imageview04:
				Object obj=v.getTag();
				if(obj instanceof Integer){
					// Opens the detail screen with the shared account and the tapped image's
					// absolute index.
					ImageDetailActivity.launch(mContext, account, (Integer)obj);
				}
				break;
			}
		}
	}
	
	/**选择相机
	 * 
	 */
	public void selectCameraPic() {
		cameraFile = CameraUtil.gotoSysCamera(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of any request are ignored.
		if(resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
		case 4:
			// Uploads only when a picture exists and is non-empty; albumListener handles the
			// outcome.
			if (scrolFile != null && scrolFile.length() > 0 && resultCode == RESULT_OK) {
				account.uploadImg = scrolFile.getPath();
				account.uploadUserAlbums();
			}
			break;
		case CameraUtil.CAMERA_PIC:
		case CameraUtil.ALBUM_PIC:
			File temp = CameraUtil.onActivityResult(requestCode, resultCode, data, cameraFile, this);
			// A null result keeps any earlier picture in scrolFile.
			if(temp != null)
				scrolFile = temp;
			break;
		}
	}
}
