/*
 * Asks the server for a redemption code worth an amount taken from the Intent, shows it, and lets
 * the user share it as WeChat text. initView reads the trimmed "balance" extra and the "type"
 * extra, shows the amount with its unit, and calls getData only when the amount is non-empty.
 * getData sends the request through DataHander and writes the returned "couponCode" into cdk_cdk.
 * The share button opens a popup, and that popup's click sends the text of cdk_cdk.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.fenrora.ou.fenrora_moke.wight.VarietyDialogs;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class CDkeyFragment extends BaseFragment {
    private TextView cdk_count, cdk_cdk;
    /**
     * count holds the trimmed amount string. type is compared to "balance", and any other value is
     * treated as points.
     */
    private String count, type;
    private VarietyDialogs dialogs;

    private IWXAPI api;

    @Override
    protected int getLayoutId() {
        return R.layout.cdk_balance;
    }

    @Override
    protected void initView(View view) {
        showActionbar(true)
                .setActionbarBtnBack(R.mipmap.icon_actionbar_back)
                .setActionbarTitle("领取码")
                .setActionbarBtnRight(R.mipmap.icon_btn_share);

        String balance = getActivity().getIntent().getStringExtra("balance");
        count = balance != null ? balance.trim() : null;
        type = getActivity().getIntent().getStringExtra("type");

        // The api object is used only by shareWeiXinText to send the share request.
        api = WXAPIFactory.createWXAPI(getContext(), "WECHAT_APP_ID");

        cdk_count = (TextView) view.findViewById(R.id.cdk_count);
        cdk_cdk = (TextView) view.findViewById(R.id.cdk_cdk);
        cdk_cdk.setOnClickListener(this);

        dialogs = new VarietyDialogs(getActivity());

        // With no amount, only a toast is shown and no request is made, so cdk_cdk stays empty and
        // sharing sends nothing.
        if (count == null || count.length() == 0) {
            ToastUtil.showMessage("获取验证码失败，请重新获取");

        } else {
            // The unit follows type; for example, amount "50" with type "balance" shows "50元", and
            // any other type shows "50积分".
            if (type.equals("balance")) {
                cdk_count.setText(count + "元");
            } else {
                cdk_count.setText(count + "积分");
            }
            getData();
        }
    }

    private void getData() {

        RequestModel model = new RequestModel();
        JSONObject data = new JSONObject();

        // The amount goes to the server as the trimmed string, not as a number.
        data.put("couponAmount", count);

        Log.i("devlog>ada", count);

        // The request's method code is chosen by the same balance-or-points test as the unit
        // label.
        if (type.equals("balance")) {
            model.setMethod("006004");
        } else {
            model.setMethod("006007");
        }

        model.setData(data);

        DataHander.get(getActivity(), model, new Callback() {
            @Override
            public void onPostExecute(ResponseModel responseModel, boolean success) {
                String code = responseModel.getStatusCode();
                Log.i("devlog>>cdk", code + "");

                if (success) {
                    // If the data is missing, the code text is left unchanged, but the success
                    // toast is still shown.
                    JSONObject obj = responseModel.getData(JSONObject.class);

                    if (obj != null) {
                        cdk_cdk.setText(obj.getString("couponCode"));
                    }

                    ToastUtil.showMessage(type.equals("balance") ? "生成余额验证码成功" : "生成积分验证码成功");

                } else {
                    ToastUtil.showMessage("生成失败，请重新生成");
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This replaces the base handler because super is not called: the back click always
            // sets result 123 and then finishes, whether or not a home image is visible.
            case R.id.actionbar_btn_left_contain:
                getActivity().setResult(123);
                getActivity().finish();
                break;
            case R.id.actionbar_btn_right:
                // The popup is anchored at the share button, and its click dismisses the popup
                // before sharing.
                dialogs.showPopupWindow(v, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogs.getPopWindow().dismiss();
                        shareWeiXinText();
                    }
                }, null);
                break;
            default:
                break;
        }
    }

    private void shareWeiXinText() {
        String text = cdk_cdk.getText().toString();
        // Nothing is sent until getData has filled in a code.
        if (text == null || text.length() == 0) {
            return;
        }

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is "text" followed by the current milliseconds, which tags this
        // request among others sent from the app.
        req.transaction = buildTransaction("text");
        req.message = msg;

        api.sendReq(req);

    }

    private String buildTransaction(final String type) {
        // With a null type, the transaction string is just the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
