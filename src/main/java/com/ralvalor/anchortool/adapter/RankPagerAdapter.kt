/*
 * Supplies three ranking pages to a ViewPager, with titles and fragments matched by array index.
 */
package com.ralvalor.anchortool.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.teltaria.framework.ui.BaseFragment
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.fragment.GuardFragment
import com.ralvalor.anchortool.fragment.RankFragment

internal class RankPagerAdapter(fm: FragmentManager, context: Context, fansTitle: String) : FragmentPagerAdapter(fm) {
    private val titles: Array<String> = arrayOf(context.resources.getString(R.string.rank_tab_guard),
            context.resources.getString(R.string.rank_tab_weekly), context.resources.getString(R.string.rank_tab_total))
    /**
     * Index 0 is a GuardFragment. Indexes 1 and 2 are RankFragments created with arguments 0 and 1
     * and the shared fansTitle. All three are built once here, and getCount follows this array, so
     * titles must have as many entries.
     */
    private val fragments: Array<BaseFragment> = arrayOf(GuardFragment(), RankFragment.newInstance(0, fansTitle), RankFragment.newInstance(1, fansTitle))

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

}
