/*
 * A JUnit runner for the tests here that changes only which classes Robolectric's class loader
 * takes in.
 */
package com.talsalor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's Apache HttpClient taken whole from its own jar: the Android SDK jar
 * holds a few older org.apache.http classes that would otherwise be mixed in and break https.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Keeps every other Robolectric setting and adds one exclusion for each test method, so
     * classes under org.apache.http. are loaded outside Robolectric's instrumenting loader.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
