/*
 * Holds the names of the 24 data files that NativeManager.getInstance copies from the app's assets
 * into the cache directory before it initialises the native library; each name is used both as the
 * asset path and as the cache file name. The names form four sets of six, bias and weights for
 * input, hidden and output: plain .dat, .CRdat, and a .tonal version of each.
 */
package au.org.elbelix;

public class Constants {
    public static final String IDR_IB = "inputBias.dat";
    public static final String IDR_IBCR = "inputBias.CRdat";
    public static final String IDR_IW = "inputWeights.dat";
    public static final String IDR_IWCR = "inputWeights.CRdat";
    public static final String IDR_HB = "hiddenBias.dat";
    public static final String IDR_HBCR = "hiddenBias.CRdat";
    public static final String IDR_HW = "hiddenWeights.dat";
    public static final String IDR_HWCR = "hiddenWeights.CRdat";
    public static final String IDR_OB = "outputBias.dat";
    public static final String IDR_OBCR = "outputBias.CRdat";
    public static final String IDR_OW = "outputWeights.dat";
    public static final String IDR_OWCR = "outputWeights.CRdat";
    /**
     * Adding a name here copies nothing by itself; getInstance copies only the names it passes one
     * by one.
     */
    public static final String IDR_TIB = "inputBias.tonal.dat";
    public static final String IDR_TIBCR = "inputBias.tonal.CRdat";
    public static final String IDR_TIW = "inputWeights.tonal.dat";
    public static final String IDR_TIWCR = "inputWeights.tonal.CRdat";
    public static final String IDR_THB = "hiddenBias.tonal.dat";
    public static final String IDR_THBCR = "hiddenBias.tonal.CRdat";
    public static final String IDR_THW = "hiddenWeights.tonal.dat";
    public static final String IDR_THWCR = "hiddenWeights.tonal.CRdat";
    public static final String IDR_TOB = "outputBias.tonal.dat";
    public static final String IDR_TOBCR = "outputBias.tonal.CRdat";
    public static final String IDR_TOW = "outputWeights.tonal.dat";
    public static final String IDR_TOWCR = "outputWeights.tonal.CRdat";
}
