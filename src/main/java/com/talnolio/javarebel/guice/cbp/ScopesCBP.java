/*
 * Prepends code to Scopes.scope so that a singleton scoping returns an
 * InternalFactoryToProviderAdapter whose source is SINGLETON, which
 * InternalFactoryToProviderAdapterCBP checks before it registers what the factory gives; other
 * scopings fall through to the original body.
 */
package com.talnolio.javarebel.guice.cbp;

import org.zeroturnaround.bundled.javassist.*;
import org.zeroturnaround.javarebel.integration.support.JavassistClassBytecodeProcessor;

/** Gives singleton factories SINGLETON as their source, so what they give gets registered. */
public class ScopesCBP extends JavassistClassBytecodeProcessor {

  @Override
  public void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception {
    cp.importPackage("com.google.inject");
    // $4 is the scoping, $1 the key handed to SINGLETON.scope, and $2 and $3 go unchanged into the
    // ProviderToInternalFactoryAdapter that the singleton scope wraps.
    ctClass.getDeclaredMethod("scope").insertBefore("if ($4.getScopeInstance() == SINGLETON) {"
        + "  return new InternalFactoryToProviderAdapter(Initializables.of("
        + "      SINGLETON.scope($1, new ProviderToInternalFactoryAdapter($2, $3))), SINGLETON);"
        + "}");
  }
}
