/*
 * Checks the FittingUtils resampling methods, which map hearing values between an 11-point list
 * and channel layouts of 16, 32 or 48 held in a 64-slot list. The JSON entry points get request
 * strings, and their JSON array replies are parsed back with ints. The list-based methods are
 * called directly. Slots past channelCount must be 0, or MPO_MIN when isMPO is true.
 */
package com.fenronix.fitting.nal_uniplugin;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import io.dcloud.feature.uniapp.UniSDKInstance;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FittingUtilsTest {
    /**
     * JUnit creates a new test object for each test, so each test gets its own module. setUp gives
     * it a host instance backed by the Robolectric application before any call.
     */
    private final FittingUtils module = new FittingUtils();

    @Before
    public void setUp() {
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    private static List<Integer> ints(String json) {
        return JSON.parseArray(json, Integer.class);
    }

    /**
     * Copies into a new list because Arrays.asList and Collections.nCopies return lists that
     * reject addAll.
     */
    private static List<Integer> join(List<Integer> first, List<Integer> second) {
        List<Integer> out = new ArrayList<>(first);
        out.addAll(second);
        return out;
    }

    @Test
    public void uniMap11To64ResamplesOntoTheChannelsCappedAndPadsWithZero() {
        // Inputs run up to 100, but from the tenth channel on every value is 60, so non-MPO output
        // is capped there, and slots 32 to 63 stay 0.
        List<Integer> ys = ints(module.uniMap11To64(
                "{\"ys11\":[5,10,20,30,40,50,60,70,80,90,100],\"channelCount\":32,\"isMPO\":false}"));
        assertEquals(join(Arrays.asList(3, 7, 15, 22, 30, 37, 44, 50, 55, 60), Collections.nCopies(22, 60)),
                ys.subList(0, 32));
        assertEquals(Collections.nCopies(32, 0), ys.subList(32, 64));
    }

    @Test
    public void uniMap11To64TakesTheFrequenciesOf16Or48ChannelsAndPadsMpoWithItsMinimum() {
        List<Integer> ys = ints(module.uniMap11To64(
                "{\"ys11\":[20,30,25,35,45,40,60,70,55,40,50],\"channelCount\":16,\"isMPO\":false}"));
        assertEquals(join(Arrays.asList(17, 24, 27, 27, 35, 42, 42, 43, 58, 60, 60, 58, 49, 40, 47, 54),
                Collections.nCopies(48, 0)), ys);
        // With isMPO true the same 100s pass through, and the 16 unused slots hold MPO_MIN instead
        // of 0.
        ys = ints(module.uniMap11To64(
                "{\"ys11\":[100,100,100,100,100,100,100,100,100,100,100],\"channelCount\":48,\"isMPO\":true}"));
        assertEquals(join(Collections.nCopies(48, 100), Collections.nCopies(16, module.getMPO_MIN())), ys);
    }

    @Test
    public void uniMap64To11ResamplesOnlyTheFirstChannelCountValues() {
        List<Integer> ys64 = new ArrayList<>();
        for (int i = 0; i < 16; i++) ys64.add(2 * i);
        // The 99s sit past channelCount, and none of them shows up in the 11 outputs, which proves
        // only the first 16 values are read.
        ys64.addAll(Collections.nCopies(48, 99));
        String json = "{\"ys64\":" + JSON.toJSONString(ys64) + ",\"channelCount\":16,\"isMPO\":false}";
        assertEquals(Arrays.asList(0, 2, 5, 8, 10, 13, 16, 19, 22, 25, 28), ints(module.uniMap64To11(json)));
    }

    @Test
    public void mapXTo64ResamplesOneChannelLayoutOntoAnother() {
        List<Integer> ys16 = new ArrayList<>();
        for (int i = 0; i < 16; i++) ys16.add(2 * i + 10);
        List<Integer> ys32 = Arrays.asList(10, 12, 14, 16, 18, 20, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32,
                32, 33, 33, 34, 34, 34, 35, 35, 36, 36, 36, 37, 37, 38, 39, 40);
        assertEquals(join(ys32, Collections.nCopies(32, 0)), module.mapXTo64(ys16, 16, 32, false));
    }

    @Test
    public void resamplingExtrapolatesBeyondTheEndPointsAndTruncates() {
        // 93 Hz lies below 125 Hz and 8812 Hz above 8000 Hz (57.44 and 94.06); 64.96 truncates to 64.
        List<Integer> ys16 = module.map11to16(Arrays.asList(60, 70, 65, 75, 85, 80, 100, 110, 95, 80, 90), true);
        // With MPO true the 0 to 60 cap does not apply, so 98, 104 and 108 pass through.
        assertEquals(Arrays.asList(57, 64, 67, 67, 75, 82, 82, 83, 98, 104, 108, 98, 89, 80, 87, 94), ys16);
    }

    @Test
    public void valuesAreClampedTo0To60OrToTheMpoRange() {
        assertEquals(Collections.nCopies(11, 0), module.map16to11(Collections.nCopies(16, -5), false));
        assertEquals(Collections.nCopies(11, 60), module.map16to11(Collections.nCopies(16, 70), false));
        // The MPO bounds come from the module's getters, so these checks hold whatever those
        // limits are.
        assertEquals(Collections.nCopies(11, module.getMPO_MIN()), module.map16to11(Collections.nCopies(16, 10), true));
        assertEquals(Collections.nCopies(11, module.getMPO_MAX()), module.map16to11(Collections.nCopies(16, 200), true));
    }
}
