/*
 * Collects withdrawal details for an amount passed in the host activity's intent and submits them
 * to the server. initView reads money, computes gs from it, and wires the bank row, region row and
 * commit button to onClick. The card-number TextWatcher regroups the digits with dashes and sets
 * isCanEnable, which is the only gate on submitting; tixianConfirm then checks the text fields and
 * getData sends the request. Choosing a bank goes out to BankActivity and back through
 * onActivityResult, which stores an index into BankFragment's parallel arrays. A successful submit
 * returns refreshCode to the host activity and closes it.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.activity.BankActivity;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.fenrora.ou.fenrora_moke.wight.areadialog.AreaDialog;

public class BaWithdrawNextFragment extends BaseFragment {
    private RelativeLayout mBank;
    private RelativeLayout mAdd;
    private TextView mCommit;
    private ImageView bankIcon;
    private TextView bankName;
    private TextView tixian_region;
    private EditText tixian_name;
    private EditText tixian_card_no;
    private EditText tixian_detailed_addr;
    /**
     * Builder for the dialog made in showDialog; each call replaces it with a new builder.
     */
    private AlertDialog.Builder dialog;
    /**
     * Index of the chosen bank in BankFragment.imageArr and BankFragment.bankName; it stays 0
     * until BankActivity returns another value.
     */
    private int bankNum = 0;
    private double money;
    /**
     * money times 0.9, rounded to three decimals; sent as the second amount.
     */
    private double gs;
    /**
     * Result code handed to the host activity before it finishes, either on a successful submit or
     * from the dialog's cancel button.
     */
    private int refreshCode = 123;
    /**
     * Written only by the card-number watcher; true only while the formatted card text is 19 or 23
     * characters long.
     */
    private boolean isCanEnable = false;
    /**
     * Serves as both the request code and the expected result code for BankActivity.
     */
    private static final int RESULT_BANK = 17;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bawith_next;
    }

    @Override
    protected void initView(View view) {
        showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("余额提现");
        // Defaults to 0 when the intent has no "money" extra, which makes gs 0 as well.
        money = getActivity().getIntent().getDoubleExtra("money", 0);
        // Rounds to thousandths: money 10.5 gives 9.45, times 1000 is 9450, which rounds to 9450,
        // so gs is 9.45.
        gs = Math.round(money * 0.9 * 1000) / 1000.0;
        Log.i("owen>>>>>>>>money", money + "");
        mCommit = (TextView) view.findViewById(R.id.tixian_commit);
        mBank = (RelativeLayout) view.findViewById(R.id.tixian_bank);
        mAdd = (RelativeLayout) view.findViewById(R.id.tixian_address);
        bankIcon = (ImageView) view.findViewById(R.id.tixian_bank_icon);
        bankName = (TextView) view.findViewById(R.id.tixian_bank_name);
        tixian_region = (TextView) view.findViewById(R.id.tixian_region);
        tixian_name = (EditText) view.findViewById(R.id.tixian_name);
        tixian_card_no = (EditText) view.findViewById(R.id.tixian_card_no);
        tixian_detailed_addr = (EditText) view.findViewById(R.id.tixian_detailed_addr);

        mCommit.setOnClickListener(this);
        mBank.setOnClickListener(this);
        mAdd.setOnClickListener(this);

        // The watcher both formats the card number and drives isCanEnable, so the commit button
        // does nothing unless it is attached.
        bankCardNumAddSpace(tixian_card_no);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tixian_bank:
                Intent intent = new Intent(getActivity(), BankActivity.class);
                // Passes the current selection so BankActivity can show it; the reply comes back
                // in onActivityResult under RESULT_BANK.
                intent.putExtra("bankNum", bankNum);
                startActivityForResult(intent, RESULT_BANK);
                break;
            case R.id.tixian_address:
                // The region chosen in the dialog is shown in tixian_region; an empty or null
                // result keeps the earlier region.
                AreaDialog dialog = new AreaDialog(getActivity(), v);
                dialog.setOnCommitAreaListener(new AreaDialog.OnCommitAreaListener() {
                    @Override
                    public void onCommitArea(String text) {
                        if (text != null && text.length() != 0) {
                            tixian_region.setText(text);
                        }
                    }
                });
                break;
            case R.id.tixian_commit:
                // Taps made while the card number is not at a valid formatted length are ignored,
                // and no message is shown.
                if (isCanEnable) {
                    tixianConfirm();
                }
                break;
        }

        // Passes the click on so that BaseFragment can handle its own views, such as the action
        // bar.
        super.onClick(v);
    }

    /**
     * Checks the name, then the region, then the branch detail; only the first empty field is
     * reported, and in that case nothing is sent.
     */
    private void tixianConfirm() {
        String accountName = tixian_name.getText().toString().trim();
        // Strips the dashes the watcher inserted, so a 19-character entry sends 16 digits;
        // emptiness is not checked here because isCanEnable already requires a formatted length.
        String bankCard = tixian_card_no.getText().toString().replaceAll("-", "");
        String address = tixian_region.getText().toString().trim();
        String detailed_addr = tixian_detailed_addr.getText().toString().trim();
        if (accountName == null || accountName.length() == 0) {
            ToastUtil.showMessage("提现人姓名不能为空!");
        } else if (address == null || address.length() == 0) {
            ToastUtil.showMessage("所在地址不能为空!");
        } else if (detailed_addr == null || detailed_addr.length() == 0) {
            ToastUtil.showMessage("支行信息不能为空!");
        } else {
            getData(accountName, bankCard, address, detailed_addr);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only accepted when both the request code and the result code equal
        // RESULT_BANK. Any other code leaves the previous bank in place.
        if (requestCode == RESULT_BANK && resultCode == RESULT_BANK) {
            // data must be non-null here; a missing extra falls back to bank 0, and the index must
            // lie within BankFragment's arrays.
            bankNum = data.getIntExtra("bankNum", 0);
            bankIcon.setImageResource(BankFragment.imageArr[bankNum]);
            bankName.setText(BankFragment.bankName[bankNum]);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Whitespace-only input counts as empty, so "  " gives true.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Tests each one-character substring against a single-character range. A null or blank string
     * returns true. Any character outside the range makes the result false, but the loop still
     * runs to the end.
     */
    public static Boolean isChinese(String str) {
        Boolean isChinese = true;
        String chinese = "[\u0391-\uFFE5]";
        if (!isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                String temp = str.substring(i, i + 1);
                if (temp.matches(chinese)) {

                } else {
                    isChinese = false;
                }
            }
        } else {
            return isChinese;
        }
        return isChinese;
    }

    /**
     * Takes every character but the last as the body, computes the body's check digit and compares
     * it with the last character. cardId needs at least one character, because substring with end
     * -1 throws. A body that is empty or not all digits yields 'N' and so returns false.
     */
    public static boolean checkBankCard(String cardId) {
        char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        if (bit == 'N') {
            return false;
        }
        return cardId.charAt(cardId.length() - 1) == bit;
    }

    /**
     * Luhn check digit: walks the digits from the right, doubles every other one starting with the
     * rightmost, and adds the digits of each product. For "7992739871" the doubled positions give
     * 2, 7, 6, 4, 9 and the others 7, 9, 7, 9, 7, a total of 67, so the check digit is 10 - 7 = 3.
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardId) {
        // The matches test runs on the untrimmed string, so any space makes it fail even though
        // trim comes afterwards.
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0 || !nonCheckCodeCardId.matches("\\d+")) {
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // A sum already divisible by 10 yields '0' instead of a character for 10.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }

    /**
     * 银行卡号每四位插入分隔符"-"
     *
     * @param mEditText 银行卡号输入框
     */
    public void bankCardNumAddSpace(EditText mEditText) {
        mEditText.addTextChangedListener(new TextWatcher() {
            // State shared by the three callbacks of one edit: the lengths before and after, the
            // reformat flag and the cursor position.
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;
            private char[] tempChar;
            // Holds a copy of the new text for afterTextChanged; beforeTextChanged clears it, so
            // it never carries text from an earlier edit.
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                // Dash count before the edit; afterTextChanged compares it with the number of
                // dashes it inserts to decide how far to move the cursor.
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == '-') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // setText in afterTextChanged fires this watcher again. isChanged makes that
                // nested pass skip reformatting and resets the flag. Edits that leave the length
                // unchanged, and texts of 3 or fewer characters, are not reformatted.
                if (onTextLength == beforeTextLength || onTextLength <= 3  || isChanged) {
                    isChanged = false;
                } else {

                    isChanged = true;
                }
                // 19 is 16 digits plus 3 dashes; 23 is 19 digits plus 4 dashes. The commit
                // button only enables at these formatted lengths; every pass checks, so the
                // nested one decides on the reformatted text.
                if (s.length() == 23 || s.length() == 19) {
                    mCommit.setBackgroundResource(R.drawable.text_btn);
                    isCanEnable = true;
                } else {
                    mCommit.setBackgroundResource(R.drawable.button_frame);
                    isCanEnable = false;
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    // Cursor position after the user's edit, taken before the digits are
                    // regrouped.
                    location = mEditText.getSelectionEnd();
                    int index = 0;
                    // First strips every dash, so "1234-56" becomes "123456".
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == '-') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    // Then inserts a dash at buffer indices 4, 9, 14 and 19. Each insert shifts
                    // the later digits right, so these indices fall after every fourth digit, and
                    // "123456" becomes "1234-56". At most four dashes are added, so any digits
                    // past the sixteenth stay together in the last group.
                    while (index < buffer.length()) {
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, '-');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // Only added dashes move the cursor. Typing a fifth digit after "1234" leaves
                    // the cursor at 5 with B 0 and C 1, so it moves to 6, just after "1234-5".
                    // When dashes are lost, the cursor is not moved back.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Clamped so that setSelection never receives an index outside the new text.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText triggers the nested watcher pass; the cursor is placed only after
                    // that pass returns.
                    mEditText.setText(str);
                    Selection.setSelection(mEditText.getText(), location);
                    // Reset here as well, so the next user edit starts with the flag false.
                    isChanged = false;
                }
            }
        });
    }

    /**
     * Builds the withdrawal request from the form and the chosen bank and sends it with a loading
     * message; here the callback acts only on a success status code.
     */
    private void getData(String accountName, String bankCard, String address, String detailed_addr) {
        RequestModel model = new RequestModel();
        JSONObject data = new JSONObject();
        // Both amounts are sent as strings made by concatenating a double, so 100 becomes "100.0".
        data.put("amount1", money + "");
        data.put("amount2", gs + "");
        data.put("bankAccount", bankCard);
        data.put("bankAccountName", accountName);
        // The region and the branch detail are joined with no separator.
        data.put("bankAddress", address + detailed_addr);
        // Sends whatever the bank label shows, which is the layout's own text until a bank has
        // been picked.
        data.put("bankName", bankName.getText().toString());
        data.put("userId", Config.getUserId());
        // Field names only: the values carry the holder's name and card number.
        Log.i("owen>>>提现请求体", data.keySet().toString());
        model.setMethod("006013");
        model.setData(data);
        DataHander.get(getActivity(), model, "加载中...", new Callback() {
            @Override
            public void onPostExecute(ResponseModel responseModel, boolean success) {

                Log.i("owen >>提现", responseModel.getStatusCode() + "");
                // Any other status code leaves the screen open with the form intact.
                if (responseModel.getStatusCode().equals(Config.SUCCESS_CODE)) {
                    ToastUtil.showMessage("提交信息成功，提现中。。。");
                    getActivity().setResult(refreshCode);
                    getActivity().finish();
                }

            }
        });


    }

    /**
     * Builds a dialog that shows content (blank text for null or empty input); its only button
     * finishes the host activity with refreshCode.
     */
    private void showDialog(String content) {
        dialog = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.balance_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.dialog_text);
        if (content != null && content.length() != 0) {
            text.setText(content);
        } else {
            text.setText("");
        }

        dialog.setView(view);
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().setResult(refreshCode);
                getActivity().finish();
            }
        });
        dialog.show();
    }


}
