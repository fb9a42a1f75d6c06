/*
 * Builds and refreshes horizontal rows of a ranking display from a LineBean description. Each
 * element becomes an image, a styled text, an animated number or a fixed-width spacer, and the
 * row's background image loads asynchronously into a horizontally stretchable drawable. layoutLine
 * creates the row and stores its natural width in lineBean.localwidth. refreshLine later updates
 * that same row in place, matching children through the R.id.room_rank_key tags that layoutLine
 * set. Both methods share backgroundTargets, so a refresh can cancel the background load still
 * pending for the same row.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.NinePatchBuilder;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.widget.RunningNumbers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.AnchorRankRequest;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.HashMap;
import java.util.WeakHashMap;

public class LayoutHelper {
    private Context context;
    /**
     * Read inside each background callback to scale the bitmap, so a later setDm changes how
     * backgrounds that arrive afterwards are scaled.
     */
    private DisplayMetrics dm;
    /**
     * Maps each row view to the Glide target loading its background; weak keys let a row that is
     * no longer referenced drop out, and refreshLine uses the entry to clear the earlier request
     * before starting a new one.
     */
    private final WeakHashMap<View, SimpleTarget<Bitmap>> backgroundTargets = new WeakHashMap<>();

    public DisplayMetrics getDm() {
        return dm;
    }

    public void setDm(DisplayMetrics dm) {
        this.dm = dm;
    }

    /**
     * Metrics are read once here; context is also used to create every child view and to convert
     * dp sizes.
     */
    public LayoutHelper(Context context) {
        this.context = context;

        //获取屏幕分辨率Metrics
         dm = context.getResources().getDisplayMetrics();
    }


    /**
     * Elements are added in element_array order; view types other than image, text, animationtext
     * and padding add nothing, and an image whose size lacks exactly one 'x' is skipped without
     * being added. The row is tagged with lineBean.identify and returned before its background has
     * loaded.
     */
    public View layoutLine(final  AnchorRankRequest.ItemBean.LineBean lineBean) {

        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setTag(lineBean.identify);
        if (!TextUtils.isEmpty(lineBean.action_acurl)) {
            line.setOnClickListener(new View.OnClickListener() {
                // newTime is captured when the listener is created, that is when the row is built,
                // so opentime is the milliseconds from building to clicking; built at 1000 and
                // clicked at 4500 gives opentime=3500.
                long newTime = System.currentTimeMillis();
                @Override
                public void onClick(View v) {
                    // The acurl is parsed afresh on every click, and opentime is appended to the
                    // parsed item's url before the item is opened.
                    GuangChang.Item item = URLUtils.parseUrlToItem(lineBean.action_acurl);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("opentime", String.valueOf(System.currentTimeMillis() - newTime));
                    item.url = URLUtils.addParams(item.url, map);
                    ULog.d("LayoutHelper", "item.url:" + item.url);
                    UIUtils.GuangChangItemEntryReal(context, item, true, false);
                }
            });
        }

        for(AnchorRankRequest.ItemBean.LineBean.Element element : lineBean.element_array) {
                if ("image".equals(element.view_type)) {

                    ImageView imageView = new ImageView(context);
                    // The tag records the element kind so refreshLine can check that the child at
                    // this index still matches the element at the same index.
                    imageView.setTag(R.id.room_rank_key, "image");

                    // size is width and height in dp joined by 'x', for example "40x20"; each part
                    // goes through dip2px, and a non-numeric part makes Integer.valueOf throw.
                    String[] widhei = element.size.split("x");
                    // strToInt falls back to 0 when radius cannot be read, and only a positive
                    // pixel radius applies rounded corners.
                    int radius = DisplayUtils.dip2px(context, CommonUtil.strToInt(element.radius, 0));

                    if (widhei == null || widhei.length != 2) {
                        continue;
                    } else {
                        int width = DisplayUtils.dip2px(context, Integer.valueOf(widhei[0]));
                        int height = DisplayUtils.dip2px(context, Integer.valueOf(widhei[1]));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                        imageView.setLayoutParams(params);
                        line.addView(imageView, params);


                        if (radius > 0) {
                            GlideApp.with(KShareApplication.getInstance()).load(element.url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
                        } else {
                            GlideApp.with(KShareApplication.getInstance()).load(element.url).into(imageView);
                        }

                    }

                } else if ("text".equals(element.view_type) || "animationtext".equals(element.view_type)) {


                    // text holds comma-separated key=value pairs, for example
                    // "size=14,color=#FF3366,text=Top 1,weight=bold"; a pair that does not split
                    // into exactly two parts on '=' is dropped, so values cannot contain ',' or
                    // '='.
                    String[] eachAttribute = element.text.split(",");

                    HashMap<String, String> attrmap = new HashMap<>();
                    if (eachAttribute != null && eachAttribute.length > 0) {
                        for (String temp : eachAttribute) {
                            String[] two = temp.split("=");
                            if (two != null && two.length == 2) {
                                attrmap.put(two[0], two[1]);
                            }
                        }
                    }

                    // size and color are required: Integer.valueOf and Color.parseColor throw when
                    // the key is missing or malformed, while a missing text just leaves text null.
                    int textsize = Integer.valueOf(attrmap.get("size"));
                    int textcolor = Color.parseColor(attrmap.get("color"));
                    String text = attrmap.get("text");
                    String weight = attrmap.get("weight");

                    Typeface typeface = Typeface.DEFAULT;

                    // Only weight=bold gives a bold face; any other or missing weight keeps the
                    // default face.
                    if ("bold".equals(weight)) {
                        typeface = Typeface.DEFAULT_BOLD;
                    } else {
                        typeface = Typeface.DEFAULT;
                    }
                    if ("text".equals(element.view_type)) {

                        TextView textView = new TextView(context);
                        textView.setTag(R.id.room_rank_key, "text");
                        textView.setTextColor(textcolor);
                        // The size is taken as dp rather than sp, so the user's font-scale setting
                        // does not enlarge it.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
                        textView.setText(text);
                        textView.setTypeface(typeface);
                        line.addView(textView);
                    } else {
                        // The animated number takes the same size, color and weight as plain text;
                        // its formatting, scroll direction and one-second duration are fixed here.
                        RunningNumbers view = new RunningNumbers.Builder(context)
                                .setNumberSize(textsize)//设置字体大小
                                .setNeedFormat(true)
                                .setAnimOritation(1)//设置滚动方向
                                .setAnimDuration(1000)//动画时间
                                .setTypeface(typeface)
                                .setNumberColor(textcolor)
                                .build();
                        view.setGravity(Gravity.CENTER_VERTICAL);
                        view.setTag(R.id.room_rank_key, "animationtext");
                        // A text value that is missing or not a whole number shows 0 instead.
                        try {
                            view.setNumber(Long.valueOf(text));
                        }catch (Exception e){
                            view.setNumber(0L);
                        }

                        line.addView(view);
                    }

                } else if ("padding".equals(element.view_type)) {

                    View view = new View(context);
                    view.setTag(R.id.room_rank_key, "padding");
                    // A padding element is an empty view element.width dp wide and 1 px tall;
                    // width must be numeric.
                    int width = DisplayUtils.dip2px(context, Integer.valueOf(element.width));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 1);
                    line.addView(view, layoutParams);
                }


            }



        // Zero measure specs mean UNSPECIFIED, so the row takes the width its children ask for
        // even though it has no parent yet; that natural width is handed back through localwidth.
        line.measure(0, 0);
        lineBean.localwidth = line.getMeasuredWidth();

        // The target is stored against the row so refreshLine can cancel it; onResourceReady runs
        // later, after this method has returned.
        backgroundTargets.put(line, Glide.with(KShareApplication.getInstance()).asBitmap().load(lineBean.background_image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // clip_left_right holds the left and right insets in dp joined by 'x'; any parse
                // error leaves both at 0, and the stretch region then covers the full width.
                int left = 0;
                int right = 0;
                try {
                    if (!TextUtils.isEmpty(lineBean.clip_left_right)) {
                        String[] l_r = lineBean.clip_left_right.split("x");
                        if (l_r != null && l_r.length == 2) {
                            left = UIUtil.getInstance().dp2px(Integer.valueOf(l_r[0]));
                            right = UIUtil.getInstance().dp2px(Integer.valueOf(l_r[1]));
                        }
                    }
                }catch (Exception e) {

                }
                int width = resource.getWidth();
                int height = resource.getHeight();
                // Scales by density/3: at density 2.0 a 300x90 bitmap becomes 200x60, and at
                // density 3.0 it keeps its size; the int cast rounds fractional sizes down.
                int desiredWidth = (int) (dm.density / 3 * width);
                int desiredHeight = (int) (dm.density / 3 * height);
                Bitmap scale = Bitmap.createScaledBitmap(resource, desiredWidth, desiredHeight, false);
                try {

                    // The horizontal region starts at left and is width - left - right long, and
                    // the vertical region covers the full height; a 200 px bitmap with insets of
                    // 20 and 24 px passes start 20 and length 156.
                    NinePatchDrawable drawable = new NinePatchBuilder(context.getResources(), scale)
                            .addXRegion(left, scale.getWidth() - left - right)
                            .addYRegion(0, scale.getHeight()).build();
                    line.setBackground(drawable);
                } catch (Exception e) {
                    // If building the nine-patch throws, the scaled bitmap is set as a plain
                    // BitmapDrawable instead.
                    line.setBackground(new BitmapDrawable(scale));
                }
            }
        }));

        return line;

    }




    /**
     * Updates a row made by layoutLine without recreating it. The background is always reloaded,
     * and the click action is replaced when action_acurl is set. Children are updated only when
     * their count equals element_array's size, and each child only when its tag equals the
     * view_type at its index; otherwise the old children and localwidth stay as they were.
     */
    public void refreshLine(final LinearLayout line, final  AnchorRankRequest.ItemBean.LineBean lineBean) {

        int childCount = line.getChildCount();
        if (!TextUtils.isEmpty(lineBean.action_acurl)) {
            // Unlike layoutLine's listener, this one opens the item without appending an opentime
            // parameter.
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuangChang.Item item = URLUtils.parseUrlToItem(lineBean.action_acurl);
                    UIUtils.GuangChangItemEntryReal(context, item, true, false);
                }
            });
        }
        // Clearing the earlier target cancels a background load still in flight, so an older,
        // slower response cannot replace the new background after it has been set.
        SimpleTarget<Bitmap> previous = backgroundTargets.get(line);
        if (previous != null) {
            Glide.with(KShareApplication.getInstance()).clear(previous);
        }
        backgroundTargets.put(line, Glide.with(KShareApplication.getInstance()).asBitmap().load(lineBean.background_image).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                int left = 0;
                int right = 0;
                try {
                    if (!TextUtils.isEmpty(lineBean.clip_left_right)) {
                        String[] l_r = lineBean.clip_left_right.split("x");
                        if (l_r != null && l_r.length == 2) {
                            left = UIUtil.getInstance().dp2px(Integer.valueOf(l_r[0]));
                            right = UIUtil.getInstance().dp2px(Integer.valueOf(l_r[1]));
                        }
                    }
                }catch (Exception e) {

                }
                int width = resource.getWidth();
                int height = resource.getHeight();
                // Same density/3 scaling and nine-patch regions as in layoutLine.
                int desiredWidth = (int) (dm.density / 3 * width);
                int desiredHeight = (int) (dm.density / 3 * height);
                Bitmap scale = Bitmap.createScaledBitmap(resource, desiredWidth, desiredHeight, false);
                try {

                    NinePatchDrawable drawable = new NinePatchBuilder(context.getResources(), scale)
                            .addXRegion(left, scale.getWidth() - left - right)
                            .addYRegion(0, scale.getHeight()).build();
                    line.setBackground(drawable);
                } catch (Exception e) {
                    line.setBackground(new BitmapDrawable(scale));
                }
            }
        }));

        // With a different element count the children cannot be paired with elements by index, so
        // none of them is updated.
        if (childCount == lineBean.element_array.size()) {

            for(int index = 0; index < childCount; index++) {

                AnchorRankRequest.ItemBean.LineBean.Element element = lineBean.element_array.get(index);
                View view = line.getChildAt(index);
                Object tag = view.getTag(R.id.room_rank_key);
                // Computed before the tag checks but used only by image children.
                int radius = DisplayUtils.dip2px(context, CommonUtil.strToInt(element.radius, 0));
                if (!(tag instanceof String)) {
                    continue;
                }
                // A child whose kind differs from the new element at its index is left unchanged
                // rather than recreated.
                if (!((String)tag).equals(element.view_type)) {
                    continue;
                }

                String temp = (String) tag;
                if ("image".equals(temp)) {

                    ImageView imageView = (ImageView) view;
                    if (radius > 0) {
                        Glide.with(KShareApplication.getInstance()).load(element.url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
                    } else {
                        Glide.with(KShareApplication.getInstance()).load(element.url).into(imageView);
                    }
                } else if ("text".equals(temp) || "animationtext".equals(temp)) {

                    // Parsed the same way as in layoutLine, so size and color are again required.
                    String[] eachAttribute = element.text.split(",");

                    HashMap<String, String> attrmap = new HashMap<>();
                    if (eachAttribute != null && eachAttribute.length > 0) {
                        for (String text : eachAttribute) {
                            String[] two = text.split("=");
                            if (two != null && two.length == 2) {
                                attrmap.put(two[0], two[1]);
                            }
                        }
                    }
                    int textsize = Integer.valueOf(attrmap.get("size"));
                    int textcolor = Color.parseColor(attrmap.get("color"));
                    String text = attrmap.get("text");
                    String weight = attrmap.get("weight");

                    Typeface typeface = Typeface.DEFAULT;

                    if ("bold".equals(weight)) {
                        typeface = Typeface.DEFAULT_BOLD;
                    } else {
                        typeface = Typeface.DEFAULT;
                    }
                    if ("text".equals(temp)) {
                        TextView textView = (TextView) view;
                        textView.setTextColor(textcolor);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
                        textView.setTypeface(typeface);
                        textView.setText(text);
                    } else if ("animationtext".equals(temp)) {
                        RunningNumbers runningNumbers = (RunningNumbers ) view;
                        runningNumbers.setNumberColor(textcolor);
                        runningNumbers.setNumberSize(textsize);
                        runningNumbers.setTypeface(typeface);
                        try {
                            runningNumbers.setNumber(Long.valueOf(text));
                        }catch (Exception e){
                            runningNumbers.setNumber(0L);
                        }
                    }
                } else if ("padding".equals(element.view_type)) {


                    // Only the width changes; the 1 px height set by layoutLine is kept.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = DisplayUtils.dip2px(context, Integer.valueOf(element.width));
                    view.setLayoutParams(layoutParams);
                }

            }

            // Re-measured so localwidth reflects the new texts, numbers and padding widths.
            line.measure(0, 0);
            lineBean.localwidth = line.getMeasuredWidth();
        }



    }

}
