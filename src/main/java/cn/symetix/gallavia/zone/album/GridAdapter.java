/*
 * Shows album images in a RecyclerView grid with two modes. In PREVIEW, a tap opens an
 * ImagePagerFragment with a shared-element transition, or fires the add-image callback for the
 * placeholder tile. In EDIT, a tap toggles the image in a pending-delete list. Each
 * ImageViewHolder loads its image through Glide and reports load completion and clicks to
 * ViewHolderListenerImpl, which reads the adapter's album list, mode and delete list. The position
 * to show comes from the AlbumShareData singleton, and the fragment's postponed enter transition
 * starts at most once, when that image has loaded. Mode changes go through updateMod, which
 * rebinds every item.
 */
package cn.symetix.gallavia.zone.album;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.SelectDeleteAlbumImgEvent;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.UserAlbum;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ImageViewHolder> {
    private final static String TAG = "GridAdapter";
    /**
     * Assigned by reference in the constructor, so changes the owner makes to this list appear
     * here after a notify call.
     */
    private List<UserAlbum> albums;
    private final RequestManager requestManager;
    private final ViewHolderListener viewHolderListener;
    /**
     * Static, so every holder uses the value set by the most recently constructed adapter; the
     * constructor resolves it from the icon_plus_add theme attribute.
     */
    private static int ADD_PLUS_ID = R.drawable.bb_add_icon_plus;
    /**
     * True when a non-anonymous session account is the account whose album is shown; in that case
     * GridFragment keeps an add tile at adapter position 0 in PREVIEW.
     */
    private boolean isSessionUser;
    /**
     * May stay null; onItemClicked checks it before calling.
     */
    private GridFragment.onAddImageClick onAddImageClick;
    private GridMod gridMod = GridMod.PREVIEW;
    /**
     * Albums marked in EDIT mode; membership uses indexOf, so it relies on UserAlbum.equals.
     * getWillDeleteAlbums hands out this same list, and updateMod empties it on return to PREVIEW.
     */
    private List<UserAlbum> willDeleteAlbums = new ArrayList<>();

    /**
     * The session-user test must match GridFragment's, because getCurrentViewPosition shifts
     * positions by one on the same condition.
     */
    public GridAdapter(Fragment fragment, List<UserAlbum> albums) {
        this.albums = albums;
        requestManager = GlideApp.with(fragment);
        viewHolderListener = new ViewHolderListenerImpl(fragment);
        ADD_PLUS_ID = AttrsUtils.getValueOfResourceIdAttr(fragment.getContext(), R.attr.icon_plus_add,R.drawable.bb_add_icon_plus);
        if (!Session.getCurrentAccount().isAnonymous()
                && Session.getCurrentAccount().isSame(AlbumShareData.getInstance().getCurrentAccount())) {
            isSessionUser = true;
        }else {
            isSessionUser = false;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_card, parent, false);
        return new ImageViewHolder(view, requestManager, viewHolderListener);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Mode and delete mark are passed on each bind, so a notifyItemChanged after a toggle is
        // enough to redraw the cover.
        String url = albums.get(position).image;
        String pid = albums.get(position).pid;
        boolean willDelete = isWillDelete(albums.get(position));
        holder.onBind(url,pid,gridMod,willDelete);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Turns the shared album index into an adapter position. In PREVIEW with a session user the
     * add tile sits at 0, so album index 3 becomes adapter position 4; in EDIT the tile has been
     * removed, so the index is returned unchanged.
     */
    private int getCurrentViewPosition() {
        int currentPosition = AlbumShareData.getInstance().getCurrentPosition();
        if (gridMod == GridMod.EDIT){
            return currentPosition;
        }
        return isSessionUser ? currentPosition +1 : currentPosition;
    }

    private boolean isWillDelete(UserAlbum userAlbum){
        return willDeleteAlbums.indexOf(userAlbum) >= 0;
    }

    public List<UserAlbum> getWillDeleteAlbums(){
        return willDeleteAlbums;
    }

    public void setOnAddImageClick(GridFragment.onAddImageClick onAddImageClick) {
        this.onAddImageClick = onAddImageClick;
    }

    private interface ViewHolderListener {

        void onLoadCompleted(ImageView view, int position);

        void onItemClicked(View view, int position);

    }

    /**
     * Holds the image and a cover overlay that marks an item for deletion; clicks on the card_view
     * child reach the listener with the holder's current adapter position.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final ImageView image;
        private final ImageView imageCover;

        private final RequestManager requestManager;
        private final ViewHolderListener viewHolderListener;

        private String url;
        private GridMod mod;

        public ImageViewHolder(View itemView, RequestManager requestManager, ViewHolderListener viewHolderListener) {
            super(itemView);

            image = itemView.findViewById(R.id.card_image);
            imageCover = itemView.findViewById(R.id.card_cover);
            // Hidden at creation; onBind sets the cover again on each bind in either mode.
            imageCover.setVisibility(View.GONE);
            this.viewHolderListener = viewHolderListener;
            this.requestManager = requestManager;

            itemView.findViewById(R.id.card_view).setOnClickListener(this);
        }

        /**
         * In PREVIEW the tile whose pid equals SHOW_ADD_ICON first gets a Glide clear, so a load
         * started earlier for this recycled holder cannot later overwrite the plus icon.
         */
        void onBind(String url,String pid, GridMod gridMod, boolean willDelete) {
            ULog.d("GridAdapter", "onBind: " + getAdapterPosition() + "; ");
            this.mod = gridMod;
            if (gridMod == GridMod.PREVIEW){
                imageCover.setVisibility(View.GONE);
                if (GridFragment.SHOW_ADD_ICON.equals(pid)){
                    requestManager.clear(this.image);
                    this.image.setImageResource(ADD_PLUS_ID);
                }else {
                    setImage(url, getAdapterPosition());
                    // Transition names exist only from API 21, which is what greater than
                    // KITKAT_WATCH selects.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                        // The name built from url.hashCode() is the one onItemClicked passes to
                        // addSharedElement; url must be non-null here.
                        this.image.setTransitionName(String.valueOf(url.hashCode()));
                    }
                }
            }else if (gridMod == GridMod.EDIT){
                // No add-tile check in EDIT, since changeEditMode removes that tile before
                // switching modes.
                if (willDelete){
                    imageCover.setVisibility(View.VISIBLE);
                }else {
                    imageCover.setVisibility(View.GONE);
                }
                setImage(url, getAdapterPosition());
            }
        }

        /**
         * Both success and failure report completion, so the postponed enter transition still
         * starts when the current image fails to load. Returning false lets Glide deliver the
         * result to the target as well. adapterPosition is the value captured at bind time.
         */
        void setImage(String url, int adapterPosition) {
            ULog.d(TAG, "set " + adapterPosition + "; url: " + url);
            requestManager
                    .load(url)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image, adapterPosition);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            ULog.d(TAG, "onResource Ready: " + adapterPosition + "; isFirstResource: " + isFirstResource);
                            image.setImageDrawable(resource);
                            viewHolderListener.onLoadCompleted(image, adapterPosition);
                            return false;
                        }

                    }).into(image);
        }

        @Override
        public void onClick(View view) {
            boolean b = mod == GridMod.EDIT;
            int position = getAdapterPosition();
            // NO_POSITION occurs when the item was removed or the data changed before the next
            // layout; such clicks are dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            viewHolderListener.onItemClicked(view, position);
        }

    }

    /**
     * An inner class so it can read albums, gridMod and willDeleteAlbums of the enclosing adapter.
     */
    private class ViewHolderListenerImpl implements ViewHolderListener {

        private Fragment fragment;
        /**
         * Ensures startPostponedEnterTransition runs at most once per adapter, even if several
         * loads report the current position.
         */
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {

            // Only the load at the position from getCurrentViewPosition may start the transition.
            if (getCurrentViewPosition() != position) {
                return;
            }
            if (enterTransitionStarted.getAndSet(true)) {
                return;
            }
            fragment.startPostponedEnterTransition();
        }

        @Override
        public void onItemClicked(View view, int position) {
            // Toggles the album in the delete list. It then posts SelectDeleteAlbumImgEvent so
            // GridFragment can enable or dim its delete button, and rebinds only this item.
            if (gridMod == GridMod.EDIT){
                UserAlbum userAlbum = albums.get(position);
                if (isWillDelete(userAlbum)){
                    willDeleteAlbums.remove(userAlbum);
                }else {
                    willDeleteAlbums.add(userAlbum);
                }
                EventBus.getDefault().post(new SelectDeleteAlbumImgEvent());
                notifyItemChanged(position);
            }else {
                // If the first album is the add tile, a tap on position 0 calls onAddImageClick.
                // Other positions are shifted down by one before being stored, so a tap at adapter
                // position 5 stores album index 4.
                if (GridFragment.SHOW_ADD_ICON.equals(albums.get(0).pid)) {
                    if (position == 0) {
                        if (onAddImageClick != null) {
                            onAddImageClick.onAddImageClick();
                        }
                        return;
                    }
                    position--;
                }
                // The stored album index is what getViewPosition and getCurrentViewPosition later
                // turn back into an adapter position.
                AlbumShareData.getInstance().updatePosition(position);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                    // Relies on the exit transition set in GridFragment.prepareTransitions being a
                    // TransitionSet. Excluding the clicked card keeps it out of the grid's exit
                    // animation while its image travels as the shared element.
                    TransitionSet exitTransition = (TransitionSet) fragment.getExitTransition();
                    exitTransition.excludeTarget(view, true);
                    ImageView itemimage = view.findViewById(R.id.card_image);
                    ULog.d(TAG, "tracname: " + itemimage.getTransitionName());
                    // Replaces the container with a new ImagePagerFragment sharing the clicked
                    // image, and adds it to the back stack so Back returns to the grid.
                    fragment.getFragmentManager()
                            .beginTransaction()
                            .setAllowOptimization(true)
                            .addSharedElement(itemimage, itemimage.getTransitionName())
                            .replace(R.id.fragment_container, new ImagePagerFragment(), ImagePagerFragment.class.getSimpleName())
                            .addToBackStack(null)
                            .commit();

                } else {
                    // Below API 21 the same replacement is done without a shared element.
                    fragment.getFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new ImagePagerFragment(), ImagePagerFragment.class
                                    .getSimpleName())
                            .addToBackStack(null)
                            .commit();
                }
            }
        }

    }

    /**
     * notifyDataSetChanged only requests a rebind, so the delete list is already empty when items
     * bind again; PREVIEW hides the cover in any case.
     */
    public void updateMod(GridMod mod){
        gridMod = mod;
        notifyDataSetChanged();
        if (gridMod == GridMod.PREVIEW){
            willDeleteAlbums.clear();
        }
    }

    public enum GridMod{
        PREVIEW,EDIT;
    }

    public GridMod getGridMod(){
        return gridMod;
    }
}
