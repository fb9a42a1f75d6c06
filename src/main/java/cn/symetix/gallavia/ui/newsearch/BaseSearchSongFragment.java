/*
 * Fragment holding two public boolean flags, both initially false.
 */
package cn.symetix.gallavia.ui.newsearch;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;

public class BaseSearchSongFragment extends BaseFragment {
	public boolean isToaster_Good = false;
	public boolean isToaster_Net = false;
}
