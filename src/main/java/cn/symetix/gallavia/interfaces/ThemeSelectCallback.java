/*
 * Single callback that receives a ThemeResPackage together with its ThemeSelectInfo.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;

public interface ThemeSelectCallback {
	public void onThemeSelected(ThemeResPackage themeResPackage, ThemeResPackage.ThemeSelectInfo info);
}
