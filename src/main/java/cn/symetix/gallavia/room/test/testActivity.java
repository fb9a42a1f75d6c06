/*
 * Test entry point for a room screen. launch pauses the shared player engine, cancels one
 * notification id and starts this activity with optional room, song and media extras. The activity
 * then sets the data-initialized flag and inflates its sample layout. The roomstart log lines
 * trace each start-up step in order.
 */
package cn.symetix.gallavia.room.test;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;

public class testActivity extends BaseFragmentActivity {
    public static final String ROOM = "room";

    public static void launch(Context context, Room room, Song media, String mMedia) {
       ULog.d("roomstart","launch 001");
        KShareApplication.getInstance().getPlayerEngineInterface().pause();
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification with this id is removed before the room opens.
        nMgr.cancel(667667);
        ULog.d("roomstart","launch 002");
        Intent intent = new Intent(context, testActivity.class);
        // Extras are added only when non-null; the song is cast to Serializable so that the
        // Serializable overload of putExtra is chosen.
        if (null != room) intent.putExtra(ROOM, room);
        ULog.d("roomstart","launch 003");
        if (null != mMedia) intent.putExtra("mMedia", mMedia);
        ULog.d("roomstart","launch 004");
        if (null != media) intent.putExtra("song", (Serializable) media);

        ULog.d("roomstart","launch 005");

        context.startActivity(intent);
        ULog.d("roomstart","launch 006");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the base activity
        // initializes.
        KShareApplication.getInstance().isInitData=true;
        ULog.d("roomstart","activity onCreate 001");
        super.onCreate(savedInstanceState);
        ULog.d("roomstart","activity onCreate 002");
        setContentView(R.layout.activity_room_sample);
        ULog.d("roomstart","activity onCreate 003");
    }
    @Override
    public void onResume() {
        ULog.d("roomstart","onResume begin");
        super.onResume();
        ULog.d("roomstart","onResume end");
    }
    @Override
    public void onAttachedToWindow() {
        ULog.d("roomstart","onAttachedToWindow begin");
        super.onAttachedToWindow();
        ULog.d("roomstart","onAttachedToWindow end");
    }

}
