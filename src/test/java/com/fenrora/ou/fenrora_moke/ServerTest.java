package com.fenrora.ou.fenrora_moke;

import com.fenrora.ou.fenrora_moke.common.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import standin.AppServer;

/** Runs each test against a fresh stand-in server seeded from stubs/seed.json, signed out. */
@RunWith(AppTestRunner.class)
public abstract class ServerTest {

    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server, so state changes made by one test never reach the next.
        server = AppServer.start("stubs/seed.json");
        // Clears any user left by an earlier test; tests that need a user sign in themselves.
        Config.setUserInfo(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
