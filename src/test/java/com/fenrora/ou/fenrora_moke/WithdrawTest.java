/*
 * Covers the withdrawal form BaWithdrawActivity, which is opened from the balance screen
 * MeBalanceActivity of a signed-in member whose available balance starts at 350.50. Every test
 * starts from openForm. Fields are filled with type, which appends one character at a time so the
 * form sees each change separately. One test makes a full withdrawal: it picks a bank in
 * BankActivity and a region from the wheel popup, fills the other fields, then hands the result
 * back to the balance screen. The other test checks card-number grouping, the commit button's
 * drawable and the order in which the fields are checked.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.activity.BaWithdrawActivity;
import com.fenrora.ou.fenrora_moke.activity.BankActivity;
import com.fenrora.ou.fenrora_moke.activity.MeBalanceActivity;
import com.fenrora.ou.fenrora_moke.wight.areadialog.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WithdrawTest extends ServerTest {

    private MeBalanceActivity balance;
    private BaWithdrawActivity form;

    @Before
    public void openForm() throws Exception {
        TestHelper.signIn();
        // The wait makes sure the balance has loaded before row 1 of balance_list is clicked; that
        // click opens the form, which TestHelper.next then picks up.
        balance = BalanceTest.open("balance");
        TestHelper.waitForText(balance, R.id.balance_enable, "350.50");
        TestHelper.clickItem((ListView) balance.findViewById(R.id.balance_list), 1);
        form = TestHelper.next(balance, BaWithdrawActivity.class);
    }

    private void type(int id, String text) {
        EditText edit = (EditText) form.findViewById(id);
        // Appending to the Editable fires its TextWatchers once per character, unlike setText,
        // which the grouping test also uses.
        for (char c : text.toCharArray()) {
            edit.getText().append(c);
        }
    }

    private int commitBackground() {
        // The button's look is read back as the resource its background was created from. In the
        // test below this is text_btn for card numbers of 16 or 19 digits, and button_frame for 3,
        // 15 or 17 digits.
        return shadowOf(form.findViewById(R.id.tixian_commit).getBackground()).getCreatedFromResId();
    }

    private void commit(String toast) throws Exception {
        form.findViewById(R.id.tixian_commit).performClick();
        TestHelper.waitForToast(toast);
    }

    private void chooseRegion(int province, int city) {
        form.findViewById(R.id.tixian_address).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> views = new ArrayList<View>();
        collect(popup.getContentView(), views);
        List<WheelView> wheels = new ArrayList<WheelView>();
        for (View view : views) {
            if (view instanceof WheelView) {
                wheels.add((WheelView) view);
            }
        }
        // The first two WheelViews in depth-first order get the given positions; any further wheel
        // keeps its current item.
        wheels.get(0).setCurrentItem(province);
        wheels.get(1).setCurrentItem(city);
        for (View view : views) {
            // Every TextView that reads 确定 is clicked, which confirms the choice.
            if (view instanceof TextView && "确定".equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    /**
     * Adds each view before its children, which gives a depth-first, parent-first list.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void withdrawalGoesToTheChosenBankAndTheBalanceDrops() throws Exception {
        assertEquals(350.5, form.getIntent().getDoubleExtra("money", 0), 0);

        // A short screen, where the bank list shows only three of its four rows.
        RuntimeEnvironment.setQualifiers("+h160dp");
        form.findViewById(R.id.tixian_bank).performClick();
        BankActivity bank = TestHelper.next(form, BankActivity.class);
        TestHelper.clickItem((ListView) bank.findViewById(R.id.list_normal), 2);
        // The normal height is restored before the form receives BankActivity's result code and
        // result intent.
        RuntimeEnvironment.setQualifiers("+h470dp");
        shadowOf(form).receiveResult(bank.getIntent(), shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertEquals("建设银行", TestHelper.text(form, R.id.tixian_bank_name));
        ImageView icon = (ImageView) form.findViewById(R.id.tixian_bank_icon);
        assertEquals(R.mipmap.weui_icon_construction, shadowOf(icon.getDrawable()).getCreatedFromResId());

        chooseRegion(18, 1);
        assertEquals("广东省深圳市南山区", TestHelper.text(form, R.id.tixian_region));
        type(R.id.tixian_name, "张三");
        type(R.id.tixian_card_no, "6222020200112345");
        type(R.id.tixian_detailed_addr, "科技园支行");
        commit("提交信息成功，提现中。。。");
        TestHelper.assertNotLogged("6222020200112345", "张三");
        assertTrue(form.isFinishing());
        assertEquals(123, shadowOf(form).getResultCode());

        // A withdrawal moves the amount from the available balance into the withdrawing balance,
        // and the withdrawing balance still counts toward the total. Here 350.50 available becomes
        // 0.00 while the sum stays 350.50, so the whole balance was withdrawn.
        shadowOf(balance).receiveResult(form.getIntent(), 123, null);
        TestHelper.waitForText(balance, R.id.balance_enable, "0.00");
        assertEquals("350.50", TestHelper.text(balance, R.id.balance_sum));
    }

    @Test
    public void cardNumberGroupsInFoursAndFieldsAreChecked() throws Exception {
        // type appends, so each call below adds to what the field already holds, including the
        // dashes the form has inserted.
        type(R.id.tixian_card_no, "622202020011234");
        assertEquals(R.drawable.button_frame, commitBackground());
        type(R.id.tixian_card_no, "5");
        // Sixteen digits are grouped in fours as 6222-0202-0011-2345; the next three digits start
        // a fifth group.
        assertEquals("6222-0202-0011-2345", TestHelper.text(form, R.id.tixian_card_no));
        assertEquals(R.drawable.text_btn, commitBackground());
        type(R.id.tixian_card_no, "6");
        assertEquals(R.drawable.button_frame, commitBackground());
        type(R.id.tixian_card_no, "78");
        assertEquals("6222-0202-0011-2345-678", TestHelper.text(form, R.id.tixian_card_no));
        assertEquals(R.drawable.text_btn, commitBackground());
        EditText card = (EditText) form.findViewById(R.id.tixian_card_no);
        card.setText("622");
        assertEquals(R.drawable.button_frame, commitBackground());
        card.setText("6222020200112345");
        assertEquals("6222-0202-0011-2345", TestHelper.text(form, R.id.tixian_card_no));
        assertEquals(R.drawable.text_btn, commitBackground());

        // With a valid card number, the form checks the holder name first, then the region, then
        // the branch, and stops at the first empty one. Each toast is checked after the field
        // named in the previous toast has been filled.
        commit("提现人姓名不能为空!");
        type(R.id.tixian_name, "张三");
        commit("所在地址不能为空!");
        chooseRegion(0, 0);
        commit("支行信息不能为空!");
    }
}
