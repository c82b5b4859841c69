/*
 * Supplies two income pages to a ViewPager, pairing each tab title with an IncomeFragment by array
 * index.
 */
package com.ralvalor.anchortool.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.fragment.IncomeFragment

internal class IncomePagerAdapter(fm: FragmentManager, context: Context) : FragmentPagerAdapter(fm) {
    private val titles: Array<String> = arrayOf(context.resources.getString(R.string.gifts_detailed_text), context.resources.getString(R.string.bean_detailed_text))
    /**
     * Both fragments are created once in the constructor, and getItem returns those same
     * instances. Arguments 0 and 1 line up with the gift and bean titles. getCount reads this
     * array, so titles must keep the same length.
     */
    private val fragments: Array<IncomeFragment> = arrayOf(IncomeFragment.newInstance(0), IncomeFragment.newInstance(1))

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
