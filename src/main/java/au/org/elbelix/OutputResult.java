/*
 * Carries results back from the native calculations in NativeManager: an int result plus four
 * double-array slots and three int-array slots, each with a plain getter and setter. Slots that
 * are never set read as null, and the result reads as 0. Arrays are stored and returned by
 * reference, so changing a returned array changes what later getters return.
 */
package au.org.elbelix;

public class OutputResult {
    private int result;
    private double[] output1;
    private double[] output2;
    private double[] output3;
    private double[] output4;
    private int[] output1b;
    private int[] output2b;
    private int[] output3b;

    public void setResult(int result) {
        this.result = result;
    }

    public void setOutput1(double[] output1) {
        this.output1 = output1;
    }

    public void setOutput2(double[] output2) {
        this.output2 = output2;
    }

    public void setOutput3(double[] output3) {
        this.output3 = output3;
    }

    public void setOutput4(double[] output4) {
        this.output4 = output4;
    }

    public void setOutput1b(int[] output1b) { this.output1b = output1b; }

    public void setOutput2b(int[] output2b) { this.output2b = output2b; }

    public void setOutput3b(int[] output3b) { this.output3b = output3b; }

    public int getResult() {
        return result;
    }

    public double[] getOutput1() {
        return output1;
    }

    public double[] getOutput2() {
        return output2;
    }

    public double[] getOutput3() {
        return output3;
    }

    public double[] getOutput4() {
        return output4;
    }

    public int[] getOutput1b() { return output1b; }

    public int[] getOutput2b() { return output2b; }

    public int[] getOutput3b() { return output3b; }
}
