/*
 * Shows a user's album photos as a switching slideshow, falling back to a cover picture or the mic
 * user's face when no album image is usable. A caller starts a load through an initData method,
 * which builds an Account, attaches albumListener and requests up to max_pic_size albums. The
 * listener gathers the non-empty image URLs and hands them to the ImageSwitcher, or calls
 * showNoAlbum. Each image change is passed to handleNewImage and reported to imageListener when
 * one is set. albumsAccount marks the request whose answer is still wanted, and cancelTimer clears
 * it along with both views so that late answers are dropped.
 */
package cn.symetix.gallavia.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.imgswitch.ImageSwitcher;
import com.garretra.kshare.widget.imgswitch.ImageTransformController;

import java.util.LinkedList;
import java.util.List;

public class PlayImageView_New extends ImageTransformController {
	private String TAG = PlayImageView_New.class.getSimpleName();
	
    /**
     * The request in flight or last answered; null after cancelTimer, which makes any pending
     * reply be ignored.
     */
    private Account albumsAccount;
    /**
     * Fallback picture for showNoAlbum, taken from the WeiBo's face_original or else its
     * cover_img.
     */
    protected String cover_img;
    
    private static final int max_pic_size = 50;

    /**
     * Optional; every success, failure and cancel path notifies it, so callers can stop waiting.
     */
    public PlayImageListener imageListener;
    final ImageSwitcher imageSwitcher;
    
    public ImageView getImageView1() {
    	return imageViewOne;
    }

	public PlayImageView_New(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Must exist before doInit, which registers the change callback on it.
        imageSwitcher = new ImageSwitcher(context);
        doInit();
    }

    public PlayImageView_New(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageSwitcher = new ImageSwitcher(context);
        doInit();
    }

    public PlayImageView_New(Context context) {
        super(context);
        imageSwitcher = new ImageSwitcher(context);
        doInit();
    }

    private void doInit() {
        imageSwitcher.configAnimationTransitionDuration(5.0, 1.1);
        imageSwitcher.setOnImageChangeListener((bitmap, url) -> {
			if (imageListener != null) {
				imageListener.onImageShow();
			}
			// The second argument is true only when the switcher holds more than one URL, e.g. 3
			// URLs give true and 1 gives false.
			handleNewImage(bitmap, imageSwitcher.getURLSize() > 1);
		});
    }

