package com.fenronix.fitting.nal_uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import au.org.elbelix.Constants;
import com.alibaba.fastjson.JSON;
import io.dcloud.feature.uniapp.UniSDKInstance;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LmsToNalTest {

    // The only test that loads the native library: its first call copies the assets into this test's cache dir.
    @Test
    public void lmsToNalPrescribesFromTheChosenEarsThresholdsAndTheLevel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FittingUtils module = new FittingUtils();
        module.mUniSDKInstance = new UniSDKInstance(context);
        // Left ear 40 dB but at 125 and 750 Hz, which are not passed on; right ear 80 dB.
        String ac = "[90,40,40,90,40,40,40,40,40,40,40,80,80,80,80,80,80,80,80,80,80,80]";

        String left = module.lmsToNal("{\"age\":30,\"gender\":1,\"ac\":" + ac + ",\"isLeft\":true,\"level\":65}");
        assertEquals(Collections.nCopies(11, 20), JSON.parseArray(left, Integer.class));
        for (Field name : Constants.class.getFields()) {
            assertTrue(new File(context.getCacheDir(), (String) name.get(null)).length() > 0);
        }

        String right = module.lmsToNal("{\"age\":30,\"gender\":1,\"ac\":" + ac + ",\"isLeft\":false,\"level\":65}");
        assertEquals(Collections.nCopies(11, 40), JSON.parseArray(right, Integer.class));
        String louder = module.lmsToNal("{\"age\":10,\"gender\":2,\"ac\":" + ac + ",\"isLeft\":true,\"level\":80}");
        assertEquals(Collections.nCopies(11, 15), JSON.parseArray(louder, Integer.class));
    }
}
