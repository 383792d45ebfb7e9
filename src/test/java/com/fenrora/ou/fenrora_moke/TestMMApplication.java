package com.fenrora.ou.fenrora_moke;

/**
 * The app itself under Robolectric, which calls onTerminate after every test: MMApplication's
 * onTerminate ends the whole process (System.exit), so here it only finishes nothing.
 */
public class TestMMApplication extends MMApplication {

    /**
     * Calling super here would end the test JVM between tests.
     */
    @Override
    public void onTerminate() {
    }
}
