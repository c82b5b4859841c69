/*
 * Shows the guard list of the logged-in user's room as a five-column grid. Once the view exists,
 * onViewCreated sets the grid's layout manager and then starts the single load. loadGuards takes
 * the room id from the session and requests the list on an I/O thread. It delivers the result on
 * the main thread, bound to the fragment's lifecycle, and the subscriber builds an adapter from
 * it. The list is loaded once per view creation, with no paging or refresh.
 */
package com.ralvalor.anchortool.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltaria.framework.ui.BaseFragment
import com.teltaria.framework.net.ApiSubscriber
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.adapter.GuardAdapter
import com.ralvalor.anchortool.bean.Guard
import com.ralvalor.anchortool.service.RoomApi
import com.ralvalor.basic.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_guard.*

class GuardFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Five cells per row, scrolling vertically, so fifteen guards fill three rows.
        rv_guard.layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        loadGuards()
    }

    private fun loadGuards() {
        val userInfo = SessionManager.getInstance().userInfo
        // The response is reduced to its guard list before the thread switch, so only that list
        // reaches the subscriber.
        RoomApi.service.getGuardList(userInfo.roomId)
            .map { it.guardList }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : ApiSubscriber<List<Guard>>() {
                override fun onNext(guardList: List<Guard>) {
                    showGuards(guardList)
                }

                private fun showGuards(guardList: List<Guard>) {
                    // Each load builds a new adapter and replaces whatever adapter the grid had
                    // before.
                    val adapter = GuardAdapter(guardList)
                    // The empty-view layout is set as the header, which shows only while the list
                    // is empty.
                    adapter.setHeaderLayout(rv_guard, R.layout.item_empty_view)
                    rv_guard.adapter = adapter
                }
            })
    }
}
