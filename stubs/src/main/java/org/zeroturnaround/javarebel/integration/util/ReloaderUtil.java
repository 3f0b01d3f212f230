package org.zeroturnaround.javarebel.integration.util;

import java.util.*;
import org.zeroturnaround.javarebel.ReloaderFactory;

/** Stand-in for the host's SDK. */
public class ReloaderUtil {
  public static Set<Class<?>> getReloadableClassHierarchies(Collection<Class<?>> classes) {
    Set<Class<?>> result = new LinkedHashSet<>(classes);
    for (Class<?> klass : classes) {
      for (Class<?> s = klass.getSuperclass(); s != null; s = s.getSuperclass()) {
        if (ReloaderFactory.getInstance().isReloadableClass(s)) {
          result.add(s);
        }
      }
    }
    return result;
  }

  public static void checkAndReload(Collection<Class<?>> classes) throws Exception {
    for (Class<?> klass : classes) {
      ReloaderFactory.getInstance().checkAndReload(klass);
    }
  }
}
