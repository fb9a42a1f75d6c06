/*
 * Shows each room game as a grid cell and lets a tap either send the game or download it. bindData
 * loads the icon with Glide and shows the download badge when RoomGameHelper reports the game
 * isn't downloaded. On a tap it asks the helper again: a downloaded game is posted to EventBus as
 * a GameMsg, otherwise a download starts. MyFileCallBack switches the row between progress bar and
 * badge, and on success refreshes the whole list. onDestory releases the helper and unregisters
 * the last callback.
 */
package cn.symetix.gallavia.input.phiz.game;

import android.content.Context;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.RoomGameMsg;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

class GameItemAdapter extends BaseRecyclerAdapter<RoomGameMsg.Game> {

    private RoomGameHelper helper = new RoomGameHelper();

    GameItemAdapter(Context context, int resLayoutId) {
        super(context, resLayoutId);
    }

    @Override
    public void bindData(RecyclerViewHolder holder, final RoomGameMsg.Game data, final int position) {
        GlideApp.with(getContext()).load(data.icon).into((ImageView) holder.getView(R.id.iv_icon));
        boolean isDownload = helper.isDownload(data, false);
        // Holders are recycled, so the progress bar is hidden on every bind.
        holder.setVisible(R.id.pb, false);
        holder.setVisible(R.id.iv_download, !isDownload);

        holder.setOnClickListener(R.id.iv_icon, (v) -> {
            boolean isTrue = helper.isDownload(data, true);
            if (isTrue) {
                // The name is wrapped in square brackets, e.g. "dice" becomes "[dice]", the form
                // PhizRoomGameFragment.isGameMsg searches for.
                EventBus.getDefault().post(new GameMsg("[" + data.name + "]"));
            } else {
                beginDownload(data, holder);
            }
        });
    }

    /**
     * Only the most recently created callback is kept here, and it is the one onDestory
     * unregisters.
     */
    private MyFileCallBack callBack;

    private void beginDownload(RoomGameMsg.Game data, final RecyclerViewHolder holder) {
        File f = RoomGameHelper.generateLocalTempPath(data.name);
        // No download starts when the helper cannot produce a local path.
        if (f == null) return;
        // The temp file is split into parent directory and file name, the two values the base
        // callback constructor takes.
        callBack = new MyFileCallBack(f.getParent(), f.getName(), data, holder);
        helper.beginDownload(data, f, callBack);
    }

    private class MyFileCallBack extends RoomGameHelper.GameResourceCallBack {

        RecyclerViewHolder holder;

        MyFileCallBack(String destFileDir, String destFileName, RoomGameMsg.Game data, RecyclerViewHolder holder) {
            super(destFileDir, destFileName, data);
            this.holder = holder;
        }

        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            holder.setVisible(R.id.pb, true);
            holder.setVisible(R.id.iv_download, false);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // Puts the badge back so the user can tap again.
            holder.setVisible(R.id.pb, false);
            holder.setVisible(R.id.iv_download, true);
        }

        @Override
        public void onResponse(File response, int id) {
            super.onResponse(response, id);
            // Rebinds every row so each one asks helper.isDownload again.
            notifyDataSetChanged();
        }
    }

    public void onDestory() {
        helper.onDestory();
        helper.getDownloadHelper().unregistListener(callBack);
    }

}
