/*
 * Runs a Cocos2d-x scene full screen and drives it through Story with three overlay buttons:
 * preview, filter and save. Preview fills the shared MVEdit with fixed paths and metadata, then
 * after a delay serializes it with Gson and passes the JSON to Story.startStoryWithJSON. Save
 * reuses that same object with a shorter, synchronous, high-speed setup, so a preview must run
 * before save does anything. The filter button sends a separate MVEdit.Config as JSON to
 * Story.configStoryWithJSON. Story callbacks report end codes, progress and capture end, which
 * become toasts and an on-screen countdown while saving. The _issavingVideo flag also stops the
 * surface callbacks from rebinding or resizing the renderer.
 */
package cn.symetix.gallavia.mv;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.symetix.gallavia.mv.bean.MVEdit;

import com.google.gson.Gson;

import java.io.File;

import org.cocos2dx.cpp.Story;
import org.cocos2dx.cpp.TextureMovieEncoder2;
import org.cocos2dx.cpp.VideoEncoderCore;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer2;
import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class AppActivity extends Activity
{
    /**
     * Request code passed with every write-storage permission request, so a permission result can
     * be matched to this activity's requests.
     */
    private static final int CODE_FOR_WRITE_PERMISSION = 100;
    private FrameLayout mFrameLayout = null;
    private Cocos2dxSurfaceView mSurfaceView = null;
    private TextureMovieEncoder2 mMovieEncoder2 = null;
    private VideoEncoderCore mVcore = null;
    /**
     * Set only by saveVideo. While it is true, the surface callbacks stop binding or resizing the
     * renderer and onStoryProgress drives the progress view.
     */
    private boolean _issavingVideo = false;
    private boolean _isShowedSaveToast = false;
    private TextView progressView = null;
    /**
     * A single MVEdit reused by every preview; each preview overwrites its fields before sending.
     */
    final MVEdit mv = new MVEdit();
    /**
     * Null until the first preview, then the same object as mv, so edits made by saveVideo also
     * change mv.
     */
    MVEdit _previousMVEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the activity's window is visible, so long renders or saves
        // are not cut off by the screen timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Cocos2dxHelper.init(this, new Cocos2dxHelper.Cocos2dxHelperListener() {
            @Override
            public void showDialog(String pTitle, String pMessage) {

            }

            @Override
            public void runOnGLThread(Runnable pRunnable) {
                // Work the engine needs on its GL thread is handed to Cocos2dxRenderer2.runAsync;
                // dialog requests are ignored.
                Cocos2dxRenderer2.runAsync(pRunnable);
            }
        });
        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(framelayout_params);

        // Create cocos surface view
        mSurfaceView = new Cocos2dxSurfaceView(this);
        mFrameLayout.addView(mSurfaceView);
        // Surface lifecycle is forwarded to the renderer by hand. A new or resized surface is
        // skipped while saving, but a destroyed one is always unbound.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if(!_issavingVideo){
                    Cocos2dxRenderer2.bindSurface(holder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if(!_issavingVideo){
                    Cocos2dxRenderer2.onSurfaceSizeChanged(holder.getSurface(), width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Cocos2dxRenderer2.unbindSurface(holder.getSurface());
            }
        });
        setContentView(mFrameLayout);
        // Starts the renderer only after the frame with its surface view has become the content
        // view.
        Cocos2dxRenderer2.run();

        Story.setCallback(new Story.Callback() {
            @Override
            public void onStoryEnd(int ret, int errcode) {
                Log.i("AppActivity", "Story End, err:" + ret + ", errcode:"+errcode);
                Log.i("AppActivity", "Story End, err:" + ret + ", errcode:"+errcode);
                // ret and errcode are enum ordinals from the engine. For example, ret 1 with
                // errcode 0 gives STORY_ERR with STORY_ERR_PARSE_FAILED and the parse-failure
                // toast. An index outside the enum throws ArrayIndexOutOfBoundsException.
                StoryRetValue retValue = StoryRetValue.values()[ret];
                StoryErrorNumber errcodeValude = StoryErrorNumber.values()[errcode];
                String errorMsg="";
                if (retValue == StoryRetValue.STORY_ERR) {
                    if (errcodeValude == StoryErrorNumber.STORY_ERR_PARSE_FAILED) {
                        errorMsg = "解析资源出错";
                    }
                    else if (errcodeValude == StoryErrorNumber.STORY_ERR_NO_SCENE) {
                        errorMsg = "没有场景";
                    }
                }
                else if (retValue == StoryRetValue.STORY_STOPPED) {

                }
                else if (retValue == StoryRetValue.STORY_ENDED) {
                }
                // Only STORY_ERR with a parse or no-scene code fills errorMsg, so the stopped,
                // ended, file-not-found and runtime cases show no toast.
                if(errorMsg.length() > 0){
                    Toast toast = Toast.makeText(AppActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void onStoryChanged() {
                Log.i("AppActivity", "Story Changed (Prepared)");
            }

            @Override
            public void onStoryProgress(float currentTime, float totalTime) {
                Log.i("AppActivity", "Story progess " + currentTime / totalTime * 100 + "   "+currentTime + "/"+totalTime);
                if(_issavingVideo){
                    // The countdown view is only shown while saving; during a plain preview,
                    // progress is just logged.
                    setupProgressView(currentTime, totalTime);
                    // The flag is only ever set here, so the progress-based completion toast shows
                    // once for this activity.
                    if(currentTime >= totalTime && !_isShowedSaveToast){
                        _isShowedSaveToast = true;
                        Toast toast = Toast.makeText(AppActivity.this, "保存完毕", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }

            @Override
            public void onStoryCaptureEnd() {

                Log.i("AppActivity", "Story Capture End");
                // Shown on every capture end, independent of the progress-based toast above.
                Toast toast = Toast.makeText(AppActivity.this, "保存完毕", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The renderer is resumed after super.onResume and paused before super.onPause.
        Cocos2dxRenderer2.onResume();
    }

    @Override
    protected void onPause() {
        Cocos2dxRenderer2.onPause();
        super.onPause();
    }

    private void setupUI(){

        Button btn = new Button(this);
        btn.setText("预览");
        // Sizes are in pixels, so the buttons get physically smaller on denser screens.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 80);
        params.gravity = Gravity.END;
        btn.setLayoutParams(params);
        btn.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));

        final Button btn2 = new Button(this);
        btn2.setText("滤镜");
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(80, 80);
        params2.gravity = Gravity.END | Gravity.BOTTOM;
        btn2.setLayoutParams(params2);
        btn2.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));

        final Button saveVideoBtn = new Button(this);
        saveVideoBtn.setText("保存");
        saveVideoBtn.setTextSize(16);
        saveVideoBtn.setTextColor(Color.RED);
        FrameLayout.LayoutParams paramsSaveVideo = new FrameLayout.LayoutParams(90, 80);
        paramsSaveVideo.gravity = Gravity.START | Gravity.BOTTOM;
        saveVideoBtn.setLayoutParams(paramsSaveVideo);
        saveVideoBtn.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));

        mFrameLayout.addView(btn);
        mFrameLayout.addView(btn2);
        mFrameLayout.addView(saveVideoBtn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The color changes before the permission check, so the button is recolored even
                // when the click is rejected.
                v.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));
                if(!checkUserPermissionToStorage()) ///外部存储读写权限请求
                {
                    return;
                }

                previewVideo();
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                if(!checkUserPermissionToStorage()) ///外部存储读写权限请求
                {
                    return;
                }

                configFilter();
            }
        });

        saveVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                if(!checkUserPermissionToStorage()) ///外部存储读写权限请求
                {
                    return;
                }

                saveVideo();
            }
        });
    }

    private void setupProgressView(final float currentTime, final float totalTime) {
        // runOnUiThread runs the block at once if called on the UI thread or queues it there
        // otherwise, so the view is only touched on that thread, whichever thread reports
        // progress.
        AppActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call only creates and adds the empty view; its text is set from the
                // second progress call onward.
                if(progressView == null){
                    TextView textView = new TextView(AppActivity.this);
                    FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(6 * 100, 3 * 100);
                    textViewLayoutParams.gravity = Gravity.CENTER;
                    textView.setLayoutParams(textViewLayoutParams);
                    textView.setBackgroundColor(Color.CYAN);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(24);
                    textView.setText("");
                    mFrameLayout.addView(textView);
                    progressView = textView;
                } else {
                    // For example, totalTime 100 and currentTime 25 give a total of 100.00 and a
                    // remaining time of 75.00. The width of 3 is a minimum, so longer values are
                    // not cut.
                    String str =  String.format("视频总长:%03.2f\n 剩余:%03.2f", totalTime, totalTime-currentTime);
                    progressView.setText(str);
                }
            }
        });
    }

    private void previewVideo() {
        //获取写SD卡的权限
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is missing, nothing is previewed and a permission request is made
        // instead.
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {

            // Lyric, image and video assets are all looked up under the mv folder of external
            // storage.
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mv";
            File file = new File(rootPath);
            if(!file.exists()){
            }
            //!assets存放文件名称(模版)
            mv.themename = "mv_3.zip";
            //!assets存放文件夹
            mv.videoeditroot = rootPath;
            //!歌词
            mv.lrc = rootPath + "/RedSun.lrcx";
            //!歌曲开始时间
            mv.starttime = 0;
            //!录制视频总时间
            mv.duration = 200;
            //!编码使用的脚本
            mv.luaencode = "encode";
            mv.assets.stinger = rootPath + "/stinger.png";
            mv.assets.blackpic = rootPath + "/blackcover.png";
            mv.assets.transpic = rootPath + "/transparent.png";
            mv.assets.coverpic = rootPath + "/watermask.png";
            mv.assets.font = "PingFang_Bold.zip";
            mv.assets.uvideo = rootPath + "/video.mp4";

            //!歌名字符串。
            mv.props.title = "青花瓷";
            //!歌手字符串。
            mv.props.singer = "任贤齐";
            //!是否显示错误吐丝。
            mv.props.toast = false;
            //!歌词开始时间
            mv.props.lyric_start_time = 0;
            mv.config = null;
            mv.path = "all.lua";
            mv.reload = true;
            mv.async = true;

            // Remembers this setup so saveVideo can resend it; because it is the same object, no
            // copy is made.
            _previousMVEdit = mv;
            // mv is serialized inside the delayed task, so the JSON reflects its fields when the
            // task runs, not when it was scheduled.
            Cocos2dxRenderer2.runUIDelay(1.2f, new Runnable() {
                @Override
                public void run() {
                    // Preview
                    Gson gson = new Gson();
                    String str = gson.toJson(mv);
                    Story.startStoryWithJSON(str);
                }
            });

        } else {
            //!如果没有写SD权限，则请求权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
        }
    }

    private void configFilter() {
        // The filter setup is sent on its own and is not stored in mv, whose config is reset to
        // null by each preview.
        MVEdit.Config config = new MVEdit.Config();
        config.cmd = "addfilter";
        config.type = "faceu";
        config.root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mv";
        config.mid = "10005";
        config.crypt = true;
        Gson gson = new Gson();
        String str = gson.toJson(config);
        // Gson turns the Config fields into JSON keys of the same names for Story to read.
        Story.configStoryWithJSON(str);
    }

    private void saveVideo() {
        // nothing to save until a preview has been started
        if (_previousMVEdit == null) {
            return;
        }
        // Set before the delayed start so that surface callbacks and progress handling switch to
        // saving mode at once.
        _issavingVideo = true;
        // Compared with the preview's 200, the saved run gets duration 100 and runs synchronously
        // at high speed with framerate 20. A later preview restores duration and async but leaves
        // high_speed and framerate as set here.
        _previousMVEdit.duration = 100;
        _previousMVEdit.async = false;
        _previousMVEdit.high_speed = true;
        _previousMVEdit.framerate = 20;
        // save the video
        Cocos2dxRenderer2.runUIDelay(1.1f, new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                String str = gson.toJson(_previousMVEdit);
                Story.startStoryWithJSON(str);
            }
        });
    }

    //!如果已经获得Storage的请求权限，直接返回true;
    private boolean checkUserPermissionToStorage() {
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When permission is missing, the request is started, a toast is shown, and false is
        // returned without waiting for the user's answer.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_FOR_WRITE_PERMISSION);
            Toast toast = Toast.makeText(this, "没有SD卡权限", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }

    /**
     * The order must follow the engine's result codes, since onStoryEnd picks a value by ordinal;
     * reordering or inserting entries changes the meaning of each code.
     */
    enum StoryRetValue {
        STORY_NOERR,
        STORY_ERR,
        STORY_STOPPED,
        STORY_ENDED
    }

    /**
     * Also indexed by ordinal in onStoryEnd, so the order here must match the engine's error
     * numbers.
     */
    enum StoryErrorNumber {
        STORY_ERR_PARSE_FAILED,
        STORY_ERR_NO_SCENE,
        STORY_ERR_FILE_NOT_FOUND,
        STORY_ERR_RUNTIME
    }

}
