package org.zeroturnaround.javarebel.integration.util;

/** Stand-in for the host's SDK. */
public class MiscUtil {
  public static String identityToString(Object o) {
    return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
  }
}
