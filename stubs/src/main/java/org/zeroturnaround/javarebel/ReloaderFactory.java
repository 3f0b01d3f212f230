package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public class ReloaderFactory {
  private static final Reloader reloader = new Reloader();

  public static Reloader getInstance() {
    return reloader;
  }
}
