/*
 * Asks the anchor for a gift price threshold, refuses values below minPrice with a centred toast,
 * and sends accepted values to the server. On confirm the dialog window is hidden while the
 * request runs. It is then dismissed on success or shown again on failure. The request goes
 * through an API instance from AnchorTaskApi's factory rather than a presenter, so the dialog
 * needs no setup before it is shown.
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.live.R;
import com.ralvalor.live.anchortask.AnchorTaskApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ThresholdDialog extends BaseDialogFragment {

    @BindView(R.id.et_gift_price)
    EditText etGiftPrice;
    @BindView(R.id.tv_min_price_prompt)
    TextView tvMinPricePrompt;
    /**
     * The lowest accepted price, also shown in the prompt text; for example, an entry of 99 is
     * refused and 100 is sent.
     */
    private int minPrice = 100;
    /**
     * The last parsed entry, or 0 when the text was empty or could not be parsed.
     */
    private int price;

    public ThresholdDialog() {
    }

    public static ThresholdDialog newInstance() {
        return new ThresholdDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_fragment_threshold;
    }

    @Override
    public void initViews() {
        // Fills the prompt's format string with minPrice, the same message the refusal toast
        // shows.
        tvMinPricePrompt.setText(String.format(getString(R.string.task_gift_min_price_prompt), minPrice));
    }


    @OnClick({R.id.tv_cancel, R.id.tv_sure})
    public void onViewClicked(View view) {

        if (view.getId() == R.id.tv_cancel) {
            this.dismiss();
        } else if (view.getId() == R.id.tv_sure) {
            try {
                // Text outside the int range, such as 10000000000, also throws and so counts as 0;
                // a negative number parses and is then refused by the check below.
                price = Integer.parseInt(etGiftPrice.getText().toString());
            } catch (NumberFormatException ex) {
                // 输入为空或无法解析时按不满足最低价处理
                price = 0;
            }
            if (price < minPrice) {
                Toast toast = Toast.makeText(getContext(), String.format(getString(R.string.task_gift_min_price_prompt), minPrice), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            } else {
                // hide() only hides the dialog window and keeps the fragment until the server
                // has answered; cancelling uses dismiss() instead.
                getDialog().hide();
                submitPrice(price);
            }
        }
    }

    /**
     * Sends the price; the dialog closes once the server has taken it, and shows again with the
     * server's message if it refuses.
     */
    private void submitPrice(int price) {
        // Bound to the lifecycle, so if the fragment is destroyed while hidden the reply is
        // dropped, and neither dismiss nor show runs.
        AnchorTaskApi.ApiFactory.create().setThreshold(price)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject bean) {
                        super.onNext(bean);
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof ApiException) {
                            showMessage(e.getMessage());
                        }
                        // Runs for any error, so the hidden window always comes back; only an
                        // ApiException adds the server's message on top.
                        getDialog().show();
                    }
                });
    }


}
