/*
 * Shows a horizontal, single-selection strip of quick-input phrases loaded by a FastInputDataList
 * request. The constructor inflates the layout and wires the list. setRid or setTid stores an id
 * on the request and starts a load, and the finish listener copies the results into the adapter
 * and hides the list when there are none. Tapping an item toggles the adapter's selected index and
 * reports the item, or null on deselect, to the CallBack. The other public methods read or reset
 * that index, or check text against the loaded phrases.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.customer.SpaceHorizontalItemDecoration;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.FastInputDataList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

import java.util.ArrayList;
import java.util.List;

public class FastInputView extends LinearLayout {
  public RecyclerView rcv;
  /**
   * Serves as both the request and the holder of its results; getItemCount and isFastWord read its
   * mList directly.
   */
  private FastInputDataList mData = new FastInputDataList();
  private FastInputAdapter mAdapter;

  private CallBack mCallBack;

  public FastInputView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initView();

  }

  /**
   * Each setter starts a new request, so setting both ids loads twice, and the first load has only
   * one id set.
   */
  public void setRid(String rid) {
    this.mData.rid = rid;
    initData();
  }

  public void setTid(String tid) {
    this.mData.tid = tid;
    initData();
  }

  private void initView() {
    View view = View.inflate(getContext(), R.layout.layout_fast_input, null);
    // Fills rcv from the inflated layout; it must run before rcv is configured below.
    ButterKnife.bind(this, view);

    LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
    mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    rcv.setLayoutManager(mLinearLayoutManager);
    mAdapter = new FastInputAdapter();
    rcv.setAdapter(mAdapter);
    rcv.addItemDecoration(new SpaceHorizontalItemDecoration(UIUtil.getInstance().dp2px(16), UIUtil.getInstance().dp2px(8)));

    // The layout was inflated without a parent, so it only appears once added here.
    addView(view);
  }

  private void initData() {
    ULog.out("fastinput.initData");
    mData.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
    mData.getData();
    mData.setListener(new SimpleRequestListener() {
      @Override
      public void onRequestFinished(RequestObj request) {
        super.onRequestFinished(request);
        // Replaces the adapter's list with the loaded one; currSelect is not reset, so an old
        // index now refers to whatever sits at that position.
        FastInputView.this.mAdapter.addAll(FastInputView.this.mData.mList);
        if (FastInputView.this.mData.mList.size() == 0) {
          FastInputView.this.rcv.setVisibility(View.GONE);
        } else {
          FastInputView.this.rcv.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onRequestFailed(RequestObj request) {
        super.onRequestFailed(request);
        // Shows a toast built from the failed request's status, using the application context.
        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(),request);
      }
    });
  }

  public void setCallBack(CallBack callBack) {
    this.mCallBack = callBack;
  }

  public interface CallBack {
    void onSelect(FastInputDataList.FastInputData data);
  }

  public void clearSelect() {
    // -1 means nothing is selected; the full refresh redraws every item in the unselected style.
    mAdapter.currSelect = -1;
    mAdapter.notifyDataSetChanged();
  }

  public boolean hasSelect() {
    return mAdapter.currSelect != -1;
  }

  public FastInputDataList.FastInputData getSelectFastInputData() {
    if (mAdapter == null) {
      return null;
    }
    // getItem returns null for -1 or an out-of-range index, so a null result means there is no
    // selection.
    return mAdapter.getItem(mAdapter.currSelect);
  }

  /**
   * Compares against detail, not the simple text shown on screen, with exact case-sensitive
   * equality; with no loaded phrases it returns false.
   */
  public boolean isFastWord(String detail) {
    for (FastInputDataList.FastInputData fd : mData.mList) {
      if (fd.detail.equals(detail)) {
        return true;
      }
    }
    return false;
  }

  private class FastInputAdapter extends RecyclerView.Adapter<ViewHolder> {
    public List<FastInputDataList.FastInputData> mList = new ArrayList<>();
    /**
     * Adapter position of the highlighted item, or -1 for none.
     */
    int currSelect = -1;

    public void addAll(List<FastInputDataList.FastInputData> dataList) {
      this.mList.clear();
      this.mList.addAll(dataList);
      notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new ViewHolder(View.inflate(parent.getContext(), R.layout.item_fast_input, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
      final FastInputDataList.FastInputData data = mList.get(position);

      holder.tv_content.setText(data.simple);

      // Theme attributes decide the highlight, and the drawable and colour resources are used when
      // the theme leaves them unset.
      if (position == currSelect) {
        holder.tv_content.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.bb_mini_widget_select_background, R.drawable.shape_fast_input_press));
      } else {
        holder.tv_content.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.bb_mini_widget_background, R.drawable.shape_fast_input));
      }

      if (position == currSelect) {
        holder.tv_content.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(), R.attr.chat_tip_bg, getResources().getColor(R.color.color_ec2d64)));
      } else {
        holder.tv_content.setTextColor(AttrsUtils.getValueOfColorAttr(getContext(), R.attr.bb_text_normal_color, getResources().getColor(R.color.wb_text_normal)));
      }

      // Toggle example: tapping position 2 while currSelect is 2 sets -1 and sends null, while
      // tapping it while currSelect is 0 sets 2 and sends that item. The full refresh then
      // restyles both items.
      holder.mContainer.setOnClickListener((view) -> {
        if (currSelect == position) {
          currSelect = -1;
          if (mCallBack != null) {
            mCallBack.onSelect(null);
          }
        } else {
          currSelect = position;
          if (mCallBack != null) {
            mCallBack.onSelect(data);
          }
        }
        notifyDataSetChanged();
      });
    }

    @Override
    public int getItemCount() {
      // Counts from mData.mList rather than the adapter's own mList; the two match once addAll has
      // copied a finished load.
      return mData.mList == null ? 0 : mData.mList.size();
    }

    public FastInputDataList.FastInputData getItem(int position) {
      if (mList == null || mList.size() == 0) {
        return null;
      }
      if (position < 0 || position >= mList.size()) {
        return null;
      }
      return mList.get(position);
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public View mContainer;
    public TextView tv_content;

    public ViewHolder(View itemView) {
      super(itemView);
      // The whole item view is the click target, not only the text.
      mContainer = itemView;
      ButterKnife.bind(this, itemView);
    }
  }
}
