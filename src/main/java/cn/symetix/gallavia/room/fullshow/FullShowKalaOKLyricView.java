/*
 * Lyric view for the full-show room that, in chorus mode, colours each sentence and gives it an
 * avatar according to which singer it belongs to. parseHCColor loads a per-sentence part table
 * into part_obj, keyed by each sentence's orig_idx. getPaint, getCurBitmap and getNextBitmap look
 * up that part and compare it with RoomHCInfo's left_part. prepareSentence posts an HCEvent naming
 * the current part whenever the sentence changes. Outside chorus mode each hook defers to the base
 * view.
 */
package cn.symetix.gallavia.room.fullshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.room_hechang.HCColorPartObject;
import cn.symetix.gallavia.room.test.room_hechang.HCEvent;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.LyricData;
import com.garretra.kshare.lyric.LyricHelper;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;

import org.greenrobot.eventbus.EventBus;

public class FullShowKalaOKLyricView extends KalaOKLyricView {
    public FullShowKalaOKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // all_paint is a field initialised before this body runs, so it can be set up here; it
        // draws sentences sung by everyone in orange at the shared font size.
        initPaint(all_paint, 0xFFFDA61E, MyLyricPreference.font_size);
    }

    /**
     * Updates the paints at once if they already exist; otherwise only the colour fields change.
     */
    public void setColor(int color_normal, int color_over){
        CUR_COLOR = color_normal;
        LEFT_COLOR = color_over;
        if (null != myColourPaint) myColourPaint.setColor(CUR_COLOR);
        if (null != mLeftPaint) mLeftPaint.setColor(LEFT_COLOR);
    }

    private final HCColorPartObject part_obj = new HCColorPartObject();
    protected final Paint all_paint = new Paint();
    Runnable data_change;
    public void setDataChangeListener(Runnable data_change){
        this.data_change = data_change;
    }

    public boolean hasData(){return mLyricData != null;}
    @Override
    public void setLyricData(LyricData data) {
        boolean has_lyric = hasData();
        super.setLyricData(data);
        // Fires only on a change between no data and data, for example null to lyrics, not when
        // one lyric replaces another.
        if(has_lyric != hasData() && data_change != null){
            data_change.run();
        }
    }

    @Override
    public void rend(LyricData data) {
        boolean has_lyric = hasData();
        super.rend(data);
        if(has_lyric != hasData() && data_change != null){
            data_change.run();
        }
        // With the lyrics cleared, prepareSentence(null) tells chorus listeners that no part is
        // active.
        if(data == null){
            prepareSentence(null);
        }
    }

    public void parseHCColor(String jsonText) {
        part_obj.parseHCColor(jsonText);
    }

    Bitmap all_bmp, def_bmp;

    /**
     * Returns null for a sentence with no part, a lazily decoded shared bitmap for the all-singers
     * part, and otherwise the left singer's or the other singer's bitmap, using the default avatar
     * when that bitmap is missing.
     */
    private Bitmap getBitmap(LyricHelper.LyricSentence sentence){
        int idx = sentence.orig_idx;

        String p = part_obj.getPart(idx);
        RoomHCInfo.HCPart part = RoomHCInfo.HCPart.from(p);
        if(part == RoomHCInfo.HCPart.none) return null;
        RoomHCInfo.HCPart left_part = RoomHCInfo.get().left_part;
        boolean is_left = RoomHCInfo.get().isLeft();

        Bitmap bmp = null;
        if(part == RoomHCInfo.HCPart.Z){ // All
            if(all_bmp == null)
                all_bmp = BitmapFactory.decodeResource(KShareApplication.getInstance().getResources(), R.drawable.hc_all);
            return all_bmp;
        }

        if(is_left){
            bmp = (part == left_part) ? meBitmap : otherBitmap;
            // When the local side is left and no right-hand user is set, the other singer's slot
            // falls back to the default avatar.
            if(bmp == otherBitmap && RoomHCInfo.get().user_right == null){
                bmp = null;
            }
        }else{
            bmp = (part == left_part) ? meBitmap : otherBitmap;
        }
        if(bmp == null){
            if(def_bmp == null)
                def_bmp = BitmapFactory.decodeResource(KShareApplication.getInstance().getResources(), R.drawable.default_ovaled);
            bmp = def_bmp;
        }
        return bmp;
    }

    @Override
    protected Paint getPaint(LyricHelper.LyricSentence sentence, android.graphics.Paint dft){
        if(!RoomHCInfo.get().isHC()){
            return super.getPaint(sentence, dft);
        }

        int idx = sentence.orig_idx;
        String p = part_obj.getPart(idx);

        RoomHCInfo.HCPart part = RoomHCInfo.HCPart.from(p);
        // A sentence with no part keeps the paint the base view passed in.
        if(part == RoomHCInfo.HCPart.none) return dft;
        RoomHCInfo.HCPart left_part = RoomHCInfo.get().left_part;
        boolean is_left = RoomHCInfo.get().isLeft();
        if(part == RoomHCInfo.HCPart.Z){ // All
            return all_paint;
        }
        if(is_left){
            // The left part uses myColourPaint (CUR_COLOR) and the other part uses mLeftPaint
            // (LEFT_COLOR).
            return (part == left_part) ? myColourPaint : mLeftPaint;
        }else{
            return (part == left_part) ? myColourPaint : mLeftPaint;
        }
    }

    @Override
    protected Bitmap getCurBitmap(LyricHelper.LyricSentence sentence) {
        boolean is_hc = RoomHCInfo.get().isHC();
        if (sentence != null && is_hc) {
            return getBitmap(sentence);
        }
        return super.getCurBitmap(sentence);
    }

    @Override
    protected Bitmap getNextBitmap(LyricHelper.LyricSentence sentence) {
        boolean is_hc = RoomHCInfo.get().isHC();
        if (sentence != null && is_hc) {
            return getBitmap(sentence);
        }
        return super.getNextBitmap(sentence);
    }

    private LyricHelper.LyricSentence last_lyric;
    @Override
    protected void prepareSentence(LyricHelper.LyricSentence sentence){
        if(RoomHCInfo.get().isHC()){
            // The reference comparison means the event is posted once per sentence, not on every
            // redraw.
            if(last_lyric == sentence) return;
            if(sentence == null) {
                HCEvent evt = new HCEvent(HCEvent.EvtType.lyric_sentence);
                evt.part = RoomHCInfo.HCPart.none;
                EventBus.getDefault().post(evt);
                last_lyric = null;
                return;
            }
            last_lyric = sentence;
            int idx = last_lyric.orig_idx;
            String p = part_obj.getPart(idx);

            RoomHCInfo.HCPart part = RoomHCInfo.HCPart.from(p);
            // last_lyric is already updated, so a sentence with no part posts no event and is not
            // retried.
            if(part == RoomHCInfo.HCPart.none) return;
            RoomHCInfo.HCPart left_part = RoomHCInfo.get().left_part;
            boolean is_left = RoomHCInfo.get().isLeft();
            if(part == RoomHCInfo.HCPart.Z){ // All
                part = RoomHCInfo.HCPart.Z;
            }else if(is_left){
                // Normalises to A for the left part and B for the other, so listeners need not
                // know left_part.
                part = (part == left_part) ? RoomHCInfo.HCPart.A : RoomHCInfo.HCPart.B;
            }else{
                part = (part == left_part) ? RoomHCInfo.HCPart.A : RoomHCInfo.HCPart.B;
            }

            HCEvent evt = new HCEvent(HCEvent.EvtType.lyric_sentence);
            evt.part = part;
            EventBus.getDefault().post(evt);
        }
    }
    /**
     * Clearing last_lyric forces prepareSentence to re-post the current sentence's part even when
     * the sentence is unchanged.
     */
    public void resetHCInfo() {
        try {
            last_lyric = null;
            // An index outside the sentence list throws, and the exception is only logged.
            prepareSentence(mAllRealSentences != null ? mAllRealSentences.get(mRealCurrentSentenceIndex) : null);
        } catch (Exception e) {
            ULog.e("room_hc","",e);
        }
    }


}
