/*
 * Shows a row of function buttons, each with an icon and a label, and reports taps to a listener
 * as FuncType values. The constructor flags decide which buttons exist and in what order, and that
 * list is never changed afterwards. The audio-closed and flash-on flags are set through chainable
 * setters and only read during binding. After changing them the caller must notify the adapter
 * before the icons update.
 */
package com.ralvalor.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvalor.live.R;

import java.util.ArrayList;
import java.util.List;

public class FuncAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<FuncType> funcTypes = new ArrayList<>();

    private OnFuncClickListener listener;

    private boolean audioClosed = false;

    private boolean flashOn;

    /**
     * Either MIRROR or FLASH is added, never both, so there are four or five buttons. For example,
     * mirrorable true and anchorTaskable false gives MIRROR, CLOSE_AUDIO, FORBID_MANAGE, GUARD.
     */
    public FuncAdapter(Context context, boolean mirrorable, boolean anchorTaskable) {
        this.context = context;
        if (anchorTaskable) {
            funcTypes.add(FuncType.ANCHOR_TASK);
        }
        if (mirrorable) {
            funcTypes.add(FuncType.MIRROR);
        } else {
            funcTypes.add(FuncType.FLASH);
        }
        funcTypes.add(FuncType.CLOSE_AUDIO);
        funcTypes.add(FuncType.FORBID_MANAGE);
        funcTypes.add(FuncType.GUARD);
    }

    /**
     * Returns this for chaining; it does not notify the adapter.
     */
    public FuncAdapter setAudioClosed(boolean audioClosed) {
        this.audioClosed = audioClosed;
        return this;
    }

    public FuncAdapter setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFuncHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFunc((FuncHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The payload overload goes to the default RecyclerView.Adapter implementation, which
        // calls the two-argument bind. Payloads therefore always lead to a full rebind.
        bindWithPayloads((FuncHolder) holder, position, payloads);
    }

    public FuncHolder createFuncHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.func_item_layout, parent, false);
        FuncHolder funcHolder = new FuncHolder(view);
        funcHolder.icon = view.findViewById(R.id.iv_func);
        funcHolder.label = view.findViewById(R.id.tv_func);
        funcHolder.rootView = view;
        return funcHolder;
    }

    public void bindFunc(FuncHolder holder, int position) {
        // The default icon is set first, then replaced below for the audio and flash buttons
        // according to the state flags.
        holder.icon.setImageResource(getFuncIcon(funcTypes.get(position)));
        holder.label.setText(getFuncLabel(funcTypes.get(position)));
        if (funcTypes.get(position) == FuncType.CLOSE_AUDIO) {
            if (audioClosed) {
                holder.icon.setImageResource(R.drawable.ic_func_audio_close);
            } else {
                holder.icon.setImageResource(R.drawable.ic_func_audio_open);
            }
        } else if (funcTypes.get(position) == FuncType.FLASH) {
            if (flashOn) {
                holder.icon.setImageResource(R.drawable.ic_func_flash_on);
            } else {
                holder.icon.setImageResource(R.drawable.ic_func_flash_off);
            }
        }

        // The handler captures the bound position. Because the list is fixed after construction,
        // the lookup always finds the same type.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFuncClick(funcTypes.get(position));
                }
            }
        });
    }

    public void bindWithPayloads(FuncHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return funcTypes == null ? 0 : funcTypes.size();
    }

    /**
     * Every FuncType constant has a case. The trailing return exists because Java requires a
     * return after the switch.
     */
    private int getFuncIcon(FuncType funcType) {
        switch (funcType) {
            case ANCHOR_TASK:
                return R.drawable.ic_anchor_task;
            case MIRROR:
                return R.drawable.ic_mirror_normal;
            case FLASH:
                return R.drawable.ic_func_flash_off;
            case FORBID_MANAGE:
                return R.drawable.ic_func_forbid_manage;
            case CLOSE_AUDIO:
                return R.drawable.ic_func_audio_open;
            case GUARD:
                return R.drawable.ic_guard_selector;
        }
        return R.drawable.ic_func_forbid_manage;
    }

    /**
     * Follows the same mapping pattern as getFuncIcon, with a trailing return for the same reason.
     */
    private int getFuncLabel(FuncType funcType) {
        switch (funcType) {
            case ANCHOR_TASK:
                return R.string.func_task;
            case MIRROR:
                return R.string.func_mirror;
            case FLASH:
                return R.string.func_flash;
            case FORBID_MANAGE:
                return R.string.func_forbid_manage;
            case CLOSE_AUDIO:
                return R.string.func_audio;
            case GUARD:
                return R.string.func_guard;
        }
        return R.string.func_task;
    }

    public void setOnFuncClickListener(OnFuncClickListener listener) {
        this.listener = listener;
    }

    public interface OnFuncClickListener {
        void onFuncClick(FuncType func);
    }

    /**
     * The constants are reported to OnFuncClickListener. Which of them appear, and in what order,
     * is set in the constructor, not by this declaration order.
     */
    public enum FuncType {
        ANCHOR_TASK,
        MIRROR,
        FLASH,
        FORBID_MANAGE,
        CLOSE_AUDIO,
        GUARD,
    }

    class FuncHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;
        View rootView;

        FuncHolder(View itemView) {
            super(itemView);
        }
    }
}
