package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.*;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Makes FailableCache a JrRemove that drops the reloaded class's entry. */
public class FailableCacheCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("com.google.inject");
    cp.importPackage("com.google.inject.internal");
    ctClass.addInterface(cp.get("com.google.inject.JrRemove"));
    ctClass.addMethod(CtNewMethod.make("public void jrremove(Class klass) {" + jrremoveBody() + "}", ctClass));
  }

  // Inserted code is compiled against unprocessed classes: other JrRemoves take a cast.
  String jrremoveBody() {
    return "delegate.remove(TypeLiteral.get(klass));";
  }
}
