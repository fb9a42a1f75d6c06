/*
 * Draws a fixed count of characters as a row of square boxes, one per character, instead of plain
 * text. The constructor reads the styled attributes as pixels, builds both paints and forces
 * numeric input with a hidden cursor. Each box is as wide as the view is tall, and leftover width
 * is spread into gaps. onDraw paints the boxes, outlines the next empty one, then centres each
 * character in its box. The listener fires once when all boxes fill, and the delete key re-arms
 * it.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class SmsCodeEditText extends AppCompatEditText implements View.OnKeyListener{
    private final static String TAG = SmsCodeEditText.class.getSimpleName();
    /**
     * These initial values are only fallbacks. initAttributeSet replaces them using its own
     * defaults, which are corner 5 and text 16 in dp.
     */
    private int mNumber = 6; // 输入框个数
    private int mItemWidth;// 输入框宽度
    private int mBgColor = Color.parseColor("#232632");// 输入框背景色
    private int mCornerColor = Color.parseColor("#707070");// 选中背景色
    private int mBgSize = 1;// 输入框边框大小
    private int mBgCorner = 0;// 输入框圆角大小
    private int mItemDisTance = 0;// 输入框间距
    private int mTextSize = 14;// 字体大小

    private int paddingTop = 0;

    private OnInputEditListener mOnInputEditListener;

    public interface OnInputEditListener{
        void onFinishInput();
    }

    public void setInputEditListener(OnInputEditListener listener) {
        mOnInputEditListener = listener;
    }

    public SmsCodeEditText(Context context) {
        this(context, null);
    }

    public SmsCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(context, attrs);
        init();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.requestFocus();
        setOnKeyListener(this);
        ULog.d(TAG, "init end");
    }

    /**
     * 初始化自定义属性
     * @param context
     * @param attrs
     */
    private void initAttributeSet(Context context, AttributeSet attrs) {
        // Attributes are read by raw index, so 0 to 7 must match the order of the SmsCodeEditText
        // styleable. The integer values are dp and become pixels only after the array is recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmsCodeEditText);

        mBgSize = a.getInteger(2, 1);
        mNumber = a.getInteger(7, 6);
        mBgCorner = a.getInteger(1, 5);
        mBgColor = a.getColor(0, mBgColor);
        mTextSize = a.getInteger(6,16);
        mCornerColor = a.getColor(3, mCornerColor);

        a.recycle();
        mBgSize = UIUtil.getInstance().dp2px(mBgSize);
        mBgCorner = UIUtil.getInstance().dp2px(mBgCorner);
        mTextSize = UIUtil.getInstance().dp2px(mTextSize);
        // Capping the text at mNumber characters keeps drawText from placing a character past the
        // last box.
        setFilters(new InputFilter[]{ new InputFilter.LengthFilter(mNumber)});
    }

    /**
     * 初始化绘制属性
     */

    private Paint mPaint, mCornerPaint;
    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setDither(true);
        mPaint.setColor(mBgColor);

        mCornerPaint = new Paint();
        mCornerPaint.setAntiAlias(true);// 抗锯齿
        mCornerPaint.setDither(true);// 设置防抖动
        mCornerPaint.setColor(mCornerColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mItemWidth = getMeasuredHeight();// 保证输入框是正方形
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gap = (width - box side × count) / (count - 1). A 600 px wide, 80 px tall view with 6
        // boxes gives (600 - 480) / 5 = 24 px, and the count must be at least 2.
        mItemDisTance=(getWidth()-mItemWidth*mNumber)/(mNumber-1);// 计算间距
        ULog.d("size: "+getWidth()+"; disTance: "+mItemDisTance);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ULog.d(TAG, "onDraw");
        drawBg(0, canvas);
        drawText(canvas);
    }

    private void drawBg(int left, Canvas canvas){
        // 当前文字长度
        int length = getText().toString().trim().length();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);

        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(mCornerColor);
        mCornerPaint.setStrokeWidth(mBgSize);
        ULog.d(TAG,"drawBg: " +left + "; itemDis: " + mItemDisTance);
        mItemDisTance=(getWidth()-mItemWidth*mNumber)/(mNumber-1);// 计算间距
        ULog.d(TAG,"drawBg: " +left + "; 22 itemDis: " + mItemDisTance);
        //outRect：设置需要执行的区域大小(矩形) --> RectF更加精确
        for (int i = 0; i < mNumber; i++){
            RectF rectF = new RectF(left, paddingTop/2, left + mItemWidth, mItemWidth + paddingTop/2);
            canvas.drawRoundRect(rectF, mBgCorner, mBgCorner, mPaint);
            // Only the box whose index equals the text length gets the outline, marking where the
            // next character goes. Once all boxes are filled, no box is outlined.
            if(i == length){
                canvas.drawRoundRect(rectF, mBgCorner, mBgCorner, mCornerPaint);
            }
            left += mItemWidth + mItemDisTance;
        }

    }

    private void drawText(Canvas canvas) {
        int length = getText().toString().trim().length();
        // mPaint is shared with drawBg, which resets its colour at the start of each draw, so the
        // text colour set here does not leak into the boxes.
        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(mTextSize);

        String str = getText().toString();
        for (int i = 0; i < length; i++) {
            // 中间点 = 当前行数 * 控件宽度 + ( 0.5*控件宽度 + i * 间隙 )
            // (x,y) 就是当前item的中心点坐标
            int centerX = i * mItemWidth + mItemWidth / 2 + mItemDisTance * i;
            //文字渲染对象  为了保证 位于 正中心。 这里精算
            String text = str.substring(i, i + 1);
            Paint textPaint = mPaint;
            // Baseline = half the view height plus half the font's top-to-bottom span minus its
            // bottom, which puts the glyph's vertical centre at the view's centre.
            int baseLineY = (int)(getMeasuredHeight() / 2 + paddingTop/2 + (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2 - textPaint.getFontMetrics().bottom);
            int offsetTextLength = (int)mPaint.measureText(text);
            offsetTextLength = offsetTextLength / 2;

            canvas.drawText(text , centerX - offsetTextLength , baseLineY, mPaint);
        }
        // isHaveNotice stops the listener from firing on every redraw while the boxes stay full.
        if (length == mNumber && !isHaveNotice && null != mOnInputEditListener) {
            mOnInputEditListener.onFinishInput();
            isHaveNotice = true;
        }
    }

    private boolean isHaveNotice = false;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DEL) {
            // Returning false leaves the key to normal EditText handling; only the delete key
            // re-arms the completion callback.
            isHaveNotice = false;
        }
        return false;
    }

}
