/*
 * Shows the anchor's income as tabbed pages. An IncomePagerAdapter feeds a ViewPager, and one
 * custom tab view per page is added to tl_nav, with the two linked by listeners in both
 * directions. Tab selections are reported to AnalyticsUtil. The right button opens a BottomDialog,
 * built once and then reused, whose two rows call refresh on every page with true or false.
 */
package com.ralvalor.anchortool.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.widget.TextView
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.adapter.IncomePagerAdapter
import com.ralvalor.anchortool.fragment.IncomeFragment
import com.ralvalor.anchortool.widgets.BottomDialog
import com.ralvalor.basic.activity.BaseActivityKt
import com.ralvalor.basic.adapter.HeaderFooterAdapter
import com.ralvalor.basic.util.AnalyticsUtil
import kotlinx.android.synthetic.main.activity_my_income.*

class MyIncomeActivity : BaseActivityKt() {
    // Built on the first tap of the right button and kept for later taps, so its data and listener
    // are set only once.
    private var recordDialog: BottomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_income)
        setNavigationTitle(R.string.my_income)
        rightButton.text = "更多"
        rightButton.setDrawableLeft(resources.getDrawable(R.drawable.gifts_more))
        val adapter = IncomePagerAdapter(supportFragmentManager, this)
        vp_my_income.adapter = adapter
        // A limit equal to the page count keeps every page created instead of letting the pager
        // destroy pages far from the current one.
        vp_my_income.offscreenPageLimit = adapter.count
        for (i in 0 until adapter.count) {
            val tabView = layoutInflater.inflate(R.layout.layout_rank_tab, tl_nav, false) as TextView
            tabView.text = adapter.getPageTitle(i)
            // Branches are tried in order. With two pages, tab 0 gets the left shape and tab 1
            // matches count - 1 and gets the right shape. Middle shapes appear only from three
            // pages on, and a single page gets only the left shape.
            when (i) {
                0 -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_left)
                adapter.count - 1 -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_right)
                else -> tabView.setBackgroundResource(R.drawable.bg_rank_tab_middle)
            }
            tl_nav.addTab(tl_nav.newTab().setCustomView(tabView))
        }
        // Pager swipes move the tab indicator and the listener below does the reverse, so the two
        // stay in step whichever one the user touches.
        vp_my_income.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tl_nav))
        // keeps the pager in sync with the tabs and tracks which income tab was used
        tl_nav.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(vp_my_income) {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                tab?.let {
                    // Only positions 0 and 1 are tracked; selecting any other tab sends no event.
                    when(it.position){
                        0 -> AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_earnings_gift",null)
                        1 -> AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_earnings_gold",null)
                    }
                }
            }
        })
        rightButton.setOnClickListener {
            if (recordDialog == null) {
                recordDialog = BottomDialog(this)
                recordDialog?.setData(arrayOf(resources.getString(R.string.cur_month_record), resources.getString(R.string.last_month_record)).asList())?.setListener(object : HeaderFooterAdapter.OnItemClickListener {
                    override fun onItemClick(pos: Int) {
                        for (i in 0 until adapter.count) {
                            // Assumes every page the adapter returns is an IncomeFragment. Any
                            // other type throws here.
                            val fragment = adapter.getItem(i) as IncomeFragment
                            // Dialog row 0 (the cur_month_record string) passes true and row 1
                            // (last_month_record) passes false to every page.
                            when (pos) {
                                0 -> fragment.refresh(true)
                                1 -> fragment.refresh(false)
                            }
                        }
                        recordDialog?.hide()
                    }
                })
            }
            recordDialog?.show()
            AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_earnings_point",null)
        }
    }

}
