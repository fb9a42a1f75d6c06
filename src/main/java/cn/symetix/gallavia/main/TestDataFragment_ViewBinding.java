/*
 * ButterKnife binder that wires the eight test buttons in TestDataFragment's layout to its
 * onBtn1Click through onBtn8Click methods and can undo that wiring. The constructor looks up each
 * view by id, keeps it in a field and sets a debouncing click listener that forwards to the
 * fragment. unbind clears the target and every listener, and may run only once.
 */
package cn.symetix.gallavia.main;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class TestDataFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is what the double-unbind check tests.
   */
  private TestDataFragment target;

  private View testGetDatas1View;

  private View testGetDatas2View;

  private View testGetDatas3View;

  private View testGetDatas4View;

  private View testGetDatas5View;

  private View testGetDatas6View;

  private View testGetDatas7View;

  private View testGetDatas8View;

  public TestDataFragment_ViewBinding(final TestDataFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the description string names
    // the method in that error. The same find, store and set-listener steps repeat for each
    // button.
    view = Utils.findRequiredView(source, R.id.testGetDatas1, "method 'onBtn1Click'");
    testGetDatas1View = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a quick double tap runs onBtn1Click once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas2, "method 'onBtn2Click'");
    testGetDatas2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas3, "method 'onBtn3Click'");
    testGetDatas3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas4, "method 'onBtn4Click'");
    testGetDatas4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas5, "method 'onBtn5Click'");
    testGetDatas5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas6, "method 'onBtn6Click'");
    testGetDatas6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas7, "method 'onBtn7Click'");
    testGetDatas7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn7Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.testGetDatas8, "method 'onBtn8Click'");
    testGetDatas8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtn8Click();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call finds target already null and throws instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous listener's reference to the fragment, and nulling
    // the field lets the view be released.
    testGetDatas1View.setOnClickListener(null);
    testGetDatas1View = null;
    testGetDatas2View.setOnClickListener(null);
    testGetDatas2View = null;
    testGetDatas3View.setOnClickListener(null);
    testGetDatas3View = null;
    testGetDatas4View.setOnClickListener(null);
    testGetDatas4View = null;
    testGetDatas5View.setOnClickListener(null);
    testGetDatas5View = null;
    testGetDatas6View.setOnClickListener(null);
    testGetDatas6View = null;
    testGetDatas7View.setOnClickListener(null);
    testGetDatas7View = null;
    testGetDatas8View.setOnClickListener(null);
    testGetDatas8View = null;
  }
}
