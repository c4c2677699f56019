/*
 * Bridges Java to the native NAL-NL2 library through JNI: a process-wide instance from getInstance
 * loads the library, copies the data files named in Constants into the app's cache directory, and
 * hands that directory to the native side before any caller gets the instance. Every other method
 * is a native declaration with no Java body; the Set methods pass values in and return void or an
 * int, while most calculation methods return an OutputResult whose arrays come from the native
 * code. Native methods only link once System.loadLibrary has run, so calls should go through an
 * instance obtained from getInstance.
 */
package au.org.elbelix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeManager {

    /**
     * Method names and this class's package must match the symbols the native library exports, so
     * renaming a method or moving the class makes calls fail with UnsatisfiedLinkError, and
     * changing a parameter type makes the native code read arguments it does not expect.
     */
    public native OutputResult ReturnValues_NL2(double[] inputGains, double[] center_frequencies, double[] testGains);

    public native void SetExperience(int experience);

    public native void SetGender(int gender);

    public native void SetCompSpeed(int comp_speed);

    public native void SetTonalLanguage(int tonal_language);

    public native int setBWC(int agestring, double[] golden_ref);

    public native double Get_SI_NL2(int input_size, double[] inputs, double[] weights);

    public native double Get_SII(int inputSize, double[] inputs, int mode, double[] levels, double[] thresholds, double[] gains, double[] outputs);

    public native int SetAdultChild(int adult, int childLawrence);

    public native OutputResult GetMLE(double[] levelGain, int inputSize, int compression, int experience);

    public native OutputResult CenterFrequencies(int[] experience, double[] bwc, int outputSize);

    public native int SetREDDindiv(double[] inputData, int compression);

    /**
     * Each method with a 9 suffix, here and below, takes exactly the same parameter types and
     * returns the same type as its counterpart without the suffix.
     */
    public native int SetREDDindiv9(double[] inputData, int compression);

    public native int SetREURindiv(double[] inputData, int inputSize, int experience, int compression, int gender);

    public native int SetREURindiv9(double[] inputData, int inputSize, int experience, int compression, int gender);

    public native int SetRECDh_indiv_NL2(double[] centerFrequencies);

    public native int SetRECDh_indiv9_NL2(double[] centerFrequencies);

    public native int SetRECDt_indiv_NL2(double[] inputGains);

    public native int SetRECDt_indiv9_NL2(double[] inputGains);

    public native OutputResult GetRECDh_indiv_NL2(double[] hdb_output, int inputSize, int experience, int compression, int gender, int pediatricFlag, int incrementType, int output_order);

    public native OutputResult GetRECDh_indiv9_NL2(double[] hdb_output9, int inputSize, int experience, int compression, int gender, int pediatricFlag, int incrementType, int output_order);

    public native OutputResult GetTubing_NL2(double[] center_frequencies, int input_size);

    public native OutputResult GetTubing9_NL2(double[] center_frequencies, int input_size);

    public native OutputResult GetRECDt_indiv_NL2(double[] tdb_output, int input_size, int experience, int compression, int gender, int pediatricFlag, int incrementType, int output_order, int mode);

    public native OutputResult GetRECDt_indiv9_NL2(double[] tdb_output9, int input_size, int experience, int compression, int gender, int pediatricFlag, int incrementType, int output_order, int mode);

    public native OutputResult GetREDDindiv(double[] inputData, int experience);

    public native OutputResult GetREDDindiv9(double[] inputData, int experience);

    public native OutputResult GetREURindiv(double[] inputData,
                                                  int experience, int pediatricFlag, int incrementType, int output_order);

    public native OutputResult GetREURindiv9(double[] inputData,
                                                   int experience, int pediatricFlag, int incrementType, int output_order);

    public native OutputResult GetVentOut_NL2(double[] center_frequencies, int input_size);

    public native OutputResult GetVentOut9_NL2(double[] center_frequencies, int input_size);


    /**
     * RealEarInsertionGain_NL2 and RealEarAidedGain_NL2 take identical parameter lists, so
     * arguments prepared for one can be passed to the other unchanged.
     */
    public native OutputResult RealEarInsertionGain_NL2(double[] levels, double[] inputs, double[] tables,
                                                              double threholdEH, int outputSize, int limits, int speed,
                                                              int numChannels, double[] MLE_values_mX_Array, int numBands) ;


    public native OutputResult RealEarAidedGain_NL2(double[] levels, double[] inputs, double[] tables,
                                                          double threholdEH, int outputSize, int limits, int speed,
                                                          int numChannels, double[] MLE_values_mX_Array, int numBands) ;

    public native OutputResult getMPO_NL2(double[] gaincurve, int outputSize, double[] frequency, double[] MLE, int device, int limits);

    /**
     * This method takes the MLE array between numChannels and numBands, while
     * TccInputOutputCurve_NL2 and EarSimulatorInputOutputCurve_NL2 take numChannels, numBands and
     * then the MLE array, so arguments must be reordered when switching between them.
     */
    public native OutputResult RealEarInputOutputCurve_NL2(
            double[] levels,
            double[] inputs,
            double[] outputs,
            double[] tables,
            int outputSize,
            int outputNo,
            int limits,
            int speed,
            int AttackTime,
            int ReleaseTime,
            int inputMaxSPL,
            int numChannels,
            double [] MLE_values_mX_Array9,
            int numBands);

    /**
     * Here device is a double, whereas every other method with a device parameter takes it as an
     * int; EarSimulatorGain_NL2 takes this exact list of parameter types.
     */
    public native OutputResult TccCouplerGain_NL2(
            double[] levels,
            double[] inputs,
            double[] outputs,
            double device,
            int outputSize,
            int outputNo,
            int limits,
            int speed,
            int inputMaxSPL,
            int numChannels,
            double [] MLE_values_mX_Array,
            int ear_option,
            int numBands,
            int mode,
            int calOffset,
            int[] eq_phase
    );

    public native OutputResult TccInputOutputCurve_NL2(
            double[] levels,
            double[] inputs,
            double[] outputs,
            double[] tables,
            int outputSize,
            int outputNo,
            int limits,
            int speed,
            int AttackTime,
            int ReleaseTime,
            int inputMaxSPL,
            int numChannels,
            int numBands,
            double [] MLE_values_mX_Array,
            int device,
            int mode,
            int calOffset,
            int show_gradient,
            int[] eq_phase);

    public native OutputResult EarSimulatorGain_NL2(
            double[] levels,
            double[] input_frequencies,
            double[] input_vls_gains,
            double device,
            int outputSize,
            int outputNo,
            int limits,
            int speed,
            int inputMaxSPL,
            int numChannels,
            double[] MLE_values_mX_Array,
            int ear_option,
            int numBands,
            int mode,
            int calOffset,
            int[] eq_phase);

    /**
     * Takes TccInputOutputCurve_NL2's parameter types in the same order, with insertion_gains in
     * the fourth slot where that method takes tables.
     */
    public native OutputResult EarSimulatorInputOutputCurve_NL2(
            double[] levels,
            double[] input_frequencies,
            double[] input_vls_gains,
            double[] insertion_gains,
            int outputSize,
            int outputNo,
            int limits,
            int speed,
            int AttackTime,
            int ReleaseTime,
            int inputMaxSPL,
            int numChannels,
            int numBands,
            double [] MLE_values_mX_Array9,
            int device,
            int mode,
            int calOffset,
            int show_gradient,
            int[] eq_phase
    );

    public native OutputResult CompressionRatio_NL2(
        double[] inputMax,
        int outputSize,
        int[]  channels,
        double[] vline_intercepts,
        double[] calculated_ratios,
        int device,
        int settings,
        int aided,
        double[] custom_calculated_ratios,
        int numBands);

    public native OutputResult Speech_o_Gram_NL2(double[] levels, double[] frequencies, double[] testGains, double[] test_ss, double[] tables, double[] tables_ss, double calcNoise, int outputSize, int outputNo, int limits, int speed,
                                                       double[] MLE_values_mX_Array, int numBands) ;

    public native OutputResult AidedThreshold_NL2(double[] levelGain, double[] inputSS, double[] tables,
                                                  double [] tables_ss, int outputSize, double[] MLE_values_mX_Array,
                                                  int outputNo, int limits, int compSpeed,
                                                  int numChannels, int numBands);


    public native OutputResult CompressionThreshold_NL2(double[] levelGain, int outputSize,
                                                               int availFitStatus, int availMPOno, int limits, int speed,
                                                               int AttackTime,
                                                               int[] compressionFit);

    public native OutputResult CrossOverFrequencies_NL2(double[] hdb_output, int inputSize,
                                                              double[] NFT1_Values, double[] NFT2_Values,
                                                              int[] CrossOverFrequencies);

    /**
     * volatile makes the assignment in getInstance publish a fully constructed instance to threads
     * reading it in the unlocked outer check; without it the double-checked locking could hand out
     * an instance before its construction is visible.
     */
    private volatile static NativeManager mInstance;

    /**
     * The first successful call does all loading and initialisation under the class lock; later
     * calls return the cached instance without locking and ignore their context argument. If any
     * step throws, mInstance stays null and the next call starts over, copying every file again.
     */
    public static NativeManager getInstance(Context context) {
        // Fast path: once the instance is published, no caller takes the lock.
        if (mInstance == null) {
            synchronized (NativeManager.class) {
                // Checked again because another thread may have finished initialisation while this
                // one waited for the lock; without it the library would be loaded and initialised
                // twice.
                if (mInstance == null) {
                    // Must run before initCNL2, because that native method only resolves once the
                    // library is loaded.
                    System.loadLibrary("NAL-NL2");

                    /**
                     * copy internal assets to cache.
                     * internal API will read these from the file system
                     */
                    loadAssetToCache(context, Constants.IDR_IB);
                    // Each copy overwrites whatever the cache already holds under that name, so
                    // the files are refreshed from the assets on the first successful call in each
                    // process; a copy that fails is only logged, so initCNL2 still runs with that
                    // file absent or incomplete.
                    loadAssetToCache(context, Constants.IDR_IW);
                    loadAssetToCache(context, Constants.IDR_HB);
                    loadAssetToCache(context, Constants.IDR_HW);
                    loadAssetToCache(context, Constants.IDR_OB);
                    loadAssetToCache(context, Constants.IDR_OW);

                    loadAssetToCache(context, Constants.IDR_IBCR);
                    loadAssetToCache(context, Constants.IDR_IWCR);
                    loadAssetToCache(context, Constants.IDR_HBCR);
                    loadAssetToCache(context, Constants.IDR_HWCR);
                    loadAssetToCache(context, Constants.IDR_OBCR);
                    loadAssetToCache(context, Constants.IDR_OWCR);

                    loadAssetToCache(context, Constants.IDR_TIB);
                    loadAssetToCache(context, Constants.IDR_TIW);
                    loadAssetToCache(context, Constants.IDR_THB);
                    loadAssetToCache(context, Constants.IDR_THW);
                    loadAssetToCache(context, Constants.IDR_TOB);
                    loadAssetToCache(context, Constants.IDR_TOW);

                    loadAssetToCache(context, Constants.IDR_TIBCR);
                    loadAssetToCache(context, Constants.IDR_TIWCR);
                    loadAssetToCache(context, Constants.IDR_THBCR);
                    loadAssetToCache(context, Constants.IDR_THWCR);
                    loadAssetToCache(context, Constants.IDR_TOBCR);
                    loadAssetToCache(context, Constants.IDR_TOWCR);

                    //initialise the native library with the cache directory
                    initCNL2(context.getCacheDir() + "/");
                    // Published only once initialised, so no caller gets an uninitialised instance.
                    mInstance = new NativeManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Receives the cache directory path with a trailing slash added by getInstance, so a cache
     * directory of /x/cache arrives as "/x/cache/". It is static so it can run before any
     * NativeManager exists, as getInstance requires.
     */
    private static native void initCNL2(String cacheDirPath);

    /**
     * Copies one asset into a cache file of the same name by streaming it through a small buffer;
     * any IOException is printed and swallowed, so the caller cannot tell a failed copy from a
     * good one.
     */
    private static void loadAssetToCache(Context context, String filename) {
        File outFile = new File(context.getCacheDir(), filename);
        // Declared outside the try so the outer finally can close it; it stays null when opening
        // the asset fails.
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            // Opened only after the asset has opened, so a missing asset leaves any existing cache
            // file untouched; opening truncates an existing file to zero length before the copy.
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                // A 2,500-byte asset is copied in three reads of 1024, 1024 and 452 bytes.
                byte[] buff = new byte[1024];
                int read;

                // read returns -1 at end of stream, which ends the loop; each write uses only the
                // count just read, not the whole buffer.
                while ((read = is.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // Closed in its own finally so the output file is released even when a read or
                // write throws; the exception then reaches the catch below.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Null when the asset could not be opened; a failure to close is printed like a copy
            // failure.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
