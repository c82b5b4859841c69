/*
 * Shows rankings as tabbed pages. A RankPagerAdapter, given the fansTitle extra, feeds vp_rank.
 * One custom tab view is inflated per page with a left, middle or right background, and two
 * listeners keep the tabs and the pager in step both ways.
 */
package com.ralvalor.anchortool.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.widget.TextView
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.adapter.RankPagerAdapter
import com.ralvalor.basic.activity.BaseActivityKt
import kotlinx.android.synthetic.main.activity_rank.*

class RankActivity : BaseActivityKt() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rank)
        setNavigationTitle(R.string.rank_title)
        // Required extra; starting the activity without "fansTitle" makes the !! throw.
        val fansTitle = intent.getStringExtra("fansTitle")!!
        val adapter = RankPagerAdapter(supportFragmentManager, this, fansTitle)
        vp_rank.adapter = adapter
        // Keeps every page created instead of letting the pager destroy off-screen ones.
        vp_rank.offscreenPageLimit = adapter.count
        for (i in 0 until adapter.count) {
            val tabView = layoutInflater.inflate(R.layout.layout_rank_tab, tl_nav, false) as TextView
            tabView.text = adapter.getPageTitle(i)
            when (i) {
                0 -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_left)
                adapter.count - 1 -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_right)
                else -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_middle)
            }
            tl_nav.addTab(tl_nav.newTab().setCustomView(tabView))
        }
        // Page swipes move the tab selection, and the next line makes tab taps move the pager.
        vp_rank.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tl_nav))
        tl_nav.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(vp_rank))
    }
}
