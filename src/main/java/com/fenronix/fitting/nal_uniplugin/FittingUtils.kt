/*
 * Exposes three JavaScript-callable methods to a uni-app page. Each takes a JSON string and
 * returns a JSON array of integers. lmsToNal turns one ear's audiogram into gains through a
 * sequence of NativeManager NL2 calls, then map19to11 resamples those gains from the xs19 points
 * onto the xs11 points. The other two methods convert between the 11-point table and a 16-, 32- or
 * 48-channel table, and the 11-to-64 direction pads its output to 64 slots. All resampling goes
 * through map, which interpolates piecewise-linearly over an ascending x table, and limitList
 * clamps every channel result.
 */
package com.fenronix.fitting.nal_uniplugin

import android.util.Log
import au.org.elbelix.NativeManager
import com.alibaba.fastjson.JSON
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.common.UniModule
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

class FittingUtils : UniModule() {

    /**
     * toInt truncates these values, so 93.7 becomes 93 and 1218.75 becomes 1218. Each table is
     * ascending, which map's first-point-at-or-above search relies on.
     */
    private val xs16: List<Int> = listOf(93.7f, 187.5f, 375f, 562.5f, 750f, 937.5f, 1218.75f, 1593.75f, 1968.75f, 2437.5f, 3093.75f, 3750f, 4687.5f, 6093.75f, 7500f, 8812.5f)
        .map { it.toInt() }

    private val xs32: List<Int> = listOf(
        93.7f, 187.5f, 375f, 562.5f, 750f, 937.5f, 1218.75f, 1500f, 1781.25f, 2062.5f, 2343.75f, 2625f, 2906.25f, 3187.5f, 3468.75f, 3750f, 4031.25f, 4312.5f, 4593.75f, 4781.25f, 5062.5f, 5343.75f, 5625f, 5906.25f, 6187.5f, 6468.75f, 6750f, 7031.25f, 7312.5f, 7875f, 8625f, 9187.5f
    ).map { it.toInt() }

    private val xs48: List<Int> = listOf(93.7f, 187.5f, 375f, 562.5f, 750f, 937.5f, 1125f, 1312.5f, 1500f, 1687.5f, 1875f, 2062.5f, 2250f, 2437.5f, 2625f, 2812.5f, 3000f, 3187.5f, 3375f, 3562.5f, 3750f, 3937.5f, 4125f, 4312.5f, 4500f, 4687.5f, 4875f, 5062.5f, 5250f, 5437.5f, 5625f, 5812.5f, 6000f, 6187.5f, 6375f, 6562.5f, 6750f, 6937.5f, 7125f, 7312.5f, 7500f, 7687.5f, 7875f, 8062.5f, 8250f, 8531.25f, 8906.25f, 9187.5f)
        .map { it.toInt() }

    private val xs11: List<Int> = listOf(125, 250, 500, 750, 1000, 1500, 2000, 3000, 4000, 6000, 8000)

    private val xs19: List<Int> = listOf(125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000)

    /**
     * limitList clamps to this range when isMPO is true and to 0..60 otherwise.
     */
    val MPO_MAX = 150
    val MPO_MIN = 50

    @UniJSMethod(uiThread = false)
    fun lmsToNal(json:String): String {
        // ac needs at least 11 values for the left ear and 22 for the right, because subList takes
        // the ear's slice.
        val data = JSON.parseObject(json, LmsToNalData::class.java)
        val nal = audiogram2FittingByN2l(
            data.age, data.gender, data.ac.asList(), data.isLeft, data.level
        )
        return JSON.toJSONString(map19to11(nal))
    }


    @UniJSMethod(uiThread = false)
    fun uniMap11To64(json:String): String {
        Log.e("data64", "uniMap11To64: $json")
        val data = JSON.parseObject(json, Map11To64Data::class.java)
        Log.e("data64", "uniMap11To64: $data")
        // ys11 needs at least 11 entries, one per xs11 point. The result always has 64 entries.
        val result = map11To64(data.ys11.toList(),data.channelCount,data.isMPO)
        Log.e("data64", "uniMap11To64: $result")
        return JSON.toJSONString(result)
    }


