/*
 * A video view that forwards surface size changes only while playing, and restarts playback
 * whenever a pause check is asked for. On snapshot, Video media registers the bitmap with
 * MediaPlayerService under the player's URL and shows it over the video in mImageView. If the
 * bitmap is unusable, it falls back to the player's post image instead. Other media types, or a
 * false useBmpWhenPause, register a null snapshot for that URL.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.symetix.gallavia.player.list.LttPlayer3;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;

public class IjkVideoView3 extends IjkVideoView {

    public IjkVideoView3(Context context) {
        super(context);
    }

    public IjkVideoView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IjkVideoView3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LttPlayer3 player;
    @Override
    protected void onSurfaceChanged(IRenderView.ISurfaceHolder holder, int format, int w, int h) {
    	// Surface changes that arrive while not playing are dropped, so the base class only sees
    	// them during playback.
    	if(!isPlaying())
    		return;
    	
    	super.onSurfaceChanged(holder, format, w, h);
    	
    }
    
    @Override
    protected void setSnapshot(Bitmap bmp){
    	// url_now is the key for every setSnapshot call below and is null when no player is
    	// attached.
    	String url_now = player==null?null:player.getUrl();

    	String curr = mUri==null?null:mUri.toString();
    	
    	// Only Video media keeps a snapshot; every other type registers null for the URL.
    	if (WeiBo.MediaType.Video.equals(mMediaType)) {
    		if(useBmpWhenPause()){
    			// The snapshot is stored before any display check, so a null or recycled bitmap is
    			// also recorded.
    			MediaPlayerService.setSnapshot(bmp,url_now);
    			
    			 Bitmap tmp = bmp;
                 int w = tmp!=null ? tmp.getWidth() : 0;
                 int h = tmp!=null ? tmp.getHeight() : 0;
	         
                 // The video size is saved only when both sides are positive, so a zero size keeps
                 // the last known one for the 16:9 check below.
                 if (mVideoHeight > 0 && mVideoWidth > 0){
                	   MediaPlayerService.playing_info.vw = mVideoWidth;
                       MediaPlayerService.playing_info.vh = mVideoHeight;
                 }
     			
     			if ((bmp != null) && (!bmp.isRecycled()))
     	        {
     	            mImageView.setImageBitmap(bmp);
     	           
     	            // neither the video nor the last known size is 16:9
     	            if ((!Constants.is169(mVideoWidth, mVideoHeight) ) && (!Constants.is169(MediaPlayerService.playing_info.vw, MediaPlayerService.playing_info.vh)))
     	            	mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                else{	                	
	                	// For a 16:9 video, a rotation of 90 gives FIT_CENTER so the whole frame
	                	// shows, while 0 gives CENTER_CROP.
	                	if(getVideoRotationDegree() != 0 )
		                	mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		                else
		                	mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                }
     	            mImageView.setVisibility(View.VISIBLE);
     	        }
                else if(player != null){
                	if(player.weibo != null){
	        			// Uses the post's first frame, or its cover image when first_frame is
	        			// empty.
	        			String strUrl =TextUtils.isEmpty(player.weibo.first_frame) ? player.weibo.cover_img:player.weibo.first_frame;
	        			 ImageLoader.getInstance().displayImage(strUrl, mImageView);
	        			 mImageView.setVisibility(View.VISIBLE);
                	}
                }
			}
    		else{
                // Registers a null snapshot for this URL when bitmaps are not used on pause.
                MediaPlayerService.setSnapshot(null,url_now);
            }
        }else{
	    	MediaPlayerService.setSnapshot(null,url_now);
        }
    }
    
    @Override
    public void checkPaused(String lastUrl) {
        start();
    }
}
