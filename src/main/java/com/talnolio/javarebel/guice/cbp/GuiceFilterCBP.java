/*
 * Rewrites the Guice servlet GuiceFilter class when it is loaded. It makes sure an
 * injectedPipeline field exists, then prepends code to doFilter that reads the injector stored as
 * a servlet context attribute under Injector's class name and, if one is present, fetches a
 * ManagedFilterPipeline from it.
 */
package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.ClassPool;
import org.zeroturnaround.bundled.javassist.CtClass;
import org.zeroturnaround.bundled.javassist.CtField;
import org.zeroturnaround.bundled.javassist.NotFoundException;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

public class GuiceFilterCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("com.google.inject");
    cp.importPackage("com.google.inject.servlet");
    cp.importPackage("java.lang.reflect");

    // The field is added only if absent, so processing a class that already declares it does not
    // fail on a duplicate.
    try {
      ctClass.getDeclaredField("injectedPipeline");
    } catch (NotFoundException e) {
      ctClass.addField(CtField.make("private FilterPipeline injectedPipeline;", ctClass));
    }

    ctClass.getDeclaredMethod("doFilter").insertBefore(
        "Injector injector = (Injector)getServletContext().getAttribute(Injector.class.getName());" +
        "if (injector != null) { " +
        "    if (injectedPipeline == null) { " +
        "        pipeline = new DefaultFilterPipeline(); " +
        "        pipeline = injector.getInstance(ManagedFilterPipeline.class); " +
        "    } else { " +
        "        injectedPipeline = injector.getInstance(ManagedFilterPipeline.class); " +
        "    }" +
        "}");
  }
}