    @UniJSMethod(uiThread = false)
    fun uniMap64To11(json:String): String {
        Log.e("data64", "uniMap11To64: $json")
        val data = JSON.parseObject(json, Map64To11Data::class.java)
        Log.e("data64", "uniMap11To64: $data")
        // ys64 needs at least channelCount entries, because mapXTo11 takes that prefix. The result
        // has 11 entries.
        val result = mapXTo11(data.ys64.toList(),data.channelCount,data.isMPO)
        Log.e("data64", "uniMap11To64: $result")
        return JSON.toJSONString(result)
    }


    data class LmsToNalData(
        val age: Int,
        val gender: Int,
        val ac: Array<Int>,
        val isLeft: Boolean,
        val level: Int
    )

    data class Map11To64Data(
        val ys11: Array<Int>,
        val channelCount: Int,
        val isMPO: Boolean,
    )

    data class Map64To11Data(
        val ys64: Array<Int>,
        val channelCount: Int,
        val isMPO: Boolean,
    )

    /**
     * ys19 needs at least 19 entries because map reads ys at every index of xs19. For example, a
     * target of 750 lies between 630→20 and 800→37, so the slope is 0.1 and the value is 750·0.1 −
     * 63 + 20 = 32.
     */
    fun map19to11(ys19: List<Int>) = map(xs19, ys19, xs11)

    fun map11To64(ys11: List<Int>,channelCount:Int,isMPO:Boolean): List<Int> {
        /**
         * Any count other than 32 or 48 uses the 16-point table.
         */
        val channelXs = when ( channelCount) {
                16 -> xs16
                32 -> xs32
                48 -> xs48
                else -> xs16
            }
        val channelYs = map(xs11, ys11,channelXs)
        val out = mutableListOf<Int>()
        for(i in 0 ..63){
            // channelCount above 48 indexes past channelYs, which has at most 48 entries, and throws.
            if (i < channelCount){
                out.add(channelYs[i])
            }else{
                out.add(0)
            }
        }
        /**
         * With isMPO, limitList raises the zero padding to MPO_MIN, so unused slots return as 50
         * instead of 0.
         */
        return limitList(out,isMPO)
    }

    fun map16to11(ys16: List<Int>,isMPO: Boolean) = limitList(map(xs16, ys16, xs11),isMPO)


    fun mapXTo11(ys: List<Int>,channelCount: Int,isMPO: Boolean):List<Int>{
        val channelXs = when ( channelCount) {
            16 -> xs16
            32 -> xs32
            48 -> xs48
            else -> xs16
        }
        // subList throws if ys is shorter than channelCount, and entries past channelCount are
        // ignored.
        return limitList(map(channelXs, ys.subList(0, channelCount), xs11), isMPO)
    }
    fun map11to16(ys11: List<Int>,isMPO: Boolean) = limitList(map(xs11, ys11, xs16),isMPO)

    fun mapXTo64(ys: List<Int>,oldChannelCount:Int,newChannelCount:Int,isMPO:Boolean) : List<Int>{
        val oldMaps = when (oldChannelCount) {
            16 -> xs16
            32 -> xs32
            48 -> xs48
            else -> xs16
        }
        val newMaps = when (newChannelCount) {
            16 -> xs16
            32 -> xs32
            48 -> xs48
            else -> xs16
        }
        // ys needs at least as many entries as oldMaps. mapList has one value per newMaps entry
        // and is then padded with zeros to 64 slots.
        val mapList = map(oldMaps,ys,newMaps)
        val out = mutableListOf<Int>()
        for(i in 0 ..63){
            if (i < newChannelCount){
                out.add(mapList[i])
            }else{
                out.add(0)
            }
        }
        return limitList(out,isMPO)
    }

    fun audiogram2FittingByN2l(age: Int, gender: Int, audiogram: List<Int>, isLeft: Boolean, level: Int): List<Int> {
        val context = mUniSDKInstance.context
        // Index 3 is removed before index 0 so that the second removal does not shift the first.
        // This leaves 9 of the 11 values, matching the 9-slot ys array.
        val ao = (if (isLeft) leftAC(audiogram) else rightAC(audiogram)).let {
            val mutableList = it.toMutableList()
            mutableList.removeAt(3)
            mutableList.removeAt(0)
            mutableList
        }

        val xs = ao.map { it.toDouble() }.toDoubleArray()
        // ys is passed with xs to each NL2 call, and each of its 9 entries starts at 999.0.
        val ys = DoubleArray(9) { 999.0 }

        val compAlgorithmMap = IntArray(19) { 1 }

        var adultChild = 0 //0 成年；1儿童
        // Ages 19 and above count as adult, and 18 and below count as child.
        if (age > 18) {
            adultChild = 0 //成年
        } else {
            adultChild = 1 //儿童
        }
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)

