/*
 * Holds permission name strings as public constants, grouped in a nested class, so code can refer
 * to each one through a field rather than repeating the literal text.
 */
package com.lanterel.instantgame;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lanterel.instantgame.permission.C2D_MESSAGE";

    public static final String MESSAGE="com.lanterel.instantgame.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE="com.lanterel.instantgame.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG="com.lanterel.instantgame.permission.PROCESS_PUSH_MSG";
  }
}
