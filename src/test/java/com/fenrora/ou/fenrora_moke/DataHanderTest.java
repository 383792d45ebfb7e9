/*
 * Checks the request layer: a token the server doesn't know ends the session and returns to
 * GuideActivity, RequestModel logs out on a 402 status, upload posts a file with form fields and
 * reports success, and loadListData returns one page of rows. The upload assertions read the state
 * the server recorded.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrora.ou.fenrora_moke.activity.GuideActivity;
import com.fenrora.ou.fenrora_moke.activity.MainActivity;
import com.fenrora.ou.fenrora_moke.common.Callback;
import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.model.RequestModel;
import com.fenrora.ou.fenrora_moke.model.ResponseModel;
import com.fenrora.ou.fenrora_moke.utils.DataHander;
import com.fenrora.ou.fenrora_moke.utils.PrefUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DataHanderTest extends ServerTest {

    @Test
    public void unknownTokenLogsOutAndReturnsToGuide() throws Exception {
        // User info with a token the server doesn't accept; opening the main screen must clear it
        // and start the guide.
        Config.setUserInfo(JSON.parseObject("{\"pkId\":\"1001\",\"token\":\"expired\"}"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelper.next(main, GuideActivity.class);
        assertNull(Config.getUserInfo());
        // The saved preference is emptied as well, not only the in-memory user info.
        assertEquals("", PrefUtil.getInstance().get(Config.KEY_USER_INFO));

        // An empty response body yields no status code.
        assertNull(new RequestModel("").getStatusCode());
        TestHelper.signIn();
        // Building a model from a 402 body alone clears the signed-in user and starts the guide
        // from the application; no request is sent.
        new RequestModel("{\"status\":\"402\"}");
        assertNull(Config.getUserInfo());
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
    }

    @Test
    public void uploadSendsFilesAndFieldsToTheAttachmentServer() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File photo = new File(activity.getCacheDir(), "photo.png");
        // Four known bytes, so the server's stored copy can be compared exactly.
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        HashMap<File, String> files = new HashMap<File, String>();
        // Maps each file to the form field it is sent under.
        files.put(photo, "file");
        List<BasicNameValuePair> texts = new ArrayList<BasicNameValuePair>();
        texts.add(new BasicNameValuePair("userId", "1001"));
        // An array so the anonymous callback can write back: slot 0 marks that it ran, slot 1
        // holds isRequest.
        final boolean[] result = new boolean[2];
        DataHander.upload(activity, files, texts, "上传中...", new Callback() {
            @Override
            public void onPostExecute(ResponseModel resMod, boolean isRequest) {
                result[0] = true;
                result[1] = isRequest;
            }
        });
        // upload finishes asynchronously, so the test polls until the callback has run.
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0];
            }
        });
        assertTrue(result[1]);
        // Holds the state object's lock for the whole read, so that a server update synchronised
        // on the same object can't interleave.
        synchronized (server.state()) {
            // The first recorded upload lists its text fields and the ids of its stored
            // attachments; the first id leads to the file's name and bytes.
            JSONObject upload = server.state().getJSONArray("uploads").getJSONObject(0);
            assertEquals("1001", upload.getJSONObject("fields").getString("userId"));
            JSONObject stored = server.state().getJSONObject("attachments").getJSONObject(upload.getJSONArray("ids").getString(0));
            assertEquals("photo.png", stored.getString("name"));
            assertArrayEquals(new byte[] {1, 2, 3, 4}, (byte[]) stored.get("bytes"));
        }
    }

    @Test
    public void loadListDataReturnsThePagesRows() throws Exception {
        TestHelper.signIn();
        // The method, page number, page size and an empty data object describe the request;
        // loadListData hands back the rows directly instead of through a callback.
        RequestModel model = new RequestModel();
        model.setMethod("006003");
        model.setPageNo(2);
        model.setPageSize(10);
        model.setData(new JSONObject());
        List<JSONObject> rows = DataHander.loadListData(Robolectric.setupActivity(Activity.class), model);
        // Page 2 at 10 rows per page holds two rows for the signed-in account.
        assertEquals(2, rows.size());
        assertEquals("注册奖励", rows.get(1).getString("balanceTypeName"));
    }
}
