/*
 * Appends code to the adapter's get so that a non-null result is handed to
 * GuiceComponentReloader.registerSingleton, keyed by its runtime class, whenever the adapter's
 * source is Scopes.SINGLETON, as ScopesCBP sets it for singleton factories.
 */
package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.*;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Registers what a singleton factory gives under the current injector. */
public class InternalFactoryToProviderAdapterCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("com.google.inject");
    // $_ is the value get returns; code added by insertAfter runs only when get returns normally,
    // not when it throws.
    ctClass.getDeclaredMethod("get").insertAfter("if (source == Scopes.SINGLETON && $_ != null) {"
        + "  GuiceComponentReloader.registerSingleton($_.getClass(), $_);"
        + "}");
  }
}
