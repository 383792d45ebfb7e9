/*
 * Shows the current user's QR image, loaded from a URL built from Config.getUserId(), and switches
 * the screen between two states depending on whether that load succeeds. On success the QR layout
 * and the share button are shown; on failure a bundled asset image fills the large image view and
 * the share button is hidden. The right action-bar button opens a popup with two handlers: one
 * shares an invite web page to WeChat, the other saves a snapshot of qr_frame as a PNG in the
 * public Pictures directory. Tapping qr_gzh copies its text to the clipboard.
 */
package com.fenrora.ou.fenrora_moke.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.ou.largeimage_lib.LargeImageView;
import com.fenrora.ou.fenrora_moke.R;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.utils.ImageUtil;
import com.fenrora.ou.fenrora_moke.utils.StringUtil;
import com.fenrora.ou.fenrora_moke.utils.ToastUtil;
import com.fenrora.ou.fenrora_moke.utils.Util;
import com.fenrora.ou.fenrora_moke.wight.ECProgressDialog;
import com.fenrora.ou.fenrora_moke.wight.VarietyDialogs;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QRCodeFragment extends BaseFragment {
    /**
     * Width and height in pixels of the square thumbnail made from the snapshot, so a non-square
     * snapshot is stretched to fit.
     */
    private static final int THUMB_SIZE = 150;
    private ImageView imageView, mQR_Image;
    private VarietyDialogs dialogs;
    private IWXAPI api;
    /**
     * Set once in initView to a non-empty URL; the share handler only checks that it is non-null
     * and non-empty, so it does not show whether the image actually loaded.
     */
    private String qr;
    private String testUrl = "http://203.0.113.10:8080/WebText/share-page/share-page.html";
    private TextView mQR_Text;
    private TextView mQR_gzh;
    private ClipboardManager cmb;
    private LinearLayout mQR_Linear;
    private RelativeLayout mQR_relative;
    /**
     * The view that myShot captures, for both the image share and the save to storage.
     */
    private FrameLayout qr_frame;
    private LargeImageView qr_largeImageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_me_code;
    }

    @Override
    protected void initView(View v) {
        // The share button is set here and again on load success, and hidden on load failure, so
        // what it shows depends on the load outcome.
        showActionbar(true).setActionbarBtnBack(R.mipmap.icon_actionbar_back).setActionbarTitle("发展会员").setActionbarBtnRight(R.mipmap.icon_btn_share);
        imageView = (ImageView) v.findViewById(R.id.qr_code);
        mQR_Image = (ImageView) v.findViewById(R.id.qr_image);
        mQR_relative = (RelativeLayout) v.findViewById(R.id.qr_relative);
        mQR_Text = (TextView) v.findViewById(R.id.qr_text);
        mQR_gzh = (TextView) v.findViewById(R.id.qr_gzh);
        mQR_Linear = (LinearLayout) v.findViewById(R.id.qr_linear);
        qr_frame = (FrameLayout) v.findViewById(R.id.qr_frame);
        qr_largeImageView = (LargeImageView) v.findViewById(R.id.qr_largeImageView);
        mQR_gzh.setOnClickListener(this);
        dialogs = new VarietyDialogs(getActivity());
        // Both share methods send their requests through this instance.
        api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        qr = "http://www.shop.example/data/userportrait/" + Config.getUserId() + "Qrcode.jpg";
        cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        // Shown before the load starts; each of the three terminal callbacks below dismisses it.
        final ECProgressDialog progressDialog = new ECProgressDialog(getActivity(), StringUtil.valueOf("请稍等。。。"));
        progressDialog.show();
        // Same URL as qr; the listener below picks which of the two screen states is shown.
        ImageUtil.getInstance().show("http://www.shop.example/data/userportrait/" + Config.getUserId() + "Qrcode.jpg", imageView, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        Log.i("sam>>Imag", "onLoadingStarted");
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        mQR_Text.setText("");
                        Log.i("sam>>Imag", "onLoadingFailed");
                        // The large image view replaces the missing QR, showing a fallback image
                        // read from the app's assets.
                        qr_largeImageView.setVisibility(View.VISIBLE);
                        try {
                            InputStream inputStream = getActivity().getAssets().open("qr_code_share_lead.jpg");
                            qr_largeImageView.setImage(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The share button is hidden so the fallback screen cannot be shared or
                        // saved through the popup.
                        showActionbarBtnRight(false);
                        mQR_Linear.setVisibility(View.VISIBLE);
                        // The dialog is dismissed on failure, completion and cancellation.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Log.i("sam>>Imag", "onLoadingComplete");
                        // The QR background, icon and caption are applied only once the image has
                        // arrived, and the fallback views are hidden.
                        mQR_relative.setBackgroundResource(R.mipmap.qr_code_bg);
                        mQR_Image.setImageResource(R.mipmap.qr_code_w);
                        mQR_Text.setText("面对面扫描");
                        mQR_Linear.setVisibility(View.GONE);
                        qr_largeImageView.setVisibility(View.GONE);
                        setActionbarBtnRight(R.mipmap.icon_btn_share);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // A cancelled load leaves the views as the layout defines them; only the
                        // dialog is closed.
                        Log.i("sam>>Imag", "onLoadingCancelled");
                        progressDialog.dismiss();
                    }
                });
    }

    private void shareWeiXinImage() {
        Bitmap bmp = myShot(getActivity());
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is scaled before bmp.recycle(), because a recycled bitmap can no longer be
        // read.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives a tag such as "img" followed by the current milliseconds, so each request gets its
        // own transaction id.
        req.transaction = buildTransaction("img");
        req.message = msg;
        api.sendReq(req);
    }


    private void shareWeiXinURL() {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared page carries the user id as pkid, so the invite is tied to the current user.
        webpage.webpageUrl = "http://www.shop.example/invite-share.html?pkid=" + Config.getUserId();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "悦享邀请卡";
        msg.description = "加入悦享，好礼不停";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.mixmore);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the milliseconds; otherwise the type is prefixed, e.g. "webpage"
        // with time 12345 gives "webpage12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 截图
     */
    public Bitmap myShot(Activity activity) {
        // The capture is taken from qr_frame alone, not from the activity's window.
        View view = qr_frame;
        view.buildDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // frame.top is the height of the status bar. The capture is the frame's own drawing
        // cache, which the status bar doesn't cover, so no rows are cut from it.
        int statusBarHeights = frame.top;
        activity.getWindowManager().getDefaultDisplay();
        // The measured size sets the copied region from (0,0); if the view has not been measured
        // yet, a zero size makes Bitmap.createBitmap throw IllegalArgumentException.
        int widths = view.getMeasuredWidth();
        int heights = view.getMeasuredHeight();
        view.setDrawingCacheEnabled(true);
        // The bitmap is created before destroyDrawingCache runs, because the cache it reads from
        // is released by that call.
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, widths, heights);
        view.destroyDrawingCache();
        return bmp;
    }

    private void saveToSD(Bitmap pic, String path, String filename) throws IOException {
        // When external storage is not mounted, nothing is written and no toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last directory, so the parent path must already exist.
                file.mkdir();
            }
            File iconFile = new File(path + File.separator + filename);
            if (!iconFile.exists()) {
                iconFile.createNewFile();
            }
            // FileOutputStream truncates an existing file, so a save always replaces the earlier
            // content.
            try (FileOutputStream fos = new FileOutputStream(iconFile)) {
                if (fos != null) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The success toast is shown only once flush and close have succeeded.
                    ToastUtil.showMessage("保存在" + path + File.separator + filename);
                }
            } catch (FileNotFoundException e) {
                // Stream errors are only logged; an IOException from createNewFile instead
                // propagates to the caller.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first listener shares the invite page, the second saves the snapshot.
            case R.id.actionbar_btn_right:
                dialogs.showPopupWindow(v, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogs.getPopWindow().dismiss();
                        // Shares only when qr is non-empty; otherwise a failure toast is shown.
                        if (qr != null && qr.length() != 0) {
                            shareWeiXinURL();
                        } else {
                            ToastUtil.showMessage("分享失败，请重新分享");
                        }


                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dialogs.getPopWindow().dismiss();
                            // The fixed file name means each save overwrites the previous snapshot
                            // in the Pictures directory.
                            saveToSD(myShot(getActivity()), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), "mix_qr.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.qr_gzh:
                // The highlight color is set on every tap and never reset.
                mQR_gzh.setTextColor(getResources().getColor(R.color.actionbar_text_sel_color));
                String wechatId = mQR_gzh.getText().toString().trim();
                // Only non-empty text is copied, so blank text gives no toast.
                if (wechatId != null && wechatId.length() != 0) {
                    cmb.setPrimaryClip(ClipData.newPlainText("moke", wechatId));
                    ToastUtil.showMessage("复制微信号成功");
                }
                break;
        }
        // Every click, including the two handled above, is also passed on to the base class.
        super.onClick(v);
    }
}
