package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.*;

/** Registers each injector and makes it drop a reloaded class's bindings and injectors. */
public class InjectorImplCBP extends FailableCacheCBP {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    super.process(cp, cl, ctClass);
    for (CtConstructor constructor : ctClass.getDeclaredConstructors()) {
      constructor.insertAfter("GuiceComponentReloader.registerInjector(this);");
    }
    ctClass.getDeclaredMethod("callInContext").insertBefore("GuiceComponentReloader.setCurrentInjector(this);");
  }

  // A singleton's binding stays, lest a second singleton be made; the one there is injected again.
  @Override
  String jrremoveBody() {
    return "synchronized (state.lock()) {"
        + "Key key = Key.get(klass);"
        + "BindingImpl binding = (BindingImpl) jitBindings.get(key);"
        + "if (binding != null && binding.getScoping().getScopeInstance() != Scopes.SINGLETON) {"
        + "jitBindings.remove(key);"
        + "}"
        + "}"
        + "((JrRemove) constructors).jrremove(klass);"
        + "((JrRemove) membersInjectorStore).jrremove(klass);";
  }
}
