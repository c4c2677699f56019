/*
 * Tests NativeManager's lazy, shared initialisation and the lmsToNal prescription built on it. One
 * test uses two latches to hold a first getInstance caller inside getAssets, shows that a second
 * caller waits, then releases both and expects the same instance back. The other sends requests
 * that differ by ear, or by age, gender and level together. It checks the 11 values returned and
 * that every file named in Constants now exists with content in the cache dir.
 */
package com.fenronix.fitting.nal_uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import au.org.elbelix.Constants;
import au.org.elbelix.NativeManager;
import com.alibaba.fastjson.JSON;
import io.dcloud.feature.uniapp.UniSDKInstance;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LmsToNalTest {

    // Each test starts uninitialised, so its first call copies the assets into that test's cache dir.
    @Before
    public void forgetTheInstance() throws Exception {
        // mInstance is a private static field, so it is reached by reflection and set with a null
        // target.
        Field instance = NativeManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aSecondFirstCallerWaitsUntilTheLibraryIsInitialised() throws Exception {
        // copying opens once the first caller reaches getAssets, and release keeps that caller
        // there until the test lets go.
        CountDownLatch copying = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Holds the first caller inside getInstance while it copies the assets.
        Context slow = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                copying.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // getAssets declares no checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                return super.getAssets();
            }
        };
        ExecutorService callers = Executors.newFixedThreadPool(2);
        Future<NativeManager> first = callers.submit(() -> NativeManager.getInstance(slow));
        // The second caller is submitted only after this await, so it is sure to arrive while the
        // first is still blocked.
        copying.await();
        Future<NativeManager> second = callers.submit(() -> NativeManager.getInstance(slow));
        // This gives the second caller time to finish if it did not wait, so its still being
        // unfinished shows it blocks on the first.
        Thread.sleep(300);
        assertFalse(second.isDone());
        release.countDown();
        // The timeout stops a deadlocked second caller from hanging the test.
        assertNotNull(second.get(10, TimeUnit.SECONDS));
        assertEquals(first.get(), second.get());
        callers.shutdown();
    }

    @Test
    public void lmsToNalPrescribesFromTheChosenEarsThresholdsAndTheLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FittingUtils module = new FittingUtils();
        module.mUniSDKInstance = new UniSDKInstance(context);
        // Left ear 40 dB but at 125 and 750 Hz, which are not passed on; right ear 80 dB.
        String ac = "[90,40,40,90,40,40,40,40,40,40,40,80,80,80,80,80,80,80,80,80,80,80]";

        String left = module.lmsToNal("{\"age\":30,\"gender\":1,\"ac\":" + ac + ",\"isLeft\":true,\"level\":65}");
        assertEquals(Collections.nCopies(11, 20), JSON.parseArray(left, Integer.class));
        // Each public field of Constants holds a file name, and a non-empty file under that name
        // shows the first lmsToNal call copied the assets.
        for (Field name : Constants.class.getFields()) {
            assertTrue(new File(context.getCacheDir(), (String) name.get(null)).length() > 0);
        }

        String right = module.lmsToNal("{\"age\":30,\"gender\":1,\"ac\":" + ac + ",\"isLeft\":false,\"level\":65}");
        assertEquals(Collections.nCopies(11, 40), JSON.parseArray(right, Integer.class));
        // Age, gender and level all change here, so the drop to 15 cannot be tied to the level
        // alone.
        String louder = module.lmsToNal("{\"age\":10,\"gender\":2,\"ac\":" + ac + ",\"isLeft\":true,\"level\":80}");
        assertEquals(Collections.nCopies(11, 15), JSON.parseArray(louder, Integer.class));
    }
}
