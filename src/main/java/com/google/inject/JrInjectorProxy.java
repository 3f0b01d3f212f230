/*
 * Handles every call on a proxied Guice injector by forwarding it to a live injector, which is
 * rebuilt from the original modules after any class in their reloadable hierarchies changes. The
 * constructor subscribes to reload events for those classes and onClassEvent only raises the dirty
 * flag. When the flag is up, invoke rebuilds the injector before forwarding the call.
 */
package com.google.inject;

import com.google.inject.servlet.JrServletModuleReloader;
import com.google.inject.servlet.ServletModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zeroturnaround.bundled.javassist.util.proxy.MethodHandler;
import org.zeroturnaround.javarebel.ClassEventListener;
import org.zeroturnaround.javarebel.ReloaderFactory;
import org.zeroturnaround.javarebel.integration.util.ReloaderUtil;

public class JrInjectorProxy implements MethodHandler, ClassEventListener {
    private final List<Module> modules;
    private final Set<Class<?>> monitoredClasses;
    private final Stage stage;
    private volatile Injector injector;
    private volatile boolean dirty = false;

    public JrInjectorProxy(Injector injector, Stage stage, Iterable<Module> modules) {
        this.injector = injector;
        // Modules are copied once, so every rebuild reuses the same module instances.
        this.modules = new ArrayList<Module>();
        final List<Class<?>> moduleClasses = new ArrayList<Class<?>>();
        for (final Module module : modules) {
            this.modules.add(module);
            moduleClasses.add(module.getClass());
        }
        this.stage = stage;

        monitoredClasses = ReloaderUtil.getReloadableClassHierarchies(moduleClasses);
        ReloaderFactory.getInstance().addClassReloadListener(monitoredClasses.toArray(new Class<?>[monitoredClasses.size()]), this);
    }

    @Override
    public void onClassEvent(int eventType, Class klass) {
        dirty = true;
    }

    @Override
    public Object invoke(Object self, Method thisMethod, Method proceed, Object[] args) throws Throwable {
        // Gives JRebel a chance to reload changed module classes first, so their events can set
        // dirty before it is read.
        ReloaderUtil.checkAndReload(monitoredClasses);
        if (dirty) {
            try {
                // Probes for the servlet extension; when it is missing, the catch skips the
                // ServletModule handling.
                Class.forName("com.google.inject.servlet.ServletModule");

                for (Module module : modules) {
                    if (module instanceof ServletModule) {
                        JrServletModuleReloader.reload((ServletModule)module);
                    }
                }
            } catch (ClassNotFoundException e) {
                // Guice servlet extension is not available
        }

        Method createMethod = Guice.class.getDeclaredMethod("jrCreateInjector", Stage.class, Iterable.class);
        // Cleared first, so an event during the rebuild is kept; a failed rebuild sets it again.
        this.dirty = false;
        try {
          this.injector = (Injector)createMethod.invoke(null, this.stage, this.modules);
        } catch (InvocationTargetException e) {
          this.dirty = true;
          throw e.getCause();
        }
    }

    try {
      // Forwards to whichever injector is current, unwrapping the reflection wrapper so callers
      // see the injector's own exception.
      return thisMethod.invoke(injector, args);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  @Override
  public int priority() {
      return -1000000;
  }

}
