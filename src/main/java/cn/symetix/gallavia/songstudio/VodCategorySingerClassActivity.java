/*
 * Opens a list screen for one GuangChang passed in the intent and shows the titles of its items,
 * fetched by a fresh refresh() each time the activity is created. Taps hand the matching item to
 * UIUtils.GuangChangItemEntry.
 */
package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A category page of the square (e.g. the singer classes): the entries of the given square item,
 * loaded from the server; an entry opens like any square item (UIUtils.GuangChangItemEntry).
 */
public class VodCategorySingerClassActivity extends BaseFragmentActivity {
    /**
     * The intent key shared by launch() and onCreate(), so both must use this constant.
     */
    private static final String EXTRA_GUANGCHANG = "guangchang";

    private GuangChang mGuangChang;
    /**
     * Holds the items behind the adapter's title strings, index for index, so a row position can
     * be mapped back to its item.
     */
    private final List<GuangChang.Item> mItems = new ArrayList<GuangChang.Item>();
    private ArrayAdapter<String> mAdapter;

    public static void launch(Context context, GuangChang guangChang) {
        Intent intent = new Intent(context, VodCategorySingerClassActivity.class);
        intent.putExtra(EXTRA_GUANGCHANG, guangChang);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without this extra (one not built by launch()) yields null, and the screen
        // closes at once.
        mGuangChang = (GuangChang) getIntent().getSerializableExtra(EXTRA_GUANGCHANG);
        if (mGuangChang == null) {
            finish();
            // The return is needed because finish() does not stop onCreate, and the code below
            // dereferences mGuangChang.
            return;
        }
        if (mGuangChang.mTitle != null) {
            setTitle(mGuangChang.mTitle);
        }
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches mItems because the adapter rows and mItems are filled in the
                // same order by the loop below.
                UIUtils.GuangChangItemEntry(VodCategorySingerClassActivity.this, mItems.get(position), false);
            }
        });
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The listener is set before refresh() is called.
        mGuangChang.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj requestObj) {
                // A reply that arrives after the screen has started finishing is dropped.
                if (isFinishing()) {
                    return;
                }
                // Each reply replaces both the items and the rows, so a repeated refresh never
                // duplicates entries.
                mItems.clear();
                mItems.addAll(mGuangChang.itemList);
                mAdapter.clear();
                for (GuangChang.Item item : mItems) {
                    // ArrayAdapter.add notifies the ListView by default, so each title appears
                    // without an explicit notifyDataSetChanged.
                    mAdapter.add(item.title);
                }
            }
        });
        mGuangChang.refresh();
    }
}
