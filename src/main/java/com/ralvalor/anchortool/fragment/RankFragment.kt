/*
 * Shows the fan ranking of the logged-in user's room. The first three entries go in a three-column
 * grid and the rest in a vertical list below it. One request returns both the weekly and the total
 * lists, and rankType picks which one is shown. fansTitle is passed to both adapters.
 * onViewCreated reads both arguments and sets the layout managers before loading, and the ranking
 * is loaded once per view creation.
 */
package com.ralvalor.anchortool.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltaria.framework.ui.BaseFragment
import com.teltaria.framework.net.ApiSubscriber
import com.ralvalor.anchortool.R
import com.ralvalor.anchortool.adapter.RankAdapter
import com.ralvalor.anchortool.adapter.RankTopThreeAdapter
import com.ralvalor.anchortool.bean.Rank
import com.ralvalor.anchortool.service.RoomApi
import com.ralvalor.basic.SessionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_rank.*

class RankFragment : BaseFragment() {

    // 0 selects the weekly list; any other value selects the total list.
    private var rankType = 0
    // Default label, replaced by the "fansTitle" argument in onViewCreated.
    private var fansTitle = "粉丝"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance always puts both keys; without arguments these casts of null throw.
        rankType = arguments?.getInt("type") as Int
        fansTitle = arguments?.getString("fansTitle") as String
        rv_rank_top_three.layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        rv_rank.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        loadRanks()
    }

    private fun loadRanks() {
        val userInfo = SessionManager.getInstance().userInfo
        // The map runs on the I/O thread and passes on only the list chosen by rankType.
        RoomApi.service.getFansWeekRank(userInfo.roomId)
            .map {
                if (rankType != 0) {
                    it.totalRankList
                } else {
                    it.weekRankList
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : ApiSubscriber<List<Rank>>() {
                override fun onNext(rankList: List<Rank>) {
                    showRanks(rankList)
                }

                private fun showRanks(rankList: List<Rank>) {
                    // The list is split at index 3. With 10 entries the grid gets entries 0 to 2
                    // and the lower list gets 3 to 9. With 3 or fewer entries the grid gets them
                    // all and RankAdapter gets null. The subList parts are views of the original
                    // list.
                    val topThreeAdapter = RankTopThreeAdapter(if (rankList.size > 3) rankList.subList(0, 3) else rankList, fansTitle)
                    rv_rank_top_three.adapter = topThreeAdapter

                    val rankAdapter = RankAdapter(if (rankList.size > 3) rankList.subList(3, rankList.size) else null,
                        fansTitle)
                    rv_rank.adapter = rankAdapter

                    // With no entries at all, the top-three grid is hidden and the empty view is
                    // set as the header of the lower list's adapter.
                    if (rankList.isEmpty()) {
                        rv_rank_top_three.visibility = View.GONE
                        rankAdapter.setHeaderLayout(rv_rank_top_three, R.layout.item_empty_view)
                    }
                }
            })
    }

    companion object {
        /**
         * Stores the rank type and fans label in the arguments, where onViewCreated reads both.
         */
        fun newInstance(type: Int, fansTitle: String): RankFragment {
            val fragment = RankFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putString("fansTitle", fansTitle)
            fragment.arguments = args
            return fragment
        }
    }
}
