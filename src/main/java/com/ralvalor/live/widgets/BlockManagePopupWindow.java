/*
 * Popup that shows the users blocked in the signed-in user's room, loads them ten at a time as the
 * list scrolls, and lets the user lift a block. The constructor binds the views, sets up the list
 * and its endless-scroll listener, subscribes to "blockuser" replies on the chat connection, and
 * then requests the first page. A tap on unblock sends a "blockuser" command through
 * ChatConnection. A matching success reply reloads the list from page 1, and each page that
 * arrives either creates the adapter, replaces its data or appends to it. pageIndex and the two
 * disposables are shared by these paths, and onDismiss disposes both subscriptions.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.google.gson.JsonObject;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.R;
import com.ralvalor.live.adapter.BlockUserAdapter;
import com.ralvalor.live.bean.BlockUser;
import com.ralvalor.live.util.ChatConnection;
import com.ralvalor.live.util.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BlockManagePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, BlockUserAdapter.OnUnblockListener {

    /**
     * Created when the first page arrives and reused after that, so it stays null until a response
     * comes back.
     */
    private BlockUserAdapter adapter;
    /**
     * Disabled when an empty page arrives and enabled again by any non-empty page, which stops or
     * resumes onLoadMore calls.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Holds the subscription of the page request started most recently, assigned when the request
     * is subscribed.
     */
    private Disposable pageDisposable;
    /**
     * Subscription to the "blockuser" reply stream, kept so onDismiss can end it.
     */
    private Disposable actionDisposable;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;

    /**
     * Count of pages received so far. Requests ask for pageIndex + 1, so the first request asks
     * for page 1 and, after two pages, the next one asks for page 3.
     */
    private int pageIndex = 0;

    public BlockManagePopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_block_manage, null, false));

        // Must run before setupRecyclerView, which uses the bound mRecyclerView field.
        ButterKnife.bind(this, getContentView());

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        // The dismiss listener is this popup, so dismissing it disposes both subscriptions.
        setOnDismissListener(this);

        setupRecyclerView(context);

        observeBlockEvents();

        // With pageIndex still 0, this first request asks for page 1 and appends to an empty
        // adapter.
        loadBlockUsers(false);
    }

    private void setupRecyclerView(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Appends the next page; this stops being called once an empty page has disabled
                // the listener.
                loadBlockUsers(false);
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.addItemDecoration(new com.ralvalor.live.anchortask.widgets.view.DividerItemDecoration(context, 0, 1,
                context.getResources().getColor(R.color.base_dividing_line)));
    }

    /**
     * Listens for replies to the "blockuser" command that onUnblock sends. Only result 0 together
     * with action 0 counts. A missing key reads as -1 and is ignored.
     */
    private void observeBlockEvents() {
        ChatConnection.getInstance().messagesOfCmd("blockuser")
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Kept so onDismiss can stop listening for replies.
                        actionDisposable = disposable;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBlockResult((JsonObject) o);
            }

            private void handleBlockResult(JsonObject data) {
                if (JsonUtils.getIntOrDefault(data, "result", -1) == 0
                        && JsonUtils.getIntOrDefault(data, "action", -1) == 0) {
                    // Reloads from page 1 so the list shows what the server returns after the
                    // unblock.
                    loadBlockUsers(true);
                }
            }
        });
    }

    /**
     * With isRefresh true, the method starts again at page 1 and the response replaces the adapter
     * data. With false, it asks for the page after the last one received and appends it. The page
     * size is 10.
     */
    private void loadBlockUsers(boolean isRefresh) {
        if (isRefresh) {
            // A request still pending would count and add its page after this reload.
            if (pageDisposable != null) {
                pageDisposable.dispose();
            }
            pageIndex = 0;
        }
        // The room id is read from the session on every call rather than being stored.
        int roomId = SessionManager.getInstance().getUserInfo().getRoomId();
        LiveDataManager.getInstance().getBlockUserList(roomId, pageIndex + 1, 10)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Overwrites the previous handle, so a refresh can dispose only the
                        // request that started last.
                        pageDisposable = disposable;
                    }
                })
                .flatMap(new Function<BlockUser.BlockUserInfo, ObservableSource<List<BlockUser>>>() {
                    @Override
                    public ObservableSource<List<BlockUser>> apply(
                            BlockUser.BlockUserInfo blockUserInfo) throws Exception {
                        // Unwraps the response wrapper into its list of blocked users.
                        return Observable.just(blockUserInfo.getBlockUserList());
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object o) {
                handleBlockUsers((List<BlockUser>) o);
            }

            /**
             * 展示请求过来的封禁数据
             */
            private void handleBlockUsers(List<BlockUser> blockUserList) {
                // Runs for every response, empty ones included. For example, a refresh resets the
                // count to 0, asks for page 1, and this sets it to 1.
                pageIndex++;
                // A null or empty page is taken as the end of the list and stops further scroll
                // loading.
                if (blockUserList == null || blockUserList.size() == 0) {
                    scrollListener.disable();
                } else {
                    // Lets the scroll listener fire again for the following page, also after a
                    // refresh that follows the end of the list.
                    scrollListener.enable();
                }
                if (adapter == null) {
                    // This popup is passed as the unblock listener, so taps in rows come back to
                    // onUnblock.
                    adapter = new BlockUserAdapter(blockUserList, BlockManagePopupWindow.this);
                    mRecyclerView.setAdapter(adapter);
                } else {
                    // isRefresh is the value of the call that started this request.
                    if (isRefresh) {
                        adapter.setData(blockUserList);
                    } else {
                        adapter.addData(blockUserList);
                    }
                }
            }
        });
    }

    @Override
    public void onUnblock(int position) {
        // The position comes from the adapter, and a null item sends nothing. The list is not
        // changed here; it reloads only when the success reply comes back.
        BlockUser blockUser = adapter.getItem(position);
        if (blockUser != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cmdid", "blockuser");
            jsonObject.addProperty("type", blockUser.getType());
            // action 0 is the value that observeBlockEvents looks for in the reply before it
            // reloads.
            jsonObject.addProperty("action", 0);
            jsonObject.addProperty("uid", blockUser.getBlockUid());
            jsonObject.addProperty("ip", blockUser.getIp());
            jsonObject.addProperty("name", blockUser.getBlockName());
            jsonObject.addProperty("msg", blockUser.getMsg());
            // Sends the command, built from the fields of the selected entry, over the chat
            // connection.
            ChatConnection.getInstance().send(jsonObject);
        }
    }

    /**
     * Both the full-screen container and the close button dismiss the popup.
     */
    @OnClick({R.id.cl_container, R.id.ib_close})
    void onCloseClick() {
        dismiss();
    }

    @Override
    public void onDismiss() {
        // Stops a pending page request so its callback does not change the list after dismissal.
        if (pageDisposable != null) {
            pageDisposable.dispose();
        }

        if (actionDisposable != null) {
            actionDisposable.dispose();
        }
    }
}
