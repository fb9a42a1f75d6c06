package cn.symetix.gallavia.filter;

import project.android.imageprocessing.filter.BasicFilter;

/** One of the locked filters of the list (see FilterUtil): it unlocks when the account has a bound phone. */
public class FeiDaiFilter extends BasicFilter {
}
