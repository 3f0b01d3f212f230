package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.*;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Makes createInjector hand back a proxy that rebuilds the injector after a module changes. */
public class GuiceCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    CtMethod create = ctClass.getDeclaredMethod("createInjector",
        new CtClass[]{cp.get("com.google.inject.Stage"), cp.get("java.lang.Iterable")});
    ctClass.addMethod(CtNewMethod.copy(create, "jrCreateInjector", ctClass, null));
    // Named in full: Guice has a com.google.inject.ProxyFactory of its own.
    create.setBody("{"
        + "org.zeroturnaround.bundled.javassist.util.proxy.ProxyFactory factory ="
        + "new org.zeroturnaround.bundled.javassist.util.proxy.ProxyFactory();"
        + "factory.setInterfaces(new Class[]{com.google.inject.Injector.class});"
        + "return factory.create(new Class[0], new Object[0],"
        + "new com.google.inject.JrInjectorProxy(jrCreateInjector($1, $2), $1, $2));"
        + "}");
  }
}
