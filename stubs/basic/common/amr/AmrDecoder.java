/*
 * Plain stand-in for the native AMR-NB decoder (a JNI wrapper of opencore-amr), which no registry
 * serves and which would outgrow its one caller, AmrFileDecoder. It decodes nothing: every frame
 * comes out as silence.
 */
package basic.common.amr;

import java.util.Arrays;

public class AmrDecoder {

    private static long nextState = 1;

    public static synchronized long init() {
        return nextState++;
    }

    public static void decode(long state, byte[] in, short[] out) {
        Arrays.fill(out, (short) 0);
    }

    public static void exit(long state) {
    }
}
