/*
 * Fixed table of packed int colour values that anonymous chat nicknames may use, exposed as a
 * public static array.
 */
package com.lanterel.instantgame.im;

/**
 * 隐身昵称可用的颜色
 */

public class HideNameConstants {
    public static final int[] COLOR = {-8708048, -65536, -11272164, -9624181, -1240576, -8616, -5218702, -6488064,
            -8393819, -45824, -1172868, -1475840, -1048400, -7249251, -6522288, -37060, -11084307, -6237923, -16724098,
            -14314565, -16762830, -10313328, -10313328};
}