        // The birth date is built as yyyy0101 from the current year. For example, age 30 in year Y
        // gives (Y−30)·10000 + 101.
        NativeManager.getInstance(context).SetAdultChild(adultChild, (year - age) * 10000 + 101) //成年/儿童，出生日期（yyyy0101）

        NativeManager.getInstance(context).SetExperience(1)
        NativeManager.getInstance(context).SetCompSpeed(1)
        NativeManager.getInstance(context).SetTonalLanguage(1)
        // A gender of 1 is passed as 1 and a gender of 2 is passed as 0.
        NativeManager.getInstance(context).SetGender(-gender + 2)

        val xf = DoubleArray(19)
        val xfc = IntArray(19)

        val result = NativeManager.getInstance(context).CrossOverFrequencies_NL2(xf, 19, xs, ys, xfc)

        // The crossover call's first output goes to setBWC before the threshold and gain calls
        // run.
        NativeManager.getInstance(context).setBWC(4, result.output1)

        val currentMPO = DoubleArray(19)
        NativeManager.getInstance(context).CompressionThreshold_NL2(
            currentMPO,
            0,
            1,
            52,
            3,
            0,
            1,
            compAlgorithmMap
        )

        val prescribedMaxGain = DoubleArray(19)
        NativeManager.getInstance(context)
            .RealEarInsertionGain_NL2(
                prescribedMaxGain, xs, ys, level.toDouble(),
                0, 4, 0, 1, xs, 1
            )

        // The insertion-gain array filled just above is the first argument here.
        val aidedGain = NativeManager.getInstance(context).RealEarAidedGain_NL2(prescribedMaxGain, xs, ys, level.toDouble(),
            0, 4, 0, 1, xs, 1
        )

        // Each aided-gain value is rounded half up. lmsToNal then passes these values to
        // map19to11, which needs at least 19 of them.
        return aidedGain.output1.map { round(it) }
    }

    /**
     * For each target x, map finds the first table point at or above it and interpolates on the
     * segment ending at that point. Targets below the first point are extrapolated along the first
     * segment, and targets above the last point along the last segment. toInt truncates each
     * result toward zero, so 32.9 becomes 32. xs needs at least two points, and ys needs at least
     * xs.size values.
     */
    private fun map(xs: List<Int>, ys: List<Int>, xs2: List<Int>): List<Int> {
        val out = mutableListOf<Int>()
        next@ for (x in xs2) {
            for (i in xs.indices) {
                if (xs[i] >= x) {
                    val k = when (i) {
                        0 -> linear(xs[0], ys[0], xs[1], ys[1], x)
                        else -> linear(xs[i - 1], ys[i - 1], xs[i], ys[i], x)
                    }
                    out.add(k.toInt())
                    continue@next
                }
            }
            out.add(linear(xs[xs.size - 2], ys[xs.size - 2], xs[xs.size - 1], ys[xs.size - 1], x).toInt())
        }
        return out
    }
    /**
     * Returns a new list of the same length as the input.
     */
    private fun limitList(list:List<Int>,isMPO: Boolean) = mutableListOf<Int>().also { mutableList ->
        list.forEach {
            var value = it
            if (isMPO) {
                value = if (it < MPO_MIN) {
                    MPO_MIN
                } else if (it > MPO_MAX) {
                    MPO_MAX
                } else {
                    value
                }
            }else{
                value = if (it < 0) 0 else if(it>60)60 else value
            }
            mutableList.add(value)
        }
    }

    fun leftAC(list: List<Int>) = list.subList(0, 11)

    fun rightAC(list: List<Int>) = list.subList(11, 22)

    /**
     * HALF_UP rounds ties away from zero, so 2.5 gives 3 and −2.5 gives −3.
     */
    fun round(number: Double): Int {
        return BigDecimal(number).setScale(0, RoundingMode.HALF_UP).toInt()
    }

    /**
     * Evaluates the line through (x1,y1) and (x2,y2) at x as y1 + k·(x − x1), with k computed in
     * float from integer differences. For example, (0,0) and (10,5) evaluated at 4 give 2.0.
     */
    private fun linear(x1: Int, y1: Int, x2: Int, y2: Int, x: Int): Float {
        val k = 1f * (y2 - y1) / (x2 - x1)
        return x * k - k * x1 + y1
    }


}
