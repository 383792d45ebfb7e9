package com.fenrora.ou.fenrora_moke;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http.* from HttpClient rather than android-all's old copy, and the stand-in
 * server (standin.*) outside the sandbox, so it runs as a plain JVM server beside the app; fastjson
 * too, so that tests can read the server's state.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes in these packages come from the normal class loader rather than the sandbox. The
        // app, the test and the server thread therefore share one copy of each class, and tests
        // can read fastjson objects from server.state().
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("standin.")
                .doNotAcquirePackage("com.alibaba.fastjson.")
                .build();
    }
}
