/*
 * Replacement for the coreprogress library (io.github.lizhangqu.coreprogress), which no registry
 * serves: only the members this app calls. Receives the upload progress of a request body that
 * ProgressHelper wraps, always on the main thread.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {

    /**
     * @param numBytes   bytes written so far
     * @param totalBytes size of the body, -1 when unknown
     * @param percent    numBytes / totalBytes, from 0 to 1 (0 when the size is unknown)
     * @param speed      bytes per second since the body started to be written
     */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    /** Called once after the whole body was written. */
    public void onUIProgressFinish() {
    }
}
