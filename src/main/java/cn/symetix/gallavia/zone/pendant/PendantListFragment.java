/*
 * Shows the pendant list passed in through the arguments as a four-column grid of icons, and posts
 * a PendantClick on the event bus when a tile is tapped. Each tile's background shows whether the
 * pendant's id equals PendantFragment.SELECT_ID or USED_ID, and a PendantListRefresh event rebinds
 * every tile so the marks follow changes to those ids. The fragment listens to the bus from
 * onCreate to onDestroy, which is longer than its view lives, while the view is bound only between
 * onCreateView and onDestroyView.
 */
package cn.symetix.gallavia.zone.pendant;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.zone.pendant.event.PendantClick;
import cn.symetix.gallavia.zone.pendant.event.PendantListRefresh;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.requestobjs.Pendant;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * One group of pendants as a grid: a tap posts PendantClick; the selected pendant
 * (PendantFragment.SELECT_ID) and the worn one (USED_ID) are marked.
 */
public class PendantListFragment extends Fragment {
    private static final String ARG_PENDANTS = "pendants";
    private static final int COLUMNS = 4;
    private static final int COLOR_SELECTED = Color.parseColor("#FFB300");
    private static final int COLOR_USED = Color.parseColor("#80CBC4");

    @BindView(R.id.rcv)
    RecyclerView rcv;

    private Unbinder unbinder;
    /**
     * Starts empty so that a fragment without arguments shows an empty grid instead of failing in
     * getItemCount.
     */
    private ArrayList<Pendant> pendants = new ArrayList<>();

    public static PendantListFragment newInstance(ArrayList<Pendant> pendants) {
        PendantListFragment f = new PendantListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PENDANTS, pendants);
        f.setArguments(args);
        return f;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable(ARG_PENDANTS) != null) {
            pendants = (ArrayList<Pendant>) getArguments().getSerializable(ARG_PENDANTS);
        }
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists; onRefresh checks for that case.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(inflater.getContext());
        // The id must be set before binding, because the bound field is looked up by R.id.rcv and
        // the root view itself is the match.
        view.setId(R.id.rcv);
        unbinder = ButterKnife.bind(this, view);
        rcv.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        rcv.setAdapter(new PendantAdapter());
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(PendantListRefresh event) {
        // rcv is null once onDestroyView has unbound it, while the fragment is still registered on
        // the bus.
        if (rcv != null && rcv.getAdapter() != null) {
            rcv.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class PendantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(parent.getContext());
            // Tiles are squares a quarter of the screen width wide, padded by an eighth of that
            // size; for example, a 1080 px width gives 270 px tiles with 33 px padding.
            int size = parent.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            iv.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            int pad = size / 8;
            iv.setPadding(pad, pad, pad, pad);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(iv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Pendant pendant = pendants.get(position);
            ImageView iv = (ImageView) holder.itemView;
            GlideApp.with(iv).load(pendant.iconpath).into(iv);
            // The selected mark wins when an id equals both values. The transparent case is needed
            // because recycled tiles keep their last background.
            if (pendant.id != null && pendant.id.equals(PendantFragment.SELECT_ID)) {
                iv.setBackgroundColor(COLOR_SELECTED);
            } else if (pendant.id != null && pendant.id.equals(PendantFragment.USED_ID)) {
                iv.setBackgroundColor(COLOR_USED);
            } else {
                iv.setBackgroundColor(Color.TRANSPARENT);
            }
            iv.setContentDescription(pendant.name);
            // A new listener is set on each bind and captures this position's pendant, replacing
            // the one a recycled tile had.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PendantClick(pendant));
                }
            });
        }

        @Override
        public int getItemCount() {
            return pendants.size();
        }
    }
}
