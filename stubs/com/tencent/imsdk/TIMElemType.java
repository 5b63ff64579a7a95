/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

public enum TIMElemType {
    /**
     * The SDK defines more types, such as Location and Video.
     */
    Invalid, Text, Image, Sound, File, Custom
}
