/*
 * Inbox and outbox screen: both tabs share one pull-to-refresh list, and each tab's letters are
 * kept as a JSONArray in a map keyed by tab type. Every request goes through loadLetters, which
 * records the tab and the append mode when it is sent. Its reply recomputes maxPage, flattens the
 * server's date-keyed groups into that tab's array with the newest dates first, and redraws the
 * current tab. Resume, pull-down, tab change and a successful delete or state change all reset to
 * page 1 and rebuild. Scrolling to the last row appends the next page until maxPage. Long press
 * offers reject or receive on inbox rows plus delete, and a tap opens the reading screen.
 */
package com.ralvalor.anchortool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.teltaria.framework.common.DateUtil;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.LoadingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.adapter.LetterAdapter;
import com.ralvalor.anchortool.customview.LetterItemView;
import com.ralvalor.anchortool.customview.TextTabView;
import com.ralvalor.anchortool.service.LetterApi;
import com.ralvalor.anchortool.utils.EventTracker;
import com.ralvalor.anchortool.utils.LetterState;
import com.ralvalor.anchortool.utils.LetterType;
import com.ralvalor.anchortool.utils.ReadState;
import com.ralvalor.basic.activity.BasicBusinessActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站内信（收件箱、发件箱）
 */
public class LetterActivity extends BasicBusinessActivity implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener,
        LoadingView.OnReloadingListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>{

    /**
     * Chooses which API is called, which map entry the adapter shows and which context menu items
     * appear.
     */
    private LetterType letterType; // 记录当前tab类型
    private LoadingView loadingView;
    private TabHost tabHost; // 切换tab

    private LetterAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Incremented before it is checked in onLastItemVisible, so it may sit one or more past
     * maxPage until something resets it to 1.
     */
    private int page; // 下一页的页码
    private int maxPage; // 最后一页的页码
    /**
     * Read when a request is made and passed to fillLetters as append = !refreshing, so true
     * rebuilds the tab's list and false adds the page to it.
     */
    private boolean refreshing; // 代表是加载下一页还是重新加载当前页

    /**
     * Entries are created in fillLetters when a tab's first reply arrives; before that, get
     * returns null for the tab.
     */
    private Map<LetterType, JSONArray> lettersByType;

    private LetterApi letterService;

    /**
     * The service is built at construction, before onCreate, so it exists for every request made
     * later.
     */
    public LetterActivity(){
        letterService = LetterApi.LetterApiFactory.create();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_activity);

        setNavigationTitle(R.string.letter_title);
        getRightButton().setText(R.string.letter_send_title_write);
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LetterActivity.this, LetterSendActivity.class));
            }
        });
        loadingView = findViewById(R.id.letter_loading);
        tabHost = findViewById(R.id.letter_tabhost);
        listView = findViewById(R.id.letter_list);

        initViews();
    }

    /**
     * Resets paging and the current tab to their start values. Both tabs use listView as content,
     * so switching tabs changes only the adapter's data and not the view.
     */
    private void initViews() {
        lettersByType = new HashMap<>();

        letterType = LetterType.INBOX; // 默认为收件箱
        page = 1;
        maxPage = 1;
        refreshing = true;

        // 初始化tab
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec(LetterType.INBOX.getType())
                .setIndicator(new TextTabView(this, getString(R.string.letter_inbox)))
                .setContent(listView.getId()));
        tabHost.addTab(tabHost.newTabSpec(LetterType.OUTBOX.getType())
                .setIndicator(new TextTabView(this, getString(R.string.letter_outbox)))
                .setContent(listView.getId()));
        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTabByTag(letterType.getType()); // 先显示收件箱

        // 初始化PullToRefreshListView
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter = new LetterAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // 注册上下文菜单
        registerForContextMenu(listView.getRefreshableView());
        loadingView.setOnReloadingListener(this);
        // The loading view stays up until the first reply hides it or an error replaces it.
        loadingView.showLoading();
    }

    @Override
    protected void onResume() {
        // Reloads from the first page on every resume, so changes made in other screens show up
        // when returning.
        super.onResume();
        // 加载数据
        onRefresh(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.letter_op_menu, menu);
        // 处理收件箱发件箱菜单不同的显示
        final int offset = listView.getRefreshableView().getHeaderViewsCount();
        final int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position - offset;
        final JSONObject item = (JSONObject)adapter.getItem(position);
        try {
            final MenuItem reject = menu.findItem(R.id.letter_op_menu_reject);
            final MenuItem receive = menu.findItem(R.id.letter_op_menu_receive);
            // Outbox rows show only delete.
            if(letterType == LetterType.OUTBOX){
                reject.setVisible(false);
                receive.setVisible(false);
                return ;
            }
            // 区分显示拒绝和接收
            final boolean refuse = item.getBoolean("refuse");
            receive.setVisible(refuse);
            reject.setVisible(!refuse);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int offset = listView.getRefreshableView().getHeaderViewsCount();
        final int position = info.position - offset;
        final JSONObject target = (JSONObject)adapter.getItem(position);
        try {
            switch (item.getItemId()) {
                case R.id.letter_op_menu_reject:
                    // Reject and receive act on the sender's uid, while delete below acts on the
                    // letter's own id.
                    changeLetterState(target.getString("uid"), LetterState.REFUSE.getType());
                    break;
                case R.id.letter_op_menu_receive:
                    changeLetterState(target.getString("uid"), LetterState.RECEIVE.getType());
                    break;
                case R.id.letter_op_menu_delete:
                    deleteLetter(target.getString("id"));
                    break;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Returns true for every item, so the selection is treated as handled here.
        return true;
    }

    /**
     * 页面初次加载网络出错或者没数据
     */
    @Override
    public void onReloading(LoadingView loadingView) {
        // Retries with the current page and refreshing flag as they are, so a failed first page is
        // requested again as page 1.
        loadingView.showLoading();
        loadLetters();
    }

    /**
     * 重新加载数据（下拉刷新）
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.d("LETTER", "on refresh down");
        // refreshing true makes the reply replace the tab's list instead of adding to it.
        refreshing = true;
        page = 1; // 重置
        loadLetters();
    }

    /**
     * 加载下一页（上拉刷新）
     */
    @Override
    public void onLastItemVisible() {
        Log.d("LETTER", "on refresh up");
        // 加载下一页
        ++page;
        if(page > maxPage){
            Log.d("LETTER", "max page");
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeRefresh();
                }
            }, 0); // immediately
        }else{
            refreshing = false;
            loadLetters();
        }
    }

    /**
     * 点击list进入阅读界面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("LETTER", "on item click: " + position);
        final int offset = listView.getRefreshableView().getHeaderViewsCount();
        // Same header offset as in the context menu methods.
        position -= offset; // 要去掉头部
        final JSONObject target = (JSONObject)adapter.getItem(position);
        readLetter(target);
        ((LetterItemView)view).update();
    }

    /**
     * 切换tab
     */
    @Override
    public void onTabChanged(String tabId) {
        Log.d("LETTER", "on tab changed: " + tabId);
        // The tab tag is the LetterType's type string, so getByType turns it back into the enum.
        letterType = LetterType.getByType(tabId);// 更新letterType
        // 点击统计
        if(letterType == LetterType.INBOX){
            EventTracker.trackEvent(this, "app_livetool_click_count_my_message_inboxtab");
        }else{
            EventTracker.trackEvent(this, "app_livetool_click_count_my_message_outbox");
        }
        // 加载当前tab的数据
        page = 1; // 重置
        // Shows whatever is cached for the new tab straight away, then the reload that follows
        // replaces it.
        updateList();
        refreshing = true; // 重新加载
        loadLetters();
    }

    private void deleteLetter(String letterId) {
        Log.d("LETTER", "delete letter");
        // The current tab's rf value is sent with the letter id; on success the whole list is
        // reloaded from page 1.
        letterService.deleteLetter(letterType.getRf(), letterId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>(){
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onSuccess(jsonObject);
                    }
                    public void onSuccess(JSONObject response) {
                        // 成功则马上刷新列表
                        onRefresh(listView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only an expired session gets extra handling here: the login hint.
                        if(isSessionExpired(e)){
                            loadingView.showLoginHint();
                        }
                    }
                });
    }

    private void changeLetterState(String id, int action) {
        Log.d("LETTER", "reject letter");
        // action is a LetterState type code; on success the list is reloaded from page 1 as for
        // delete.
        letterService.setLetter(id, action)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>(){
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onSuccess(jsonObject);
                    }
                    public void onSuccess(JSONObject response) {
                        // 成功则刷新列表
                        onRefresh(listView);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(isSessionExpired(e)){
                            loadingView.showLoginHint();
                        }
                    }
                });
    }

    private void loadLetters() {
        Log.d("LETTER", "request letter list");
        final LetterType type = letterType;   // the tab asked for, even if another is shown by the reply
        final boolean append = !refreshing;   // a reload asked for replaces, even if paging began since

        (letterType == LetterType.INBOX ?
                letterService.getInbox(page) :
                letterService.getOutbox(page))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>(){
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        onSuccess(jsonObject);
                    }
                    public void onSuccess(JSONObject response) {
                        // 更新下拉刷新的状态
                        completeRefresh();
                        loadingView.hide();
                        // 重新计算最大页数
                        final int total = response.optInt("total");
                        final int per = response.optInt("per", 1);
                        // 计算最大页码（向大取整）; a reply for the other tab leaves the shown tab's alone
                        if(type == letterType){
                            maxPage = (int) Math.ceil(total * 1.0 / per);
                        }
                        // 处理数据
                        final JSONObject datas = total == 0 ?
                                new JSONObject() : response.optJSONObject("list");
                        // list是无序的，填充时按日期排序
                        fillLetters(type, datas, append);
                        // Redraws the tab shown now, which may not be the tab this reply was for.
                        updateList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(isSessionExpired(e)){
                            loadingView.showLoginHint();
                        }else if (isNetworkError(e)) {
                            completeRefresh();
                            loadingView.showError();
                        }else {
                            completeRefresh();
                        }
                    }
                });

    }

    /**
     * 显示当前tab的全部数据
     */
    private void updateList() {
        Log.d("LETTER", "update list");
        // 更新adapter的状态
        final JSONArray adapterList = lettersByType.get(letterType);
        adapter.setLetterType(letterType);
        adapter.setLetters(adapterList);
        adapter.notifyDataSetChanged();
    }

    private void fillLetters(LetterType type, JSONObject datas, boolean append){
        final JSONArray list;
        // The existing array is kept only when appending to a tab that already has one; every
        // other case puts a new empty array in the map, dropping the old letters.
        if(lettersByType.containsKey(type) && append){
            list = lettersByType.get(type);
        }else{
            lettersByType.put(type, list = new JSONArray());
        }
        // Checked after the reset above, so an empty reload still leaves the tab empty.
        if(datas.length() == 0){
            // 如果没数据则直接跳过
            return ;
        }
        // 按日期顺序填充并补充日期
        try {
            // Keys are date labels; each item is tagged with its group's label under "date" and
            // added in order, newest group first.
            final Iterator<String> it = sortDatesDescending(datas.keys());
            while (it.hasNext()) {
                final String date = it.next();
                final JSONArray array = datas.getJSONArray(date);
                // 记录一下日期
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject item = array.getJSONObject(i);
                    item.put("date", date);
                    list.put(item);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 排序
     */
    private Iterator<String> sortDatesDescending(Iterator<String> it) {
        // The today and yesterday labels rank above every parsed date and today above yesterday;
        // other labels are compared as parsed dates. The ascending result is then reversed.
        // Example: dates A older than B plus both labels sort to A, B, yesterday, today and come
        // out as today, yesterday, B, A.
        final List<String> dates = new ArrayList<>();

        while (it.hasNext()){
            dates.add(it.next());
        }

        Collections.sort(dates, new Comparator<String>() {

            // The comparator is called many times per label, so each label is parsed once and
            // reused for this one sort.
            private Map<String, Date> dateCache = new HashMap<>();

            @Override
            public int compare(String o1, String o2) {
                return compareDateStrings(o1, o2);
            }

            public int compareDateStrings(String date1, String date2) {
                if("今天".equals(date1)){
                    return 1;
                }
                if("今天".equals(date2)){
                    return -1;
                }
                if("昨天".equals(date1)){
                    return 1;
                }
                if("昨天".equals(date2)){
                    return -1;
                }

                return getDate(date1).compareTo(getDate(date2));
            }

            private Date getDate(String date) {
                if(dateCache.containsKey(date)){
                    return dateCache.get(date);
                }

                final Date result = DateUtil.parseDate(date);
                dateCache.put(date, result);
                return result;
            }
        });

        Collections.reverse(dates);

        Log.d("LETTER", "order date: " + dates.toString());
        return dates.iterator();
    }

    /**
     * 恢复下拉刷新的状态
     */
    private void completeRefresh() {
        Log.d("LETTER", "refresh complete");
        // Stops the pull indicator whether it was started by pull-down or by reaching the last
        // row.
        listView.onRefreshComplete();
    }

    /**
     * 阅读
     */
    private void readLetter(JSONObject target){
        try {
            // Sets readtype on the item object taken from the adapter before onItemClick calls the
            // row view's update.
            target.put("readtype", ReadState.READ.getType());
            // The reading screen needs both the int "letter_id" and the "letter_type" tag; without
            // both it loads nothing.
            final int letterId = target.getInt("id");

            Log.d("LETTER", "read letter: " + letterId);
            Intent intent = new Intent(this, LetterReadingActivity.class);
            intent.putExtra("letter_id", letterId);
            intent.putExtra("letter_type", letterType.getType());
            startActivity(intent);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

}
