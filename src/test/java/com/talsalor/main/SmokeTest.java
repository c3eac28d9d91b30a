package com.talsalor.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talsalor.movieroll.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertEquals("MovieRoll", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(ApplicationMain.class, RuntimeEnvironment.getApplication().getClass());
    }
}
