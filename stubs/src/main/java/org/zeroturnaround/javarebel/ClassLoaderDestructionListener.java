package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public interface ClassLoaderDestructionListener {
  void onDestroy(ClassLoader cl);
}
