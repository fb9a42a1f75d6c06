/*
 * Pages a fixed list of fragments in a FragmentPagerAdapter.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class TaskPageAdapter(fm: FragmentManager, var frags: List<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment? {
        // Positions 0 and 1 return the first and second entries; any other position yields null.
        return when (position) {
            0 -> frags[0]
            1 -> frags[1]
            else -> null
        }
    }

    override fun getCount(): Int {
        return frags.size
    }
}
