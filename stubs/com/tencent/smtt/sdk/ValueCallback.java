/*
 * Plain stand-in for the X5 browser SDK (com.tencent.smtt.sdk), which no registry serves: called
 * members only. It hands everything on to the system android.webkit.WebView, so pages really load.
 */
package com.tencent.smtt.sdk;

/** Receives the value of an evaluated script; it is the system callback under the X5 name. */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
