package cn.symetix.gallavia.filter;

import project.android.imageprocessing.filter.BasicFilter;

/** One of the locked filters of the list (see FilterUtil): it unlocks after a song has been shared. */
public class WeiMeiFilter extends BasicFilter {
}
