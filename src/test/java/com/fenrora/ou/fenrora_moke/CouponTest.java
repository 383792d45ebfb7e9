/*
 * Covers gifting balance as a code: from the balance screen the first action opens CDkeyActivity,
 * which fetches a code, shows it, shares it through the WeChat SDK from its popup menu, and
 * returns a result that makes the balance screen reload. A second test checks that a blank amount
 * fails with a toast and shows no code.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.activity.BalanceDedailActivity;
import com.fenrora.ou.fenrora_moke.activity.CDkeyActivity;
import com.fenrora.ou.fenrora_moke.activity.MeBalanceActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CouponTest extends ServerTest {

    /** Taps the entry of the app's popup menu that shows the text. */
    static void tapPopupEntry(String text) {
        // Searches only the most recent popup, and only its direct children.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View entry = menu.getChildAt(i);
            if (entry instanceof TextView && text.equals(((TextView) entry).getText().toString())) {
                entry.performClick();
                return;
            }
        }
        // Fails the test when no entry shows that text.
        throw new AssertionError("no popup entry " + text);
    }

    @Test
    public void giftMakesACodeSharedToWeChatAndTheBalanceDrops() throws Exception {
        TestHelper.signIn();
        MeBalanceActivity balance = BalanceTest.open("balance");
        TestHelper.waitForText(balance, R.id.balance_enable, "350.50");
        TestHelper.clickItem((ListView) balance.findViewById(R.id.balance_list), 0);
        final CDkeyActivity cdk = TestHelper.next(balance, CDkeyActivity.class);
        // The whole available balance is offered, formatted with 元.
        assertEquals("350.50元", TestHelper.text(cdk, R.id.cdk_count));
        // Polls until a code appears, since it arrives from the server after the screen opens.
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHelper.text(cdk, R.id.cdk_cdk).length() > 0;
            }
        });
        String code = TestHelper.text(cdk, R.id.cdk_cdk);
        assertEquals("生成余额验证码成功", TestHelper.toast());

        cdk.findViewById(R.id.actionbar_btn_right).performClick();
        tapPopupEntry("分享到微信");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        // The shared text must be exactly the code shown on screen.
        assertEquals(code, ((WXTextObject) req.message.mediaObject).text);

        cdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The code screen's result is handed to the balance screen by hand through receiveResult.
        shadowOf(balance).receiveResult(cdk.getIntent(), shadowOf(cdk).getResultCode(), null);
        // The whole 350.50 was gifted, so the reload shows 0.00.
        TestHelper.waitForText(balance, R.id.balance_enable, "0.00");

        Intent list = new Intent(balance, BalanceDedailActivity.class).putExtra("type", "cdk_details_bal");
        BalanceDedailActivity records = Robolectric.buildActivity(BalanceDedailActivity.class, list).setup().get();
        // The new code must appear in the gift records list.
        TestHelper.waitForText(records, R.id.cdk_list_cdk, code);
    }

    @Test
    public void emptyAmountGivesToastWithoutRequest() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CDkeyActivity.class)
                .putExtra("type", "point").putExtra("balance", " ");
        CDkeyActivity cdk = Robolectric.buildActivity(CDkeyActivity.class, intent).setup().get();
        TestHelper.waitForToast("获取验证码失败，请重新获取");
        // Settling and checking again shows that no later toast replaced the failure message.
        TestHelper.settle();
        assertEquals("获取验证码失败，请重新获取", TestHelper.toast());
        assertEquals("", TestHelper.text(cdk, R.id.cdk_cdk));
    }
}
