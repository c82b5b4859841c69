/*
 * Lets the user pick a game category and hands it back as the activity result. On creation it
 * shows locally stored recent categories at once, newest first, then fetches the full list over
 * the network. When the list arrives, the full grid is shown, the previously chosen id is
 * preselected, and the recent grid is reduced to ids still in the full list. A tap on an item that
 * is not already selected, in either grid, sets it as the OK result and finishes.
 */
package com.ralvalor.basic.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.teltaria.framework.net.ApiSubscriber
import com.ralvalor.basic.R
import com.ralvalor.basic.adapter.GameCategoryAdapter
import com.ralvalor.basic.adapter.GridSpacingDecoration
import com.ralvalor.basic.adapter.HeaderFooterAdapter
import com.ralvalor.basic.api.UserApi
import com.ralvalor.basic.bean.GameCategory
import com.ralvalor.basic.bean.GameCategoryInfo
import com.ralvalor.basic.util.BoxStoreHolder
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_select_game_category.*

class SelectGameCategoryActivity : BaseActivityKt() {
    // Built on the first showCategories call; later calls only replace its data.
    private var categoryAdapter: GameCategoryAdapter? = null
    private var lastAdapter: GameCategoryAdapter? = null
    private var categoryType = 0
    // With the default -1, nothing is preselected unless some category really has id -1.
    private var lastGameCategoryId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_game_category)

        setNavigationTitle(R.string.game_category_title)

        lastGameCategoryId = intent.getIntExtra("lastGameCategoryId", -1)
        categoryType = intent.getIntExtra("type", 0)

        // Both grids use four columns with the same decoration and have nested scrolling turned
        // off.
        rv_last.layoutManager = GridLayoutManager(this,4, GridLayoutManager.VERTICAL,false)
        rv_last.addItemDecoration(GridSpacingDecoration(this,12,4))
        rv_last.setNestedScrollingEnabled(false)
        rv_category.layoutManager = GridLayoutManager(this,4, GridLayoutManager.VERTICAL,false)
        rv_category.addItemDecoration(GridSpacingDecoration(this,12,4))
        rv_category.setNestedScrollingEnabled(false)

        // loadLastCategories must run first: refreshCategoryFilter applies !! to lastAdapter's
        // filtered data, which needs lastAdapter already built.
        loadLastCategories()
        fetchCategories()
    }

    private fun loadLastCategories() {
        // An empty query reads every stored GameCategory; sorting with TimestampComparator puts
        // the newest first.
        val categories = BoxStoreHolder.getBoxStore().boxFor(GameCategory::class.java).query()
                .build().find()
        showLastCategories(categories.sortedWith(TimestampComparator()))
    }

    private fun fetchCategories() {
        // The mapped list is delivered on the main thread and bound to the activity lifecycle
        // through lifecycle().
        UserApi.ApiHolder.getInstance().getGameCategory(categoryType, 16)
                .flatMap(CategoryListMapper)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle<List<GameCategory>>())
                .subscribe(object : ApiSubscriber<List<GameCategory>>() {
                    // Order matters: showCategories fills categoryAdapter first, so the filter
                    // checks against the fresh list.
                    override fun onNext(gameCategoryList: List<GameCategory>) {
                        // 刷新全部列表
                        showCategories(gameCategoryList)
                        // 刷新最新分类列表
                        refreshCategoryFilter()
                    }
                })
    }

    private fun showLastCategories(categories: List<GameCategory>) {
        if (lastAdapter ==null) {
            lastAdapter = GameCategoryAdapter(categories, object : HeaderFooterAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    if (lastAdapter?.selectPosition(position) == true) {
                       finishWithResult(lastAdapter?.getItem(position))
                    }
                }
            })
            rv_last.adapter = lastAdapter
        } else {
            lastAdapter!!.data = categories
        }


        // Label and grid are hidden together when no recent categories remain, for example after
        // filtering removes them all.
        val visibility = if (lastAdapter!!.dataSize > 0) { View.VISIBLE } else { View.GONE }
        tv_label_last.visibility = visibility
        rv_last.visibility = visibility
    }

    private fun refreshCategoryFilter() {
        // If categoryAdapter is still null, newList is null and every recent item is kept.
        val newList: List<GameCategory>? = categoryAdapter?.data
        // Example: recent ids [5, 9] and full list ids [9, 12] leave only 9 in the recent grid.
        showLastCategories(lastAdapter?.data?.filter { newList == null || indexOfCategory(newList, it.id) != -1 }!!)
    }

    private fun showCategories(categories: List<GameCategory>) {
        if (categoryAdapter == null) {
            categoryAdapter = GameCategoryAdapter(categories, object : HeaderFooterAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    if (categoryAdapter?.selectPosition(position) == true) {
                        finishWithResult(categoryAdapter?.getItem(position))
                    }
                }
            })
            rv_category.adapter = categoryAdapter
        } else {
            categoryAdapter!!.data = categories
        }

        // Preselecting through selectPosition does not finish; a later tap on that same item
        // returns false and does nothing.
        val index = indexOfCategory(categories, lastGameCategoryId)
        if (index != -1) {
            categoryAdapter!!.selectPosition(index)
        }
    }

    private fun finishWithResult(category: GameCategory?) {
        val data = Intent()
        data.putExtra("selectGameCategory", category)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // Linear scan that returns the first position whose id matches, or -1 when none does.
    private fun indexOfCategory(categories: List<GameCategory>, categoryId: Int): Int {
        var index = 0
        for (category in categories) {
            if (category.id == categoryId) {
                return index
            }
            ++index
        }
        return -1
    }

    internal class TimestampComparator : Comparator<GameCategory> {
        override fun compare(o1: GameCategory, o2: GameCategory): Int {
            // Negating both timestamps reverses the natural order, so timestamps 300 and 100 sort
            // as 300 before 100.
            return compareValues(-o1.timstamp, -o2.timstamp)
        }
    }

    internal object CategoryListMapper : Function<GameCategoryInfo, Observable<List<GameCategory>>> {
        override fun apply(it: GameCategoryInfo): Observable<List<GameCategory>> {
            // Wraps gameCategories in a single-item Observable, so flatMap emits the whole list as
            // one value.
            return Observable.just(it.gameCategories)
        }
    }
}
