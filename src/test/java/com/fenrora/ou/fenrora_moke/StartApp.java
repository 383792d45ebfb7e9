/*
 * Runs as a JUnit test but works as a launcher. It starts the seeded server, builds the guide
 * screen and follows it to login; when an account property is given, it also signs in and follows
 * to the main screen. Whichever screen it ends on is drawn into a bitmap and written as a PNG, and
 * the server is stopped even when a step fails.
 */
package com.fenrora.ou.fenrora_moke;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.wxapi.WXEntryLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

/**
 * Starts the app under Robolectric against the stand-in server (stubs/seed.json): the launcher
 * GuideActivity, carried to the screen it opens, saved as target/start.png. With -Daccount= and
 * -Dpassword= it also signs in there and saves the main screen.
 * Run: mvn -q test -Dtest=StartApp [-Daccount=13800000001 -Dpassword=123456]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start("stubs/seed.json");
        try {
            GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            // A fresh run has no stored user, so the guide must lead to login; next fails on any
            // other screen.
            Activity screen = TestHelper.next(guide, WXEntryLoginActivity.class);
            String account = System.getProperty("account");
            if (account != null) {
                ((EditText) screen.findViewById(R.id.login_account)).setText(account);
                ((EditText) screen.findViewById(R.id.login_pwd)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login_btn).performClick();
                screen = TestHelper.next(screen, MainActivity.class);
                final TextView name = (TextView) screen.findViewById(R.id.main_name);
                // Waits for the member name to be filled, then lets other pending work finish, so
                // the capture shows a loaded screen.
                TestHelper.waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return name.getText().length() > 0;
                    }
                });
                TestHelper.settle();
            }
            // The relative path resolves against the working directory.
            save(screen, new File("target/start.png"));
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view's size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file.getAbsolutePath() + " (" + activity.getClass().getSimpleName() + ")");
    }
}
