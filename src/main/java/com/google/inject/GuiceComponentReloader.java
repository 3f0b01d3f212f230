/*
 * Keeps process-wide registries of Guice injectors and, for each injector, of singleton instances
 * keyed by class, and answers JRebel class reload events. setCurrentInjector must be called on a
 * thread before registerSingleton there, since that thread-local decides which injector owns the
 * instance. On each reload event, every injector that is a JrRemove is told to drop the class, and
 * a singleton stored under that exact class has its members injected again. onDestroy unregisters
 * the listener and empties both registries.
 */
package com.google.inject;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ClassLoaderDestructionListener;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.util.MiscUtil;
import org.zeroturnaround.javarebel.integration.util.WeakUtil;

/**
 * Tracks registered injectors and their singletons. When a class is
 * reloaded, every registered injector is told to drop the class and
 * singletons of that class get their members injected again.
 */
public class GuiceComponentReloader implements ClassEventListener, ClassLoaderDestructionListener
{
  private static final Logger log = LoggerFactory.getInstance().productPrefix("Guice");

  /**
   * Copy-on-write, so onClassEvent can iterate while another thread registers an injector without
   * a ConcurrentModificationException.
   */
  private static final List<Injector> injectors = new CopyOnWriteArrayList<Injector>();
  private static final Map<Injector, Map<Class<?>, Object>> singletons = Collections.synchronizedMap(new HashMap<Injector, Map<Class<?>, Object>>());
  private static final ThreadLocal<Injector> currentInjector = new ThreadLocal<Injector>();
  /**
   * The constructor registers for reload events through this same reference, and onDestroy removes
   * it with it.
   */
  private final WeakReference<GuiceComponentReloader> reloaderRef = new WeakReference<GuiceComponentReloader>(this);

  public GuiceComponentReloader() {
    ReloaderFactory.getInstance().addClassReloadListener(reloaderRef);
    IntegrationFactory.getInstance().addClassLoaderDestructionListener(getClass().getClassLoader(), WeakUtil.weakCDL(this));
  }

  @Override
  public int priority() {
    return 1000000;
  }

  @Override
  public void onClassEvent(int eventType, Class klass) {
    // Let every registered injector drop the reloaded class and re-inject its singletons
    for (Injector injector : injectors) {
      if (injector instanceof JrRemove) {
        ((JrRemove) injector).jrremove(klass);
      }

      Map<Class<?>, Object> injectorSingletons = singletons.get(injector);
      if (injectorSingletons == null) {
        continue;
      }

      // Lookup is by exact class, so a singleton registered under an interface key is not found
      // when only its implementation class is reloaded.
      Object singleton = injectorSingletons.get(klass);
      if (singleton == null) {
        continue;
      }
      log.echo("Reconfiguring singleton '" + klass.getName() + "'.");
      injector.injectMembers(singleton);
    }
  }

  public static void setCurrentInjector(Injector injector) {
    currentInjector.set(injector);
  }

  public static void registerInjector(Injector injector) {
    injectors.add(injector);
  }

  public static void registerSingleton(Class<?> key, Object singleton) {
    // Register the singleton under the current injector
    Injector injector = currentInjector.get();
    Map<Class<?>, Object> injectorSingletons;
    // The lock makes check-and-create atomic; without it two threads could each create an inner
    // map and one registration would be lost. A thread that never called setCurrentInjector uses a
    // null key here.
    synchronized (singletons) {
      injectorSingletons = singletons.get(injector);
      if (injectorSingletons == null) {
        // Weak keys mean an entry does not keep a discarded class alive.
        injectorSingletons = Collections.synchronizedMap(new WeakHashMap<Class<?>, Object>());
        singletons.put(injector, injectorSingletons);
      }
    }
    // Done outside the lock because the inner map is synchronized itself; a second registration
    // for the same key replaces the first.
    injectorSingletons.put(key, singleton);
  }

  @Override
  public void onDestroy(ClassLoader cl) {
    ReloaderFactory.getInstance().removeClassReloadListener(reloaderRef);
    // Both collections are static, so destroying any one reloader clears the state shared by every
    // instance.
    injectors.clear();
    singletons.clear();

    log.log(MiscUtil.identityToString(this) + " destroyed.");
  }
}
