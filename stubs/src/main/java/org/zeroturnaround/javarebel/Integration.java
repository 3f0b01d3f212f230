package org.zeroturnaround.javarebel;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the host's SDK. */
public class Integration implements ClassFileTransformer {
  private final Map<String, ClassBytecodeProcessor> processors = new ConcurrentHashMap<>();
  private final Map<ClassLoaderDestructionListener, ClassLoader> destructionListeners = new LinkedHashMap<>();

  public void addIntegrationProcessor(ClassLoader cl, String className, ClassBytecodeProcessor processor) {
    processors.put(className, processor);
  }

  public void addIntegrationProcessor(ClassLoader cl, String[] classNames, ClassBytecodeProcessor processor) {
    for (String className : classNames) {
      processors.put(className, processor);
    }
  }

  public synchronized void addClassLoaderDestructionListener(ClassLoader cl, ClassLoaderDestructionListener listener) {
    destructionListeners.put(listener, cl);
  }

  public synchronized void destroy() {
    destructionListeners.forEach((listener, cl) -> listener.onDestroy(cl));
    destructionListeners.clear();
  }

  @Override
  public byte[] transform(ClassLoader cl, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
    name = String.valueOf(name).replace('/', '.');
    ReloaderFactory.getInstance().loaded(cl, name);
    return processors.containsKey(name) ? processors.get(name).process(cl, name, bytes) : null;
  }
}
