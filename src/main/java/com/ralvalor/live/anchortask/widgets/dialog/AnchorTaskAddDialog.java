/*
 * Shows a form for sending a task: a name typed or picked from server-suggested tags, a gift
 * picked from a three-column grid of locally stored gifts, and a gift count, all posted through
 * the presenter's API. When the views are ready, setupViews prefills edit-mode fields from the
 * task, reads gifts from the local ObjectBox store and requests tags plus a minimum price. The
 * form and the gift grid sit in the same dialog and swap visibility. Picking a gift in the grid
 * writes selectedGiftId and the shown name and price, then returns to the form. onAddClick
 * validates with checkInput, then calls addTask when editing or addUser otherwise.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.net.GsonUtil;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.basic.activity.WebViewActivity;
import com.ralvalor.basic.widget.SuperEditText;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.AnchorTaskPresenter;
import com.ralvalor.live.anchortask.bean.TaskBean;
import com.ralvalor.live.anchortask.widgets.view.HotSearchItemViewGroup;
import com.ralvalor.live.bean.GiftInfo;
import com.ralvalor.live.bean.GiftInfo_;
import com.ralvalor.live.util.ObjectBoxHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that creates a task, or updates one after setEditing(true) and setTask. Call setPresenter
 * before the dialog is shown, because loadTags and onAddClick use presenter without a null check.
 */
public class AnchorTaskAddDialog extends BaseDialogFragment implements HotSearchItemViewGroup.OnGetLineCountListener {

    @BindView(R.id.task_add_send)
    ImageView mSend; //发布邀请
    @BindView(R.id.task_add_edit_name)
    SuperEditText mEditTaskName; //任务名称
    @BindView(R.id.task_add_edit_gift_num)
    EditText mEditGiftNum; //选择的礼物数量
    @BindView(R.id.task_add_gift_name)
    TextView mGiftName;//选择的礼物名称
    @BindView(R.id.task_add_gift_price)
    TextView mGiftPrice;//选择的礼物价格
    @BindView(R.id.task_add_edit_min_price)
    TextView mMinGiftPrice;//最小礼物价值
    @BindView(R.id.task_add_rule)
    TextView mRule;//查看规则
    @BindView(R.id.task_add_chose_name)
    HotSearchItemViewGroup mTaskNameGroup;//选择任务名称
    @BindView(R.id.task_add_gift_recylerview)
    RecyclerView mGiftRecyclerView;//选择礼物
    @BindView(R.id.task_add_main_view)
    LinearLayout mMainView;
    @BindView(R.id.task_add_gift_chose_view)
    LinearLayout mGiftView;

    private GiftListAdapter adapter;
    /**
     * Empty until setupViews queries the store; the adapter reads it on every bind, so its size
     * sets the grid size.
     */
    private List<GiftInfo> gifts = new ArrayList<>();
    /**
     * Replaced as a whole by loadTags on the io thread, then read by renderTags on the main
     * thread.
     */
    public List<String> tags = new ArrayList<>();
    /**
     * The one highlighted tag view, or null; lets a tag click reset the previous highlight and
     * notice a second click on the same tag.
     */
    private TextView selectedTag;
    /**
     * Sent to addTag as its count argument; renderTags separately shows at most six of whatever
     * comes back.
     */
    private int tagCount = 4;
    /**
     * -1 means no gift picked; checkInput refuses to submit while it holds this value, and only a
     * grid cell click sets it.
     */
    private int selectedGiftId = -1;
    private AnchorTaskPresenter presenter;
    private boolean editing = false;     //编辑模式
    private TaskBean task;

    public static AnchorTaskAddDialog newInstance() {
        return new AnchorTaskAddDialog();
    }

