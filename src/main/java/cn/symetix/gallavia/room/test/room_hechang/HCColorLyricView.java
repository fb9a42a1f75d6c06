/*
 * Lyric view that styles each line by chorus part. HCColorPartObject maps each line index to part
 * A, B or Z from the text given to parseHCColor, and setTextAppearance applies left_style,
 * right_style or all_style for that part, falling back to left_style for any other part.
 * handleLine puts an icon on Z lines, decoding it once and caching it in all_bmp. The own setIcon
 * override is empty, so the parent's icon calls do nothing, while handleLine reaches the parent's
 * real setIcon through super.
 */
package cn.symetix.gallavia.room.test.room_hechang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.DragLyricView;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.widget.LyricTextView;

// 带颜色的歌词视图
public class HCColorLyricView extends DragLyricView {
    /**
     * Default styles; HCLyricDialog replaces all three through setTxtStyle.
     */
    protected int left_style = R.style.lyric_left_text;
    protected int right_style = R.style.lyric_text;
    protected int all_style = R.style.lyric_text;
    private final HCColorPartObject part_obj = new HCColorPartObject();

    public HCColorLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTxtStyle(int left, int right, int all) {
        this.left_style = left;
        this.right_style = right;
        this.all_style = all;
    }

    @Override
    protected void setTextAppearance(final LyricTextView label, int fc, int uc) {
        final int line = label.line_idx;
        final RoomHCInfo.HCPart  p = RoomHCInfo.HCPart.from(part_obj. getPart(line));
        // The small style goes on first, so attributes that the part style does not set keep its
        // values.
        label.setTextAppearance(getContext(), R.style.lyric_text_small);
        if (p == RoomHCInfo.HCPart.A) {
            label.setTextAppearance(getContext(), left_style);
        } else if (p == RoomHCInfo.HCPart.B) {
            label.setTextAppearance(getContext(), right_style);
        } else if (p == RoomHCInfo.HCPart.Z) {
            label.setTextAppearance(getContext(), all_style);
        } else {
            label.setTextAppearance(getContext(), left_style);
        }
    }

    Bitmap all_bmp;
    @Override
    protected void handleLine(LyricTextView label, int fc) {
        final int line = label.line_idx;
        final RoomHCInfo.HCPart  p = RoomHCInfo.HCPart.from(part_obj.getPart(line));
        if (RoomHCInfo.HCPart.Z == p) {
            // Decoded once per view and reused for every Z line.
            if (all_bmp == null) {
                all_bmp = BitmapFactory.decodeResource(KShareApplication.getInstance().getResources(), R.drawable.hc_all);
            }
            // Calls the parent's setIcon directly, since this class's own override does nothing.
            super.setIcon(label, new BitmapDrawable(all_bmp));
        }
    }

    @Override
    // 不要影响父类的逻辑
    protected void setIcon(LyricTextView label, Drawable choir_drawable) {
    }
    /**
     * Replaces the whole part map; call it before lines are rendered so each line finds its part.
     */
    public void parseHCColor(String color_2_lyric) {
        part_obj.parseHCColor(color_2_lyric);
    }
}
