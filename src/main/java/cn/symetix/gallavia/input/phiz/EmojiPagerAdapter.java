/*
 * Pages emoji resource ids into a ViewPager, one grid per page. The constructor copies length ids
 * from EmojiParser.DEFAULT_EMOJI_RES_IDS starting at start, and derives the grid size from the
 * board height, item height and column count. getCount and instantiateItem then split that copy
 * into pages of rows times columns, each shown in its own RecyclerView grid. Gravity sets where
 * the grid sits vertically in the leftover height.
 */
package cn.symetix.gallavia.input.phiz;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.Arrays;
import java.util.List;

class EmojiPagerAdapter extends PagerAdapter {

    public enum Gravity {
        Start,
        Center,
        End
    }

    private int boardHeight;
    private int itemHeight;
    private int itemPadding;
    private Gravity gravity;
    private int columns = 0;//emoji的列数

    private int itemWidth;//item宽度
    private int rows = 0;
    private int rcvPaddingTop;

    private int countPerPage;//单页data个数

    private Integer[] datas;//数据源

    private int start;//emoji res start
    private int length;//emoji len
    //使用start和length参数截取DEFAULT_EMOJI_RES_IDS，参数不正常时抛异常
    public EmojiPagerAdapter(int boardHeight, int itemHeight, int itemPadding, Gravity gravity, int columns, int start, int length) {
        this.boardHeight = boardHeight;
        this.itemHeight = itemHeight;
        this.itemPadding = itemPadding;
        this.gravity = gravity;
        this.columns = columns;
        this.start = start;
        this.length = length;
        init();
    }

    private void init() {
        if (EmojiParser.DEFAULT_EMOJI_RES_IDS == null) {
            /*初始化EmojiParser以加载DEFAULT_EMOJI_RES_IDS*/
            EmojiParser.getInstance();
        }
        // Each column gets an equal share of the screen width, and rows are the whole item rows
        // that fit. For a 1080 px screen, 7 columns, board 500 and item 120, this gives width 154,
        // 4 rows and 28 per page.
        itemWidth = (int) (UIUtil.getInstance().getmScreenWidth() * 1.0f / columns);

        rows = (int) (boardHeight * 1.0f / itemHeight);
        countPerPage = rows * columns;
        // start may equal the table length. If start plus length passes the end of the table,
        // System.arraycopy throws an IndexOutOfBoundsException, and a negative length fails when
        // the array is created.
        if (start < 0 || start > EmojiParser.DEFAULT_EMOJI_RES_IDS.length) {
            throw new RuntimeException("you provide start is invalid");
        }
        if (length > EmojiParser.DEFAULT_EMOJI_RES_IDS.length) {
            throw new RuntimeException("not so many emoji res,you provide length is too big");
        }
        datas = new Integer[length];
        System.arraycopy(EmojiParser.DEFAULT_EMOJI_RES_IDS, this.start, datas, 0, length);

        // In the example above, 20 px are left over: Center pads 10 at the top and End pads 20.
        // Start, or a null gravity, pads 0.
        if (gravity != null) {
            switch (gravity) {
                case Start:
                    rcvPaddingTop = 0;
                    break;
                case Center:
                    rcvPaddingTop = (boardHeight - rows * itemHeight) / 2;
                    break;
                case End:
                    rcvPaddingTop = boardHeight - rows * itemHeight;
                    break;
            }
        }

        ULog.out("EmojiPagerAdapter.init:itemWidth="+itemWidth+",rows="+rows+",boardHeight="+boardHeight+",rcvPaddingTop="+rcvPaddingTop);
    }

    @Override
    public int getCount() {
        // Pages are the ceiling of ids over countPerPage: 60 ids at 28 per page give 2 full pages
        // plus one of 4, so 3. No data, or no row fitting, means no pages.
        if (datas == null)
            return 0;
        if (countPerPage <= 0) {
            return 0;
        }
        int count = datas.length / countPerPage;
        int res = datas.length % countPerPage;
        return res == 0 ? count : count + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View contentView = View.inflate(context, R.layout.frg_recycleview, null);
        RecyclerView rcv = contentView.findViewById(R.id.rcv_weibo);
        rcv.setPadding(0, rcvPaddingTop, 0, 0);
        GridLayoutManager gm = new GridLayoutManager(context, columns);
        rcv.setLayoutManager(gm);
        // The item adapter gets this page's offset into the full resource table, position times
        // countPerPage plus start, along with the sizing values.
        EmojiItemAdapter adapter = new EmojiItemAdapter(context, R.layout.layout_emoji_item, position * countPerPage + start, itemHeight, itemWidth, itemPadding);
        int formIndex = position * countPerPage;
        int toIndex = (position + 1) * countPerPage;
        // The last page is cut at the end of the data, so page 2 of the 60-id example covers
        // indexes 56 to 60.
        if (toIndex > datas.length) {
            toIndex = datas.length;
        }
        List<Integer> temp = Arrays.asList(datas).subList(formIndex, toIndex);
        adapter.addAll(temp);
        rcv.setAdapter(adapter);
        rcv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        container.addView(contentView);
        return contentView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page's key object is its root view, which is why removal casts it and
        // isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
