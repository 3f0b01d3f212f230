package org.zeroturnaround.javarebel;

import java.io.File;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's SDK. */
public class Reloader {
  Instrumentation instrumentation;
  private final Map<String, Long> seen = new ConcurrentHashMap<>();
  // Held weakly, each with the classes it is told of, or null for all.
  private final Map<ClassEventListener, Class<?>[]> listeners = Collections.synchronizedMap(new WeakHashMap<>());

  public void addClassReloadListener(WeakReference<? extends ClassEventListener> listener) {
    listeners.put(listener.get(), null);
  }

  public void addClassReloadListener(Class<?>[] classes, ClassEventListener listener) {
    listeners.put(listener, classes);
  }

  public void removeClassReloadListener(WeakReference<? extends ClassEventListener> listener) {
    listeners.remove(listener.get());
  }

  /**
   * Reloadable here means loaded from a class file in a directory; the host decides by its own
   * configuration.
   */
  public boolean isReloadableClass(Class<?> klass) {
    return seen.containsKey(klass.getName());
  }

  public synchronized void checkAndReload(Class<?> klass) throws Exception {
    Long last = seen.get(klass.getName());
    File file = last == null ? null : classFile(klass.getClassLoader(), klass.getName());
    if (file == null || last == file.lastModified()) {
      return;
    }
    // Seen first, so a class file that can't be redefined is not tried again.
    seen.put(klass.getName(), file.lastModified());
    // Standard redefinition lets only method bodies change, so adding a field or method fails
    // here, though the host reloads such changes.
    instrumentation.redefineClasses(new ClassDefinition(klass, Files.readAllBytes(file.toPath())));
    List<ClassEventListener> told;
    synchronized (listeners) {
      told = new ArrayList<>(listeners.keySet());
    }
    told.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
    for (ClassEventListener listener : told) {
      Class<?>[] classes = listeners.get(listener);
      if (classes == null || Arrays.asList(classes).contains(klass)) {
        listener.onClassEvent(1, klass);
      }
    }
  }

  void loaded(ClassLoader cl, String className) {
    try {
      seen.putIfAbsent(className, classFile(cl, className).lastModified());
    } catch (Exception notLoadedFromADirectory) {
    }
  }

  private static File classFile(ClassLoader cl, String className) throws Exception {
    URL url = cl.getResource(className.replace('.', '/') + ".class");
    return "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
  }
}
