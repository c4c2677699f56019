package com.fenronix.fitting.nal_uniplugin;

import static org.junit.Assert.assertNotNull;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the uni-app host's part, which can't be had here. It hands FittingUtils an instance
 * holding the application context, calls the @UniJSMethod method named by -Dmethod with the JSON given
 * by -Djson, and prints the JSON that comes back:
 * mvn -q test -Dtest=UniHost -Dmethod=uniMap11To64 -Djson='{...}'
 */
@RunWith(RobolectricTestRunner.class)
public class UniHost {
    @Test
    public void call() throws Exception {
        FittingUtils module = new FittingUtils();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        // The method must be public and take a single String. A missing -Dmethod makes getMethod
        // throw.
        Method method = FittingUtils.class.getMethod(System.getProperty("method"), String.class);
        // Only methods the host could reach are called.
        assertNotNull(method.getAnnotation(UniJSMethod.class));
        System.out.println(method.invoke(module, System.getProperty("json")));
    }
}
