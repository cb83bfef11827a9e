package com.melsatra.insta360one2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Full permission name string; any declaration or check must match it exactly.
   */
  public static final class permission {
    public static final String RECEIVE_MSG = "com.melsatra.insta360one2.permission.RECEIVE_MSG";
  }
}
