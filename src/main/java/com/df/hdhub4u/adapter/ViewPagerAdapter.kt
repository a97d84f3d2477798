/*
 * Builds Home's two ViewPager2 pages on demand, by position.
 */
package com.df.hdhub4u.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.df.hdhub4u.frag.MusicFragment
import com.df.hdhub4u.frag.VideoFragment

/**
 * Home's two pages: trending videos, then the recommended list.
 */
class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = 2

    /**
     * Any position other than 0 yields MusicFragment, and the count of 2 keeps positions at 0 and
     * 1.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) VideoFragment() else MusicFragment()
}
