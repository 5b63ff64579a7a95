/*
 * Plain stand-in for the native AMR-NB decoder (a JNI wrapper of opencore-amr), which no registry
 * serves and which would outgrow its one caller, AmrFileDecoder. It cannot decode: init fails with
 * an UnsupportedOperationException, so AmrFileDecoder.start ends with that failure and writes no PCM.
 */
package basic.common.amr;

public class AmrDecoder {

    public static long init() {
        throw new UnsupportedOperationException("no AMR-NB decoder here");
    }

    public static void decode(long state, byte[] in, short[] out) {
        throw new UnsupportedOperationException("no AMR-NB decoder here");
    }

    public static void exit(long state) {
    }
}
