/*
 * Renders the share panel as two horizontally scrolling rows: platform targets from the base class
 * on top, and DialogManager.ItemInfo actions below. The constructor stores the options, computes a
 * shared cell width, builds platformList through initShareData and then builds both rows. Each
 * cell's tag holds its Platform or ItemInfo, and onClick dispatches on that tag. Platform taps go
 * to the parent's share, and item taps go to clickListener.onItemClick. setParent has to be called
 * before a platform cell is tapped, because parent is otherwise null.
 */
package cn.symetix.gallavia.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DialogManager;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;

import java.util.List;

public class PlatformLinearScorView extends PlatformBaseView implements View.OnClickListener{
	private OnekeyShare parent;
	/**
	 * May be null; onClick checks it before use.
	 */
	private DialogManager.OnClickListener clickListener;
	/**
	 * 48 dp is the unit in the width formula. 115 dp, converted on the next line, is every cell's
	 * height.
	 */
	private int dp48 = UIUtil.getInstance().dp2px(48);
	private int dp115 = UIUtil.getInstance().dp2px(115);
	/**
	 * One width shared by the cells of both rows.
	 */
	private int itemWidth;
	private List<DialogManager.ItemInfo> itemInfos;

	public PlatformLinearScorView(Context context, boolean displayPlatformIcon, boolean showPrivateMessage, boolean
			isWebPage, boolean showTuijian, List<DialogManager.ItemInfo> itemInfos, DialogManager.OnClickListener clickListener
	) {
		super(context);
		hasPrivateMessage = showPrivateMessage;

		// A web page forces the private-message flag off and drops the app entry from the list.
		if (isWebPage){
			hasPrivateMessage = false;
			displayPlatformIcon = false;
		}

		// Must be set before initShareData runs below, because that method reads showTuijian.
		this.showTuijian = showTuijian;
		this.clickListener = clickListener;
		this.itemInfos = itemInfos;
		// With 48 dp = 144 px and a 1080-px screen, emptyWidth = 1080 - 576 - 96 = 408. 408 / 9
		// truncates to 45, so itemWidth = 144 + 90 = 234 and about four and a half cells fit
		// across the screen.
		int emptyWidth = UIUtil.getInstance().getmScreenWidth() - dp48 * 4 - (int) (1.0f
				* dp48 / 3 * 2);
		itemWidth = dp48 + (int) ((emptyWidth * 1.0 / 9)) * 2;
		// initShareData has to run first, because initView builds cells from platformList.
		initShareData(displayPlatformIcon);
		initView();
	}


	private void initView() {
		// The platform row is added first, so it sits above the action row.
		setOrientation(LinearLayout.VERTICAL);
		addView(buildSharePlatformView());
		addView(buildOtherFunView());

	}

	private View buildSharePlatformView() {
		HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < platformList.size(); i++) {
			Platform platform = platformList.get(i);
			View childView = getShareView(platform, getContext());
			// The tag is how onClick tells platform cells from action cells.
			childView.setTag(platform);
			childView.setOnClickListener(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(itemWidth, dp115);
			container.addView(childView, param);
		}

		// Hides the scroll bar and the overscroll glow on the row.
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		scrollView.addView(container);
		return scrollView;
	}

	private View buildOtherFunView() {
		HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < itemInfos.size(); i++) {
			View childView;
			DialogManager.ItemInfo info = itemInfos.get(i);
			// An item with an adapter supplies its own view; other items use the default grid item
			// layout.
			if (info.adapter!=null){
				childView = info.adapter.getView(info);
			}else{
				childView = getOtherView(itemInfos.get(i), getContext());
			}

			// The tag and click handler are set on adapter-made views too, so every action cell
			// dispatches the same way.
			childView.setTag(info);
			childView.setOnClickListener(this);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(itemWidth, dp115);
			container.addView(childView, param);
		}

		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
		scrollView.addView(container);
		return scrollView;
	}

	private LinearLayout getShareView(Platform platformJson, Context context) {
		LinearLayout childView = new LinearLayout(context);
		childView.setOrientation(LinearLayout.VERTICAL);
		childView.setGravity(Gravity.CENTER);
		int margin = (int) context.getResources().getDimension(
				R.dimen.bb_half_all_small_merge);
		int id = platformJson.iconId;
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setImageResource(id);
		childView.addView(img);

		TextView t = new TextView(context);
		// The label color follows the light or dark theme.
		if (ThemeUtils.getInstance().isLightTheme()) {
			t.setTextColor(context.getResources().getColor(
					R.color.wb_text_normal));
		}else {
			t.setTextColor(context.getResources().getColor(
					R.color.bb_text_normal));
		}
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.bb_small_medium_text_dp));
		t.setSingleLine();
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The top margin separates the label from the icon.
		linearParams.setMargins(0, margin, 0, 0);
		t.setLayoutParams(linearParams);
		t.setText(platformJson.textId);
		childView.addView(t);
		return childView;
	}

	private LinearLayout getOtherView(DialogManager.ItemInfo itemInfo, Context context) {
		LinearLayout childView = new LinearLayout(context);
		childView.setOrientation(LinearLayout.VERTICAL);
		childView.setGravity(Gravity.CENTER);

		View convertView = View.inflate(context, R.layout.dialog_choose_group_grid_item, null);

		ImageView img = (ImageView) convertView.findViewById(R.id.item_image);

		// With an icon URL, Glide loads it as a bitmap and uses iconLeft as both placeholder and
		// error image. Without a URL, iconLeft is shown directly.
		if (!TextUtils.isEmpty(itemInfo.iconUrl)){
			GlideApp.with(getContext()).asBitmap().load(itemInfo.iconUrl).placeholder(itemInfo.iconLeft).error(itemInfo.iconLeft).into(img);
		}else {
			img.setImageResource(itemInfo.iconLeft);
		}


		TextView t = (TextView) convertView.findViewById(R.id.item_text);

		t.setTextColor(AttrsUtils.getValueOfColorAttrDefault(context,R.attr.bb_text_normal_color,R.color.bb_text_normal));
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.bb_small_medium_text_dp));
		t.setSingleLine();
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		t.setText(itemInfo.name);
		TextView tv_notify = (TextView) convertView.findViewById(R.id.item_notify);
		// The badge shows only for a positive count; zero or negative hides it.
		if (itemInfo.notifyNum > 0){
			tv_notify.setVisibility(VISIBLE);
			KShareUtil.setNumUpIcon(itemInfo.notifyNum,tv_notify);

		}else {
			tv_notify.setVisibility(GONE);
		}
		childView.addView(convertView);

		return childView;
	}

	@Override
	public void onClick(View v) {
		// A tag of any other type is ignored.
		if (v.getTag() instanceof Platform) {
			Platform json = (Platform) v.getTag();
			parent.share(json);
		}else if (v.getTag() instanceof DialogManager.ItemInfo){
			DialogManager.ItemInfo info = (DialogManager.ItemInfo) v.getTag();
			if (clickListener!=null){
				// Passes the item's index and name along with the whole ItemInfo.
				clickListener.onItemClick(info.index,info.name,info);
			}
		}
	}

	/**
	 * Must be called before a platform cell is tapped, because onClick calls share on this
	 * reference.
	 */
	public void setParent(OnekeyShare parent) {
		this.parent = parent;
	}
}