    private SimpleRequestListener albumListener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj request) {
            // Drops replies from an Account that a later initData call has replaced or that
            // cancelTimer has dropped.
            if (request != albumsAccount) return;
            if (albumsAccount != null && albumsAccount.albums != null
                    && albumsAccount.albums.size() != 0) {
                imageSwitcher.stopSwitching();
                List<String> list = new LinkedList<>();
                for (UserAlbum album : albumsAccount.albums) {
                    if (!TextUtils.isEmpty(album.image)) {
                    		list.add(album.image);
                        // The request already asks for at most max_pic_size albums; this cap also
                        // bounds the list if more come back.
                        if (list.size() > max_pic_size) {
                            break;
                        }
                    }
                }
                // Albums may exist but all have empty image fields; that counts as no album.
                if (list.isEmpty()) {
                	showNoAlbum();
                } else {
                    if (imageViewOne.getScaleType() != ImageView.ScaleType.CENTER_CROP)
                        imageViewOne.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageSwitcher.loadUrls(list);
                }
            } else {
            		showNoAlbum();
            }
        }
        
        @Override
        public void onRequestFailed(RequestObj request) {
        		// Failure and cancel do not call showNoAlbum; they only release the listener.
        		super.onRequestFailed(request);
        		if (imageListener != null) {
        			imageListener.onImageShow();
        		}
        }
        
        @Override
        public void onRequestCancel(RequestObj request) {
        		super.onRequestCancel(request);
        		if (imageListener != null) {
        			imageListener.onImageShow();
        		}
        }
        
    };

	private void showNoAlbum() {
		// Skips all view work while the hosting activity is closing.
		if (getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) return;
		imageSwitcher.stopSwitching();
		// This also nulls albumsAccount, so a later initData for the same uid reloads instead of
		// returning early.
		cancelTimer();
		if (TextUtils.isEmpty(cover_img)) {
			if (imageListener != null) {
				imageListener.onImageShow();
			} else if (LiveRoomShareObject.getInstance().getRoom() != null) {
				User mic = LiveRoomShareObject.getInstance().getMicUser();
				if (mic == null) return;
				// No mic user, or a room where isHC() is true, leaves the view cleared by
				// cancelTimer.
				if (RoomHCInfo.get().isHC()) return;
				if (imageViewOne.getScaleType() != ImageView.ScaleType.CENTER_INSIDE) {
					imageViewOne.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				if (!TextUtils.isEmpty(mic.mFace)) {
					GlideApp.with(imageViewOne).load(mic.mFace).centerCrop().into(imageViewOne);
				} else {
					imageViewOne.setImageResource(R.drawable.icon_full_live_no_mic2);
				}
				imageViewOne.setVisibility(View.VISIBLE);
				imageViewOne.setAlpha(1f);
			}
		} else {
			GlideApp.with(getContext()).load(cover_img).listener(new RequestListener<Drawable>() {

				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
						boolean isFirstResource) {
					if (imageListener != null) {
						imageListener.onImageShow();
					}
					// Returning false lets Glide still set the image or error on imageViewOne as
					// usual.
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					if (imageListener != null) {
						imageListener.onImageShow();
					}
					return false;
				}
				
			}).centerCrop().into(imageViewOne);
			imageViewOne.setVisibility(View.VISIBLE);
			imageViewOne.setAlpha(1f);
		}
	}
    /**
     * True only once a reply with at least one album has arrived for the current request.
     */
    public boolean hasAlbum() {
		return albumsAccount != null && albumsAccount.albums!=null && albumsAccount.albums.size()>0;
	}

    private boolean mIsMyCpRoom = false;
	public void setIsMyCpRoom(boolean isMyCpRoom) {
		mIsMyCpRoom = isMyCpRoom;
	}
	
	public void initData(WeiBo result) {
        if (result == null) return;
        // Same uid as the current request means the load is already done or running, so nothing
        // restarts.
        if (albumsAccount != null && TextUtils.equals(result.uid, albumsAccount.uid)) return;
    		if (result != null) {
    			String cover = result.face_original;
    			// Example: an empty face_original with a non-empty cover_img makes cover_img the
    			// fallback.
    			cover_img = TextUtils.isEmpty(cover) ? result.cover_img : cover;
    		}
        getAlbumsByAPI(result);
    }
    
    private void getAlbumsByAPI(WeiBo result) {
        albumsAccount = new Account(result.username);
        albumsAccount.uid = result.uid;
        albumsAccount.setListener(albumListener);
        albumsAccount.mFcid = result.fcid;
        // Asks for the first page, offset 0, with max_pic_size albums.
        albumsAccount.getUserAlbums(0, max_pic_size);
    }

    public void setImageDrawable(Drawable drawable) {
    }

    private void showNull() {
        if (imageViewOne!=null) {
		imageViewOne.clearAnimation();
		imageViewOne.setImageDrawable(null);
	}
	if (imageViewTwo!=null) {
		imageViewTwo.clearAnimation();
		imageViewTwo.setImageDrawable(null);
	}
    }
    
    /**
     * Clears both views, stops switching and forgets the request; it runs before every fresh load
     * in initData2.
     */
    public void cancelTimer() {
        ULog.out(TAG, "cancelTimer...");
        showNull();
        imageSwitcher.stopSwitching();
        albumsAccount = null;
    }

    public void destory() {
		cancelTimer();
		imageSwitcher.clean();
		albumsAccount = null;
    }

    public void initData(String uid) {
    }

    /**
     * When the room has its own background, the album slideshow is cleared and no request is made.
     */
    public void initData2(String uid) {
        ULog.out(TAG, "   initData2...");
        if (RoomUtils.hasRoomBg(LiveRoomShareObject.getInstance().getRoom())) {
            cancelTimer();
            return;
        }
        if (albumsAccount != null && TextUtils.equals(uid, albumsAccount.uid))
            return;
        // Stops the previous slideshow before a different uid's albums replace it.
        cancelTimer();
        albumsAccount = new Account();
        albumsAccount.iscpAccount = mIsMyCpRoom;
        albumsAccount.uid = uid;
        albumsAccount.setListener(albumListener);
        albumsAccount.getUserAlbums(0, max_pic_size);
    }

    /**
     * Unlike initData2, this neither checks the uid nor clears the old slideshow first; the new
     * Account simply makes replies to the old one ignored.
     */
    public void initData3(String uid) {
        albumsAccount = new Account();
        albumsAccount.iscpAccount = mIsMyCpRoom;
        albumsAccount.uid = uid;
        albumsAccount.setListener(albumListener);
        albumsAccount.getUserAlbums(0, max_pic_size);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling albumsAccount here means replies arriving after detach fail the identity check
        // and change nothing.
        cancelTimer();
    }
    
    @Override
    public void setVisibility(int visibility) {
    		super.setVisibility(visibility);
    		ULog.d(TAG, "visibility:"+visibility);
    }
}
