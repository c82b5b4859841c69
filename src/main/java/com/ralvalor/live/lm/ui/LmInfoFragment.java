/*
 * Shows two user lists built from JSON, an apply list and an online list, with a checkbox that
 * switches the feature on or off through OutdoorLiveActivity. setApplyList and setOnlineList
 * replace the contents of the lists and notify the adapters. Each adapter's getCount then decides
 * whether the empty-state text or a list is visible, so visibility is recomputed every time a
 * ListView asks for its count. Row buttons read their row position from their tag and send a
 * response or exit through the activity. The flags lmOpen, suppressToggle and skipDialog keep the
 * checkbox, the confirm dialog and the settings sent to the activity in step.
 */
package com.ralvalor.live.lm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralvalor.live.R;
import com.ralvalor.live.activity.OutdoorLiveActivity;
import com.ralvalor.live.lm.bean.LmUserBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LmInfoFragment extends AbsFragment {
    /**
     * Caches the six child views of one lm_list_item_layout row and is stored as the row's tag, so
     * a recycled row skips findViewById.
     */
    class ViewHolder {
        private ImageView stateIcon;
        private TextView acceptView;
        private TextView disconnectView;
        private TextView rejectView;
        private TextView nicknameView;
        private ImageView positionIcon;
    }

    /**
     * Adapter over applyList. It holds the same ArrayList instance as the fragment, so the
     * fragment's clear and add calls reach it directly. Its getCount also drives empty-view and
     * list visibility and the state prompt.
     */
    class LmApplyAdapter extends BaseAdapter {
        ArrayList<LmUserBean> items;
        private Context context;

        LmApplyAdapter(ArrayList<LmUserBean> lmUserList, Context context) {
            super();
            this.items = lmUserList;
            this.context = context;
        }

        /**
         * Runs each time the ListView asks for the count, for example after notifyDataSetChanged,
         * so it also serves as the place where visibility is refreshed. applyCount mirrors the
         * latest size.
         */
        public int getCount() {
            LmInfoFragment.this.applyCount = this.items.size();
            // The empty state appears only when both lists are empty. With 0 applicants and 2
            // online users the else branch runs and the lists stay visible. showLmStateUi hides
            // both ListViews, and each adapter's next getCount shows its own list again when it
            // has rows.
            if(this.items.size() == 0 &&
                    LmInfoFragment.this.onlineList.size() == 0) {
                showLmStateUi(LmInfoFragment.this.lmOpen);
            }else {
                LmInfoFragment.this.emptyView.setVisibility(View.GONE);
                LmInfoFragment.this.applyListView.setVisibility(View.VISIBLE);
            }

            // The prompt is rewritten on every count query, not only when lmOpen changes.
            LmInfoFragment.this.updateStatePrompt(LmInfoFragment.this.lmOpen);
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. A new row inflates the layout and wires the shared clickListener
         * once, while every call re-tags the three buttons with the current position, because a
         * recycled row may now show a different item.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LmUserBean bean;
            if(convertView == null) {
                holder = new ViewHolder();
                // With a null parent, layout params declared on the item's root element are not
                // applied to the row.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.lm_list_item_layout, null);
                holder.positionIcon = convertView.findViewById(R.id.iv_lm_pos);
                holder.nicknameView = convertView.findViewById(R.id.tv_nickName);
                holder.stateIcon = convertView.findViewById(R.id.iv_lm_state);
                holder.acceptView = convertView.findViewById(R.id.tv_accept);
                holder.rejectView = convertView.findViewById(R.id.tv_reject);
                holder.disconnectView = convertView.findViewById(R.id.tv_disconnect);

                holder.acceptView.setOnClickListener(clickListener);
                holder.rejectView.setOnClickListener(clickListener);
                holder.disconnectView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            bean = this.items.get(position);
            holder.acceptView.setTag(Integer.valueOf(position));
            holder.disconnectView.setTag(Integer.valueOf(position));
            holder.rejectView.setTag(Integer.valueOf(position));
            // A pos of 2 selects the anchor icon, and any other value selects the audience icon.
            if(bean.getPos() == 2) {
                holder.positionIcon.setBackground(LmInfoFragment.this.getResources().getDrawable(R.drawable.lm_pos_anchor));
            }
            else {
                holder.positionIcon.setBackground(LmInfoFragment.this.getResources().getDrawable(R.drawable.lm_pos_audience));
            }

            holder.nicknameView.setText(bean.getName());
            // State 3 shows the state icon and the disconnect button and hides accept and reject.
            // Any other state shows accept and reject only.
            if(bean.getState() == 3) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.disconnectView.setVisibility(View.VISIBLE);
                holder.rejectView.setVisibility(View.GONE);
                holder.acceptView.setVisibility(View.GONE);
            }
            else {
                holder.stateIcon.setVisibility(View.GONE);
                holder.disconnectView.setVisibility(View.GONE);
                holder.rejectView.setVisibility(View.VISIBLE);
                holder.acceptView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * One listener per adapter, shared by all rows. The row is identified by the position tag
         * that getView set on the clicked button, not by the view itself.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag returns the Integer set in getView, and the cast from Object to int
                // unboxes it.
                int position = (int) v.getTag();
                int vid = v.getId();
                // Accept calls sendLmResponse with 1 and reject calls it with 0, for the user at
                // the tagged position.
                if(vid == R.id.tv_accept) {
                    LmInfoFragment.this.activity.sendLmResponse(items.get(position), 1);
                }else if (vid == R.id.tv_reject) {
                    LmInfoFragment.this.activity.sendLmResponse(items.get(position), 0);
                }
            }
        };
    }

    /**
     * Adapter over onlineList with the same row binding as LmApplyAdapter. Unlike that adapter,
     * its getCount does not update applyCount or the prompt, and its listener also handles
     * disconnect.
     */
    class LmOnlineAdapter extends BaseAdapter {
        ArrayList<LmUserBean> items;
        private Context context;

        LmOnlineAdapter(ArrayList<LmUserBean> lmUserList, Context context) {
            super();
            this.items = lmUserList;
            this.context = context;
        }

        public int getCount() {
            int count = this.items.size();
            // Shows the empty state only when applyList is also empty. Otherwise it hides the
            // empty view and shows onlineListView.
            if(count == 0 &&
                    LmInfoFragment.this.applyList.size() == 0) {
                showLmStateUi(LmInfoFragment.this.lmOpen);
            }
            else {
                LmInfoFragment.this.emptyView.setVisibility(View.GONE);
                LmInfoFragment.this.onlineListView.setVisibility(View.VISIBLE);
            }

            return count;
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LmUserBean bean;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.lm_list_item_layout, null);
                holder.positionIcon = convertView.findViewById(R.id.iv_lm_pos);
                holder.nicknameView = convertView.findViewById(R.id.tv_nickName);
                holder.stateIcon = convertView.findViewById(R.id.iv_lm_state);
                holder.acceptView = convertView.findViewById(R.id.tv_accept);
                holder.rejectView = convertView.findViewById(R.id.tv_reject);
                holder.disconnectView = convertView.findViewById(R.id.tv_disconnect);

                holder.acceptView.setOnClickListener(clickListener);
                holder.rejectView.setOnClickListener(clickListener);
                holder.disconnectView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            bean = this.items.get(position);
            holder.acceptView.setTag(Integer.valueOf(position));
            holder.disconnectView.setTag(Integer.valueOf(position));
            holder.rejectView.setTag(Integer.valueOf(position));
            if(bean.getPos() == 2) {
                holder.positionIcon.setBackground(LmInfoFragment.this.getResources().getDrawable(R.drawable.lm_pos_anchor));
            }
            else {
                holder.positionIcon.setBackground(LmInfoFragment.this.getResources().getDrawable(R.drawable.lm_pos_audience));
            }

            holder.nicknameView.setText(bean.getName());
            if(bean.getState() == 3) {
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.disconnectView.setVisibility(View.VISIBLE);
                holder.rejectView.setVisibility(View.GONE);
                holder.acceptView.setVisibility(View.GONE);
            }
            else {
                holder.stateIcon.setVisibility(View.GONE);
                holder.disconnectView.setVisibility(View.GONE);
                holder.rejectView.setVisibility(View.VISIBLE);
                holder.acceptView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                int vid = v.getId();
                if(vid == R.id.tv_accept) {
                    LmInfoFragment.this.activity.sendLmResponse(items.get(position), 1);
                }else if (vid == R.id.tv_reject) {
                    LmInfoFragment.this.activity.sendLmResponse(items.get(position), 0);
                }else if (vid == R.id.tv_disconnect) {
                    // Disconnect passes the row user's lmid to sendLmExit instead of sending a
                    // response code.
                    LmInfoFragment.this.activity.sendLmExit(items.get(position).getLmid());
                }
            }
        };
    }
    /**
     * Last size seen by LmApplyAdapter.getCount. A confirmed close resets it to 0.
     */
    private int applyCount;
    private ArrayList<LmUserBean> applyList;
    private LmApplyAdapter applyAdapter;
    private ListView applyListView;
    private CheckBox lmCheckBox;
    private TextView statePromptView;
    private TextView shareCodeView;
    private String shareCode;
    /**
     * Local record of whether the feature is on. The checkbox, the confirm dialog and
     * updateLmState write it. The empty-state text and the prompt are chosen from it.
     */
    private boolean lmOpen;
    private TextView emptyView;
    private ArrayList<LmUserBean> onlineList;
    private LmOnlineAdapter onlineAdapter;
    private ListView onlineListView;
    private OutdoorLiveActivity activity;
    /**
     * When true, the next unchecked click clears it and skips the close dialog.
     */
    private boolean skipDialog = false;
    /**
     * Set when the close dialog is cancelled, so the next checked click skips sending a setting
     * and skips the open-state UI refresh.
     */
    private boolean suppressToggle;

    public LmInfoFragment() {
        super();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lm_info_layout;
    }

    @Override
    protected void initData() {
        // The adapters keep these same list instances, so later clear and add calls in
        // setApplyList and setOnlineList feed them without setting the adapters again.
        this.applyList = new ArrayList<LmUserBean>();
        this.onlineList = new ArrayList<LmUserBean>();
        this.applyAdapter = new LmApplyAdapter(this.applyList, this.getActivity());
        this.onlineAdapter = new LmOnlineAdapter(this.onlineList, this.getActivity());
        // The cast requires the host activity to be OutdoorLiveActivity; any other host throws
        // ClassCastException here.
        this.activity = (OutdoorLiveActivity)this.getActivity();
    }

    @Override
    protected void initViews() {
        this.lmCheckBox = this.rootView.findViewById(R.id.cb_lm);
        this.emptyView = this.rootView.findViewById(R.id.tv_empty);
        this.shareCodeView = this.rootView.findViewById(R.id.share_code);
        // The share code stays hidden until updateLmState reports the feature as open.
        this.shareCodeView.setVisibility(View.GONE);
        this.statePromptView = this.rootView.findViewById(R.id.tv_state_prompt);
        this.applyListView = this.rootView.findViewById(R.id.lv_lm_info);
        this.onlineListView = this.rootView.findViewById(R.id.lv_lming);
        this.applyListView.setAdapter(this.applyAdapter);
        this.onlineListView.setAdapter(this.onlineAdapter);
        // This is an OnClickListener rather than a checked-change listener, so setChecked calls
        // from updateLmState, hideShareCode and the cancel button never reach it. When a click
        // arrives, isChecked already holds the toggled state.
        this.lmCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(LmInfoFragment.this.lmCheckBox.isChecked()) {
                    if(!LmInfoFragment.this.suppressToggle) {
                        // Setting 1 is sent only on a change from closed to open. Checking again
                        // while lmOpen is already true refreshes the UI without a second request.
                        if(!LmInfoFragment.this.lmOpen) {
                            LmInfoFragment.this.activity.sendLmSetting(1);
                        }

                        LmInfoFragment.this.lmOpen = true;
                        LmInfoFragment.this.showLmStateUi(true);
                        LmInfoFragment.this.updateStatePrompt(true);
                    }

                    // Cleared on every checked click and on a confirmed close, so suppressToggle
                    // skips the open logic at most once.
                    LmInfoFragment.this.suppressToggle = false;
                }
                else {
                    if(LmInfoFragment.this.skipDialog) {
                        LmInfoFragment.this.skipDialog = false;
                    }
                    else {
                        // Unchecking does not close anything yet. It asks for confirmation, and
                        // the box stays unchecked while the dialog is showing.
                        CustomDialog.Builder builder = new CustomDialog.Builder(LmInfoFragment.this.getActivity());
                        builder.setTitle(R.string.close_lm_title).
                        setMessage(R.string.dialog_lm_close_prompt).
                        setConfirmTextColor(LmInfoFragment.this.getResources().getColor(R.color.lm_send_button)).
                        setCancelTextColor(LmInfoFragment.this.getResources().getColor(R.color.task_add_child_title)).
                        setConfirmButton(R.string.sure_lm_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirm resets the local state first (flag, count and both
                                // lists) and then sends setting 0. The empty-state text and the
                                // prompt that follow therefore show the closed state.
                                LmInfoFragment.this.lmOpen = false;
                                LmInfoFragment.this.suppressToggle = false;
                                LmInfoFragment.this.applyCount = 0;
                                LmInfoFragment.this.applyList.clear();
                                LmInfoFragment.this.onlineList.clear();
                                LmInfoFragment.this.activity.sendLmSetting(0);
                                LmInfoFragment.this.showLmStateUi(LmInfoFragment.this.lmOpen);
                                LmInfoFragment.this.updateStatePrompt(LmInfoFragment.this.lmOpen);
                                dialog.dismiss();
                            }
                        }).
                        setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel puts the box back to checked. setChecked does not call
                                // the click listener, so no setting is sent, and suppressToggle
                                // makes a checked click before the next confirmed close skip the
                                // open logic.
                                LmInfoFragment.this.suppressToggle = true;
                                LmInfoFragment.this.lmCheckBox.setChecked(true);
                                dialog.dismiss();
                            }
                        }).
                        setCancelable(false);
                        builder.create().show();
                    }
                }
            }
        });
    }

    /**
     * Applies a state reported from outside. It sets lmOpen and the share code, mirrors the state
     * on the checkbox without running its click listener, and shows the code text only when the
     * state is open. For example, open=true with code "123" shows the prefix followed by 123, and
     * open=false hides the text whatever code is passed.
     */
    public void updateLmState(boolean open, String shareCode) {
        this.lmOpen = open;
        this.shareCode = shareCode;
        if(this.lmOpen) {
            this.lmCheckBox.setChecked(true);
            this.shareCodeView.setVisibility(View.VISIBLE);
            this.shareCodeView.setText("主播连麦口令:" + this.shareCode);
        }
        else {
            this.lmCheckBox.setChecked(false);
            this.shareCodeView.setVisibility(View.GONE);
        }

        this.updateStatePrompt(this.lmOpen);
    }

    /**
     * Unchecks the box and hides the code but leaves lmOpen unchanged, so the next prompt or
     * empty-state refresh still uses the earlier value.
     */
    public void hideShareCode() {
        this.shareCodeView.setVisibility(View.GONE);
        this.lmCheckBox.setChecked(false);
    }

    /**
     * Shows the empty-state text with an icon above it, both chosen by isLmOpen, and hides both
     * ListViews. An adapter's later getCount shows its list again when it has rows.
     */
    private void showLmStateUi(boolean isLmOpen) {
        String stateDes;
        Drawable img;
        if(isLmOpen) {
            img = this.getResources().getDrawable(R.drawable.ic_lm_open);
            stateDes = this.getResources().getString(R.string.lm_open_prompt);
        }
        else {
            img = this.getResources().getDrawable(R.drawable.ic_lm_close);
            stateDes = this.getResources().getString(R.string.lm_close_prompt);
        }

        // setCompoundDrawables needs explicit bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the drawable's minimum size is applied here.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        this.emptyView.setCompoundDrawables(null, img, null, null);
        this.emptyView.setText(stateDes);
        this.emptyView.setVisibility(View.VISIBLE);
        this.applyListView.setVisibility(View.GONE);
        Toast.makeText(this.getActivity(), "申请列表隐藏了", Toast.LENGTH_LONG);
        this.onlineListView.setVisibility(View.GONE);
    }

    /**
     * Chooses the open or the closed prompt string for the state text.
     */
    private void updateStatePrompt(boolean isLmOpen) {
        if(!isLmOpen) {
            this.statePromptView.setText(R.string.lm_state_prompt_close);
        }
        else if(isLmOpen) {
            this.statePromptView.setText(R.string.lm_state_prompt_open);
        }
    }

    /**
     * Replaces the contents of applyList with one LmUserBean per JSON object in roomAuths, each
     * converted through Gson. An element that is not a JSON object makes getJSONObject throw; the
     * exception is printed and that element is skipped, so 3 entries with one such element give 2
     * rows. Call this on the UI thread, because the adapter is notified right away.
     */
    public void setApplyList(JSONArray roomAuths) {
        if(this.applyList == null) {
            this.applyList = new ArrayList();
        }

        this.applyList.clear();
        int length = roomAuths.length();
        for(int i = 0; i < length; ++i) {
            try {
                this.applyList.add(new Gson().fromJson(roomAuths.getJSONObject(i).toString(), LmUserBean.class));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // Makes the ListView call getCount and getView again, which also refreshes the empty view
        // and the prompt.
        this.applyAdapter.notifyDataSetChanged();
    }

    /**
     * Works like setApplyList, but for onlineList and its adapter.
     */
    public void setOnlineList(JSONArray onlineUsers) {
        if(this.onlineList == null) {
            this.onlineList = new ArrayList();
        }

        this.onlineList.clear();
        int length = onlineUsers.length();
        for(int i = 0; i < length; ++i) {
            try {
                this.onlineList.add(new Gson().fromJson(onlineUsers.getJSONObject(i).toString(), LmUserBean.class));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        // This refresh runs LmOnlineAdapter.getCount, which also checks applyList before it shows
        // the empty state.
        this.onlineAdapter.notifyDataSetChanged();
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void setListeners() {

    }
}
