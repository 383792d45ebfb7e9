/*
 * Checks the QR code screen in both of its outcomes. When the QR image cannot be loaded, the guide
 * and a copyable account appear and the action bar button stays hidden. When it loads, that button
 * offers sharing an invite link and saving the image. open signs in and waits for the view that
 * marks the expected outcome. The image loader is a process-wide singleton, so it is destroyed
 * after each test, and the loading test installs its own configuration whose downloader serves a
 * local PNG for every network URI. Native graphics mode gives bitmaps real pixels, which the share
 * thumbnail and the saved file need.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.fenrora.ou.fenrora_moke.activity.QRCodeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest extends ServerTest {

    /**
     * Polls the visibility of shownView because the screen reaches its outcome some time after
     * being built; the caller picks the view that marks the outcome it expects.
     */
    private QRCodeActivity open(final int shownView) throws Exception {
        TestHelper.signIn();
        final QRCodeActivity screen = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(shownView).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    @After
    public void resetImageLoader() {
        // Destroys the loader only if it was initialized. The loading test calls this before its
        // own init, because the loader ignores init on an instance that is already initialized.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    @Test
    public void unreachableQrImageShowsTheGuideAndTheAccountToCopy() throws Exception {
        QRCodeActivity screen = open(R.id.qr_largeImageView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qr_linear).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.actionbar_btn_right).getVisibility());

        screen.findViewById(R.id.qr_gzh).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the account view is expected to put the app name string on the clipboard.
        assertEquals(screen.getString(R.string.app_name), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TestHelper.waitForToast("复制微信号成功");
    }

    @Test
    public void loadedQrImageIsSharedAsInviteLinkAndSaved() throws Exception {
        // The QR image's host is out of reach here: answer it with a local image instead.
        Context app = RuntimeEnvironment.getApplication();
        resetImageLoader();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app)
                .imageDownloader(new BaseImageDownloader(app) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws java.io.IOException {
                        return new FileInputStream("stubs/avatar.png");
                    }
                }).build());
        // Marks external storage as mounted so that the save step can write to the public pictures
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QRCodeActivity screen = open(R.id.actionbar_btn_right);
        assertEquals("面对面扫描", TestHelper.text(screen, R.id.qr_text));
        assertEquals(View.GONE, screen.findViewById(R.id.qr_linear).getVisibility());

        screen.findViewById(R.id.actionbar_btn_right).performClick();
        CouponTest.tapPopupEntry("分享到微信");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
        assertEquals("http://www.shop.example/invite-share.html?pkid=1001",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // A non-empty thumbnail shows that the loaded QR bitmap was encoded into the share
        // request.
        assertTrue(req.message.thumbData.length > 0);

        screen.findViewById(R.id.actionbar_btn_right).performClick();
        CouponTest.tapPopupEntry("保存到相册");
        // The image is expected as mix_qr.png under the public Pictures directory, and the toast
        // names its full path.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mix_qr.png");
        TestHelper.waitForToast("保存在" + shot.getAbsolutePath());
        assertTrue(shot.length() > 0);
    }
}
