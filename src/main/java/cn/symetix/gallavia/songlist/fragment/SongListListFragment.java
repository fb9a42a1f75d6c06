/*
 * Lists the song lists of the user given in uid, and shows a header row for creating a new list
 * only when uid is the current account's. The isAddSong flag switches between two modes. In
 * picking mode, tapping a list or creating one ends the activity with result code 1447 and the
 * list's slid as an extra; otherwise tapping opens the detail screen and the header launches
 * NewSongListActivity. uid and isAddSong have to be set before onActivityCreated, which builds the
 * adapter and starts the request. The fragment sends a change broadcast when it is destroyed.
 */
package cn.symetix.gallavia.songlist.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.songlist.activity.NewSongListActivity;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.songlist.adapter.SongListListAdapter;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.CreateCompilationsDialog;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.SongListList;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class SongListListFragment extends Fragment implements View.OnClickListener {
    /**
     * Owner whose song lists are loaded; an empty value leaves the request's own uid untouched.
     */
    public String uid;
    /**
     * Picking mode, read when the adapter is built and again on each header or item click.
     */
    public boolean isAddSong;

    /**
     * A separate ButterKnife target for the header layout, so it can be bound independently of the
     * fragment's own views.
     */
    public class HeaderDefiner {
        public View mHeaderView;
    }

    private HeaderDefiner mHeaderDefiner = new HeaderDefiner();

    public TextView head_title;
    public View head_back;

    public RecyclerView rcv;
    private SongListListAdapter mAdapter;

    private SongListList songlistList = new SongListList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frg_songlist_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding in onViewCreated guarantees that head_back, head_title and rcv are set before
        // onActivityCreated uses them.
        ButterKnife.bind(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView has to run first, because the request callback in initData writes into
        // mAdapter.
        initView();
        initData();
    }

    private void initView() {
        head_back.setOnClickListener(v -> {close();});
        mHeaderDefiner.mHeaderView = View.inflate(getContext(), R.layout.frg_songlist_list_header, null);
        // Binds the inflated header layout onto HeaderDefiner, not onto the fragment.
        ButterKnife.bind(mHeaderDefiner, mHeaderDefiner.mHeaderView);

        head_title.setText("全部合集");

        mHeaderDefiner.mHeaderView.setOnClickListener(v -> {
            if (isAddSong) {
                showNewSonglistDialog();
            } else {
                if (songlistList.songlistLists.size() >= Integer.MAX_VALUE) {
                    ToastUtil.showLong(getString(R.string.songlist_max));
                    return;
                }
                NewSongListActivity.launch(getContext());
            }

        });

        // The fragment is passed as the adapter's click listener, so item taps reach onClick
        // below.
        mAdapter = new SongListListAdapter(isAddSong, this);
        // The header is added only when uid equals the current account's uid; a null uid never
        // matches.
        if (Session.getCurrentAccount().uid.equals(uid)) {
            mAdapter.setHeaderView(mHeaderDefiner.mHeaderView, rcv);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rcv.setLayoutManager(manager);
        rcv.setAdapter(mAdapter);
    }

    private void initData() {
        if (!TextUtils.isEmpty(uid)) songlistList.uid = uid;
        // Clears old results before the fetch so the list is not duplicated.
        songlistList.songlistLists.clear();
        songlistList.getSongList();
        songlistList.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                mAdapter.clear();
                mAdapter.addAll(songlistList.songlistLists);
            }

            // A failed load closes the hosting activity.
            @Override
            public void onRequestFailed(RequestObj req) {
                // finish activity
                if (getActivity() != null) getActivity().finish();
            }
        });
    }

    private void showNewSonglistDialog() {
        // Opens a non-cancelable input dialog with input enabled; the listener is attached after
        // show.
        CreateCompilationsDialog dialog = (CreateCompilationsDialog) CreateCompilationsDialog.createBuilder(getActivity(), getChildFragmentManager()).setTitle(getResources().getString(R.string.create_compilations)).setLayoutId(R.layout.inputdialog).setNegativeButtonText(R.string.cancel).setCancelable(false).setPositiveButtonText(R.string.ok).show();
        dialog.setInputEnable(true);
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                EditText et = (EditText) (dialog.getView().findViewById(R.id.dialog_input));
                // A missing or empty input field makes the OK button do nothing.
                if (et == null || TextUtils.isEmpty(et.getText().toString())) {
                    // 不让点击，有内容之后再点击
                    return;
                }
                ToastUtil.showLong(et.getText().toString());
                newSongList(et.getText().toString());
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Item views carry their SongList as the view tag.
        if (v.getId() == R.id.item_root_ll) {
            Activity act = getActivity();
            SongList list = (SongList) v.getTag();
            if (isAddSong) {
                // Returns the chosen list's slid under result code 1447, the same result that
                // newSongList sends after creating a list.
                act.setResult(1447, new Intent().putExtra("slid", list.slid));
                act.finish();
            }
            else {
                SongListDetailActivity.launch(act, list.slid);
            }
        }
    }

    private void newSongList(final String name) {
        final SongList songList = new SongList();
        songList.name = name;
        songList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj req) {
                super.onRequestFinished(req);
                ULog.out("songlist.create:" + req);
                ToastUtil.showShort("创建成功");
                getActivity().setResult(1447, new Intent().putExtra("slid", songList.slid));
                getActivity().finish();
            }
        });

        // The request is sent only after the listener is set, so its completion always reaches the
        // callback, which reads the slid from the same SongList object.
        songList.addSongList();
    }

    public void close() {
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells other components that the user's song lists may have changed, whether or not
        // anything was created.
        getActivity().sendBroadcast(new Intent("BROADCAST_MINE_SONGLIST_CHANGED"));
    }
}
