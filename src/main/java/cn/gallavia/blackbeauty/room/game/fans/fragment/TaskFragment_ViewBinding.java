package cn.gallavia.blackbeauty.room.game.fans.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

/**
 * Binds TaskFragment's click targets (ButterKnife.bind in onViewCreated finds this class by name):
 * the blank area, the join button, both tab heads and the fans card all go to target.onClick, which
 * tells them apart by view id. unbind() detaches them.
 */
public class TaskFragment_ViewBinding implements Unbinder {
  private static final int[] IDS = {R.id.room_kongbai_layout, R.id.btn_join, R.id.tab_head_1, R.id.tab_head_2, R.id.card_fans};
  private TaskFragment target;
  private final View[] views = new View[IDS.length];

  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;
    for (int i = 0; i < IDS.length; i++) {
      views[i] = Utils.findRequiredView(source, IDS[i], "method 'onClick'");
      views[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
    for (int i = 0; i < views.length; i++) {
      views[i].setOnClickListener(null);
      views[i] = null;
    }
  }
}
