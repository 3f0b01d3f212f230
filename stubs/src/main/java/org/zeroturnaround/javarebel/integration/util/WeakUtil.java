package org.zeroturnaround.javarebel.integration.util;

import java.lang.ref.WeakReference;
import org.zeroturnaround.javarebel.ClassLoaderDestructionListener;

/** Stand-in for the host's SDK. */
public class WeakUtil {
  public static ClassLoaderDestructionListener weakCDL(ClassLoaderDestructionListener listener) {
    WeakReference<ClassLoaderDestructionListener> ref = new WeakReference<>(listener);
    return cl -> {
      ClassLoaderDestructionListener l = ref.get();
      if (l != null) {
        l.onDestroy(cl);
      }
    };
  }
}
