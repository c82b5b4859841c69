/*
 * Pages through the streamer's income log for a date range, using the bean log when the "type"
 * argument is 1 and the gift log otherwise. offset, startTime, endTime, adapter and the scroll
 * listener are state shared by loadIncome, the listener's onLoadMore and refresh. Each page is
 * mapped from JSON to a list and shown on the main thread. That page replaces the rows when offset
 * is 0 and is appended otherwise. onViewCreated must run before refresh, because refresh uses the
 * lateinit listener it creates.
 */
package com.ralvalor.anchortool.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltaria.framework.ui.BaseFragment
import com.teltaria.framework.net.ApiSubscriber
import com.teltaria.framework.net.GsonUtil
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.adapter.IncomeAdapter
import com.ralvalor.anchortool.bean.BeanIncome
import com.ralvalor.anchortool.bean.BeanLog
import com.ralvalor.anchortool.bean.GiftIncome
import com.ralvalor.anchortool.bean.GiftLog
import com.ralvalor.anchortool.service.LetterApi
import com.ralvalor.live.widgets.EndlessScrollListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_income.*
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class IncomeFragment : BaseFragment() {

    /**
     * Turns epoch millis into day strings for the stime and etime query values, dropping the time
     * of day.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private var adapter: IncomeAdapter? = null

    private val pageSize = 20
    /**
     * Start index of the next page, stepping 0, 20, 40 as pages load.
     */
    private var offset = 0

    /**
     * The default range runs from the first day of this month to today; the getters below are
     * computed on each call, and dateFormat is declared above, so it is already set here.
     */
    private var startTime = dateFormat.format(monthStart)
    private var endTime = dateFormat.format(currentTime)

    /**
     * 1 selects the bean log; any other value selects the gift log.
     */
    private var type = 0
    private lateinit var mOnLoadMoreListener: EndlessScrollListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_income, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always puts "type"; without arguments the cast of null to Int throws.
        type = arguments?.getInt("type") as Int

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_my_income.layoutManager = layoutManager
        // The listener fires onLoadMore near the end of the list. Advancing offset first makes the
        // second page request start=20 with nums=20.
        mOnLoadMoreListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                offset += pageSize
                loadIncome()
            }
        }
        rv_my_income.addOnScrollListener(mOnLoadMoreListener)
        loadIncome()
    }

    private fun loadIncome() {
        // Query values for both log endpoints: the date range, the page size and the start index.
        val args = hashMapOf<String, Any>()
        args["stime"] = startTime
        args["etime"] = endTime
        args["nums"] = pageSize
        args["start"] = offset

        // Both mappers are widened to List<Any>, so one subscriber and one adapter serve either
        // log type.
        val observable: Observable<List<Any>> = if (type == 1) {
            LetterApi.LetterApiFactory.create().getBeanLog(args).map(BeanLogMapper)
        } else {
            LetterApi.LetterApiFactory.create().getGiftLog(args).map(GiftLogMapper)
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : ApiSubscriber<List<Any>>() {
                override fun onNext(t: List<Any>) {
                    showLogs(t)
                }

                private fun showLogs(logs: List<Any>) {
                    // An empty page stops further paging. If it was the first page, from a fresh
                    // load or a refresh, the old rows are cleared, and a first load gets the
                    // adapter, whose header shows the empty view.
                    if (logs.isEmpty()) {
                        // Paging stays off until refresh calls enable again.
                        mOnLoadMoreListener.disable()
                        if (offset == 0 && adapter == null) {
                            adapter = IncomeAdapter(logs)
                            adapter?.setHeaderLayout(rv_my_income, R.layout.item_empty_view)
                            rv_my_income.adapter = adapter
                        } else if (offset == 0) {
                            adapter?.clear()
                        }
                    } else {
                        // The adapter is created on the first page. Later pages replace its data
                        // at offset 0 or are appended after it.
                        if (adapter == null) {
                            adapter = IncomeAdapter(logs)
                            adapter?.setHeaderLayout(rv_my_income, R.layout.item_empty_view)
                            rv_my_income.adapter = adapter
                        } else {
                            if (offset == 0) {
                                adapter?.setData(logs)
                            } else {
                                adapter?.addData(logs)
                            }
                        }
                        // Lets the listener fire onLoadMore again for the next page.
                        mOnLoadMoreListener.resetLoading()
                    }
                }
            })
    }

    /**
     * Serializes the JSONObject back to a string, parses it as BeanIncome with the shared Gson,
     * and returns only its logs.
     */
    object BeanLogMapper: Function<JSONObject, List<BeanLog>> {
        override fun apply(t: JSONObject): List<BeanLog> {
            return GsonUtil.getGson().fromJson<BeanIncome>(t.toString(), BeanIncome::class.java).logs
        }
    }

    /**
     * Same round trip as BeanLogMapper, but into GiftIncome and its gift logs.
     */
    object GiftLogMapper: Function<JSONObject, List<GiftLog>> {
        override fun apply(t: JSONObject): List<GiftLog> {
            return GsonUtil.getGson().fromJson<GiftIncome>(t.toString(), GiftIncome::class.java).logs
        }
    }

    /**
     * First day of the current month, keeping the current time of day; only the formatted date is
     * used, so the time is dropped.
     */
    private val monthStart: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
            calendar.set(Calendar.DATE, 1)
            return calendar.timeInMillis
        }

    /**
     * First day of the previous month. Calendar resolves the fields only at timeInMillis, so on 31
     * March the month becomes February and the date 1, giving 1 February. In January, month -1
     * rolls back to December of the previous year.
     */
    private val lastMonthStart: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1)
            calendar.set(Calendar.DATE, 1)
            return calendar.timeInMillis
        }

    private val currentTime: Long
        get() = System.currentTimeMillis()

    /**
     * Steps back one day from the first of this month, so on any day in March it gives the last
     * day of February, the 28th or 29th.
     */
    private val lastMonthEnd: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
            calendar.set(Calendar.DATE, 1)
            calendar.add(Calendar.DATE, -1)
            return calendar.timeInMillis
        }

    /**
     * Switches the range to this month up to today, or to the whole previous month. It then
     * reloads from the first page, whose result replaces or clears the shown rows.
     */
    fun refresh(currentMonth: Boolean) {
        startTime = if (currentMonth) dateFormat.format(monthStart) else dateFormat.format(lastMonthStart)
        endTime = if (currentMonth) dateFormat.format(currentTime) else dateFormat.format(lastMonthEnd)
        offset = 0
        // Undoes a disable left by an earlier empty page, so the new range can page again.
        mOnLoadMoreListener.enable()
        loadIncome()
    }

    companion object {
        /**
         * Stores the log type in the arguments, where onViewCreated reads it.
         */
        fun newInstance(type: Int): IncomeFragment {
            val fragment = IncomeFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
