package org.zeroturnaround.javarebel;

import java.lang.instrument.Instrumentation;

/** Stand-in for the host agent: its argument names the plug-ins. */
public class Agent {
  public static void premain(String args, Instrumentation instrumentation) throws Exception {
    Reloader reloader = ReloaderFactory.getInstance();
    reloader.instrumentation = instrumentation;
    instrumentation.addTransformer(IntegrationFactory.getInstance());
    ClassLoader cl = ClassLoader.getSystemClassLoader();
    for (String name : args.split(",")) {
      Plugin plugin = (Plugin) cl.loadClass(name).newInstance();
      if (plugin.checkDependencies(cl, className -> cl.getResource(className.replace('.', '/') + ".class"))) {
        plugin.preinit();
        LoggerFactory.getInstance().echo(plugin.getName() + " started");
      }
    }
    // A thread polls all loaded classes each half second here; the host checks a class when it is
    // next used.
    Thread checker = new Thread(() -> {
      while (true) {
        try {
          Thread.sleep(500);
          for (Class<?> klass : instrumentation.getAllLoadedClasses()) {
            reloader.checkAndReload(klass);
          }
        } catch (Throwable e) {
          LoggerFactory.getInstance().log("Reload failed: " + e);
        }
      }
    });
    checker.setDaemon(true);
    checker.start();
    Runtime.getRuntime().addShutdownHook(new Thread(IntegrationFactory.getInstance()::destroy));
  }
}
