/*
 * Tests WXEntryLoginActivity's WeChat sign-in: a click sends a SendAuth request, a response comes
 * back through onNewIntent, and a later resume trades the received code for a token whose JSON
 * appears in wxtext. The received response is kept in Config across tests, so each test clears it
 * first. The first test also stops the shared server and later restarts it, to check the screen's
 * behaviour when the server never answers.
 */
package com.fenrora.ou.fenrora_moke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.fenrora.ou.fenrora_moke.common.Config;
import com.fenrora.ou.fenrora_moke.wxapi.WXEntryLoginActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

public class WeChatLoginTest extends ServerTest {

    private ActivityController<WXEntryLoginActivity> controller;

    @Before
    public void openLogin() {
        // Config keeps the response in static state, so without this one test's code would be
        // exchanged again in the next test.
        Config.setRecp(null);
        controller = Robolectric.buildActivity(WXEntryLoginActivity.class).setup();
    }

    /** WeChat answers the auth request by starting the login screen again with its response. */
    private void answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // newIntent hands the extras to the running activity's onNewIntent, and
        // WXAPIFactory.handleIntent reads the response back from the keys that toBundle wrote.
        controller.newIntent(new Intent().putExtras(extras));
    }

    @Test
    public void weChatCodeIsExchangedForAnAccessToken() throws Exception {
        final WXEntryLoginActivity login = controller.get();
        login.findViewById(R.id.weixin_login).performClick();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.getLastRequest();
        assertEquals("snsapi_userinfo", req.scope);

        answer(BaseResp.ErrCode.ERR_OK, "wxcode123");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("wxcode123", ((SendAuth.Resp) Config.getRecp()).code);

        controller.pause().resume();
        TestHelper.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The local server answers with access_token set to at_ plus the code, so code
                // wxcode123 gives at_wxcode123.
                return TestHelper.text(login, R.id.wxtext).contains("\"access_token\":\"at_wxcode123\"");
            }
        });
        assertTrue(TestHelper.text(login, R.id.wxtext).contains("\"openid\""));

        // A WeChat server that never answers doesn't hold up the screen while the request waits.
        server.stop();
        // A bare ServerSocket on the service port queues connections but never reads or answers
        // them; reuse-address lets it bind right after the real server has released the port.
        try (ServerSocket silent = new ServerSocket()) {
            silent.setReuseAddress(true);
            silent.bind(new InetSocketAddress(AppServer.HOST, AppServer.SERVICE_PORT));
            long start = System.currentTimeMillis();
            controller.pause().resume();
            // resume must return in under half of Config.TIMEOUT, so the request cannot be waiting
            // on the main thread.
            assertTrue(System.currentTimeMillis() - start < Config.TIMEOUT / 2);
            TestHelper.waitForText(login, R.id.wxtext, "微信登录失败");
        }
        // Puts a running server back in the shared field for the rest of the run.
        server = AppServer.start("stubs/seed.json");
    }

    @Test
    public void eachWeChatErrorGivesItsToast() {
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("发送被拒绝", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_COMM, null);
        assertEquals("发送返回", ShadowToast.getTextOfLatestToast());
    }
}