    public AnchorTaskAddDialog setPresenter(AnchorTaskPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    public AnchorTaskAddDialog setEditing(boolean editing) {
        this.editing = editing;
        return this;
    }

    public AnchorTaskAddDialog setTask(TaskBean task) {
        this.task = task;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.anchor_task_add_dialog;
    }

    @Override
    public void initViews() {
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupViews() {
        // In edit mode the name, count and gift name are prefilled from the task, but
        // selectedGiftId stays -1, so a gift must still be picked in the grid before checkInput
        // passes.
        if (editing) {
            mSend.setBackgroundResource(R.drawable.ic_task_publish_selector);
            if (task != null) {
                mEditTaskName.setText(task.getName());
                mEditGiftNum.setText("" + task.getFinish());
                mGiftName.setText(task.getGiftName());
            }
        }

        // Only stored gifts whose coinType equals 2 are offered; the query runs synchronously on
        // the calling thread.
        gifts = ObjectBoxHolder.getBoxStore().boxFor(GiftInfo.class).query().equal(GiftInfo_.coinType, 2L).build().find();

        // Three columns; the adapter pads its count and hides the right divider to fit this width,
        // so change those together with this number.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        mGiftRecyclerView.setLayoutManager(manager);
        ((SimpleItemAnimator) mGiftRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("发布即表示同意《任务规范》");
        // Index 7 is where the bracketed rule title begins in this text, so only the title gets
        // the rule color; the end comes from the same string's length.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.task_rule_color)), 7, "发布即表示同意《任务规范》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRule.setText(spannableStringBuilder);

        mTaskNameGroup.setOnGetLineCountListener(this);

        // Needs presenter already set; tags and the minimum price arrive asynchronously, so the
        // tag row stays empty until the response comes back.
        loadTags();
    }


    private void loadTags() {
        Observable<JSONObject> tag = presenter.getApi().addTag(presenter.getRoomId(), tagCount);
        tag.map(new Function<JSONObject, Integer>() {
            @Override
            public Integer apply(JSONObject object) throws Exception {
                // This map step runs on the io scheduler: it stores the tag list as a side effect
                // and passes only the price on. optInt gives 0 when price is absent, so the hint
                // would then read greater than 0.
                JSONArray array = object.optJSONArray("tag");
                tags = GsonUtil.parseJsonArray(array, String.class);
                return object.optInt("price");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(lifecycle()).subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object o) {
                // The cast to Integer matches what the map step returns.
                onPriceLoaded((Integer) o);
            }

            public void onPriceLoaded(Integer price) {
                super.onNext(price);
                mMinGiftPrice.setText("礼物价值需大于" + price + "金币");
                // Tags are drawn only after a successful response, on the main thread because of
                // observeOn.
                renderTags();
            }
        });
    }

    private void renderTags() {
        // Clearing first makes a refresh replace the old tags instead of adding to them.
        mTaskNameGroup.removeAllViews();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DisplayUtil.dp2px(8);
        params.bottomMargin = DisplayUtil.dp2px(10);

        // Caps the shown tags at six: eight returned tags show the first six, three show all
        // three.
        int min = this.tags.size() < 6 ? this.tags.size() : 6;

        for (int i = 0; i < min; i++) {
            TextView view = new TextView(getContext());
            String tag = this.tags.get(i);
            view.setText(tag);
            view.setHeight(DisplayUtil.dp2px(24));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(11);
            view.setSingleLine(true);
            view.setPadding(DisplayUtil.dp2px(8), DisplayUtil.dp2px(5), DisplayUtil.dp2px(8), DisplayUtil.dp2px(5));
            view.setTextColor(getResources().getColor(R.color.lv_B_title_color));
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.anchor_task_dialg_tags_bg));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is set before the checks so a new tag fills the field; a second
                    // click on the already selected tag then overwrites it with an empty string
                    // below.
                    mEditTaskName.setText(tag);

                    // The previous highlight is reset in every case, so at most one tag looks
                    // selected.
                    if (selectedTag != null) {
                        selectedTag.setTextColor(getResources().getColor(R.color.lv_B_title_color));
                        selectedTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.anchor_task_dialg_tags_bg));
                        if (selectedTag == view) {
                            mEditTaskName.setText("");
                            selectedTag = null;
                            return;
                        }
                    }
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.anchor_task_dialg_tags_select_bg));
                    view.setTextColor(getResources().getColor(R.color.task_add_tags_select));
                    selectedTag = view;
                }
            });
            // All tags share one params object, so each gets the same 8dp right and 10dp bottom
            // margin.
            mTaskNameGroup.addView(view, params);
        }

    }


    private String getTaskName() {
        return mEditTaskName.getText().toString();
    }

    private String getGiftCount() {
        return mEditGiftNum.getText().toString();
    }

    @Override
    public void onGetLineCount(int lineCount) {

    }

    @OnClick(R.id.task_add_close)
    public void onCloseClick() {
        dismiss();
    }

    @OnClick(R.id.task_add_refresh_name)
    public void onRefreshClick() {
        loadTags();
    }

    /**
     * Checks run in a fixed order, name, gift, count, and only the first failure is shown. The
     * count is only checked for being non-empty and is sent as the raw text.
     */
    private boolean checkInput() {
        if (getTaskName().isEmpty()) {
            showMessage("请输入任务名称");
            return false;
        }
        if (selectedGiftId == -1) {
            showMessage("请选择礼物");
            return false;
        }
        if (getGiftCount().isEmpty()) {
            showMessage("请输入礼物数量");
            return false;
        }
        return true;
    }

    @OnClick(R.id.task_add_send)
    public void onAddClick() {
        if (!checkInput()) {
            return;
        }

        Observable<JSONObject> observable;

        Map<String, Object> params = new HashMap<>();
        params.put("roomId", presenter.getRoomId());
        params.put("name", getTaskName());
        params.put("giftId", selectedGiftId);
        params.put("count", getGiftCount());

        // Edit mode calls addTask and adds the task id only when a task was set; otherwise addUser
        // is called without an id.
        if (editing) {
            if (task != null) {
                params.put("id", task.getId());
            }
            observable = presenter.getApi().addTask(params);
        } else {
            observable = presenter.getApi().addUser(params);
        }
        // lifecycle() ties the request to the dialog, and both branches share this subscriber.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(lifecycle()).subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object o) {
                onSubmitted((JSONObject) o);
            }

            public void onSubmitted(JSONObject response) {
                super.onNext(response);
                if (!editing) {
                    showMessage("任务邀请已发出，请等待主播接受");
                } else {
                    showMessage("任务已发布");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only ApiException messages reach the toast; other errors go only to the base
                // onError.
                if (e instanceof ApiException) {
                    showToast(e.getMessage());
                }
            }
        });

    }

    @OnClick(R.id.task_add_edit_gift)
    public void onEditGiftClick() {
        mMainView.setVisibility(View.GONE);
        mGiftView.setVisibility(View.VISIBLE);
        // The adapter is built on the first open only; later opens just swap the panels.
        setupGiftList();
    }

    @OnClick(R.id.task_add_back)
    public void onBackClick() {
        mMainView.setVisibility(View.VISIBLE);
        mGiftView.setVisibility(View.GONE);
    }

    @OnClick(R.id.task_add_rule)
    public void onAddRule() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", "任务规范");
        intent.putExtra("url", "https://m.live.example/help/androidtools/kbzy/102.html");
        startActivity(intent);
    }

    private void setupGiftList() {
        if (adapter == null) {
            adapter = new GiftListAdapter();
            mGiftRecyclerView.setAdapter(adapter);
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.GiftViewHolder> {

        /**
         * Background of the last picked cell, cleared when another cell is picked so only one cell
         * is shaded.
         */
        RelativeLayout selectedItemView;

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.anchor_task_dialog_gift_recyclerview_item, parent, false);
            return new GiftViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, final int position, List<Object> payloads) {
            // With no payload a full bind runs; otherwise the first payload is cast to String for
            // the switch.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                switch ((String) payloads.get(0)) {

                }
            }
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, final int position) {
            // Positions past the gift list are padding cells and stay empty, also in a recycled
            // holder.
            if (position >= gifts.size()) {
                holder.mIcon.setImageURI((Uri) null);
                holder.mName.setText("");
                holder.mPrice.setText("");
                holder.mRootView.setOnClickListener(null);
                return;
            }

            holder.mIcon.setImageURI(Uri.parse(gifts.get(position).getMobileImg()));
            holder.mName.setText(gifts.get(position).getName());
            holder.mPrice.setText(gifts.get(position).getPrice() + "金币");

            // Hides the right divider in the last column, positions 2, 5, 8 and so on.
            if ((position + 1) % 3 == 0) holder.rightLine.setVisibility(View.GONE);

            // The listener uses the bound position to index gifts, and a pick also closes the grid
            // back to the form.
            holder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedGiftId = gifts.get(position).getId();
                    mGiftName.setText(gifts.get(position).getName());
                    mGiftPrice.setText(gifts.get(position).getPrice() + "金币");

                    mMainView.setVisibility(View.VISIBLE);
                    mGiftView.setVisibility(View.GONE);

                    // setBackgroundResource(0) removes the previous cell's shading before the new
                    // cell is shaded.
                    if(selectedItemView != null) selectedItemView.setBackgroundResource(0);

                    holder.mRootView.setBackgroundResource(R.color.base_dividing_space);
                    selectedItemView = holder.mRootView;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Pads to whole rows: 7 gifts give 7 + (3 - 1) = 9 cells; 6 gifts give 6 + 3 = 9,
            // adding one empty row; 0 gifts give 3 empty cells.
            return gifts.size() + (3 - gifts.size() % 3);
        }

        public class GiftViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.anchor_task_dialog_gift_item)
            RelativeLayout mRootView;
            @BindView(R.id.anchor_task_dialog_gift_item_icon)
            FrescoImage mIcon;
            @BindView(R.id.anchor_task_dialog_gift_item_name)
            TextView mName;
            @BindView(R.id.anchor_task_dialog_gift_item_price)
            TextView mPrice;
            @BindView(R.id.anchor_task_dialog_gift_item_line_right)
            View rightLine;

            public GiftViewHolder(View itemView) {
                super(itemView);
                // Fills the annotated fields from itemView; they stay null until this runs.
                ButterKnife.bind(this, itemView);
            }
        }

    }
}
