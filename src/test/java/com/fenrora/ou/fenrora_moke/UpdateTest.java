/*
 * Runs the app-update flow under Robolectric: a signed-in MainActivity shows an update dialog, its
 * positive button starts DownLoadNewAPKSer with app_url and app_name extras, and the test then
 * starts the service by hand and watches its notifications. The success notification has id 0 and
 * the failure notification has id 0x11, and each test also checks that the other id was never
 * posted. waitForNotification has to be called before text, which assumes the notification already
 * carries its text.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.service.DownLoadNewAPKSer;
import com.fenrora.ou.fenrora_moke.utils.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class UpdateTest extends ServerTest {

    private ShadowNotificationManager notifications;

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric builds a new application for each test, so the notification shadow is
        // fetched again here rather than kept across tests.
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Notification waitForNotification(final int id) throws Exception {
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is required as well as the notification itself, so text() below never
                // dereferences a missing one.
                return notifications.getNotification(id) != null
                        && notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT) != null;
            }
        });
        return notifications.getNotification(id);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Starts the download; a restart after the service is killed must bring the same intent back. */
    private static void download(Intent intent) {
        // The controller only runs onCreate; onStartCommand is called directly, with flags 0 and
        // start id 1, so that its return value can be checked.
        DownLoadNewAPKSer service = Robolectric.buildService(DownLoadNewAPKSer.class, intent).create().get();
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
    }

    @Test
    public void newerVersionOffersUpdateAndTheServiceDownloadsTheApk() throws Exception {
        TestHelper.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A one-element array lets the anonymous Callable pass the found dialog out; if several
        // shown dialogs have that title, the last one wins.
        final AlertDialog[] update = new AlertDialog[1];
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if ("下载更新".equals(shadowOf(dialog).getTitle())) {
                        update[0] = (AlertDialog) dialog;
                    }
                }
                return update[0] != null;
            }
        });
        AlertDialog dialog = update[0];
        assertEquals("已经检测到新版本v1.1", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper before the started service is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow only records the intent given to startService and runs nothing; download()
        // below starts the service with that same intent.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(DownLoadNewAPKSer.class.getName(), start.getComponent().getClassName());
        assertEquals(Config.DOWNLOAD_URL + "10009", start.getStringExtra("app_url"));
        download(start);

        assertEquals("下载成功，点击安装", text(waitForNotification(0)));
        assertNull(notifications.getNotification(0x11));
        // The saved file is found from the same app_name extra and must match stubs/update.apk
        // byte for byte.
        File apk = FileUtil.createFile(start.getStringExtra("app_name"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadEndsWithTheRetryNotification() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadNewAPKSer.class);
        // The URL ends in missing rather than a file id, so the download fails and the retry
        // notification is expected.
        intent.putExtra("app_url", Config.DOWNLOAD_URL + "missing");
        intent.putExtra("app_name", "悦享v9");
        download(intent);

        Notification retry = waitForNotification(0x11);
        assertEquals("下载失败,点击重新下载", text(retry));
        assertNull(notifications.getNotification(0));
    }
}
