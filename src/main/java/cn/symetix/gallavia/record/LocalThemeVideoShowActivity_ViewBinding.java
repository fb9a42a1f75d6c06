/*
 * ButterKnife binding for LocalThemeVideoShowActivity. The superclass binds its views first, then
 * this class assigns the theme filter pager and the bottom pager; unbind() clears both fields
 * before the superclass unbinds.
 */
package cn.symetix.gallavia.record;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.realtime.theme.ThemeViewPager;

public class LocalThemeVideoShowActivity_ViewBinding extends EnjoyOwnWorksActivity_ViewBinding {
  private LocalThemeVideoShowActivity target;

  public LocalThemeVideoShowActivity_ViewBinding(LocalThemeVideoShowActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public LocalThemeVideoShowActivity_ViewBinding(LocalThemeVideoShowActivity target, View source) {
    super(target, source);

    this.target = target;

    target.themeFilterLayout = Utils.findRequiredViewAsType(source, R.id.themeFilterLayout, "field 'themeFilterLayout'", ThemeViewPager.class);
    target.btm_pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'btm_pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    LocalThemeVideoShowActivity target = this.target;
    // Binding is one-shot: unbind() throws once target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themeFilterLayout = null;
    target.btm_pager = null;

    super.unbind();
  }
}
