package org.zeroturnaround.javarebel.integration.support;

import java.io.ByteArrayInputStream;
import javassist.*;
import org.zeroturnaround.javarebel.*;

/** Stand-in for the host's SDK. */
public abstract class JavassistClassBytecodeProcessor implements ClassBytecodeProcessor {
  @Override
  public byte[] process(ClassLoader cl, String className, byte[] bytecode) {
    try {
      ClassPool cp = new ClassPool(true);
      cp.insertClassPath(new LoaderClassPath(cl));
      CtClass ctClass = cp.makeClass(new ByteArrayInputStream(bytecode));
      process(cp, cl, ctClass);
      return ctClass.toBytecode();
    } catch (Exception e) {
      LoggerFactory.getInstance().log("Processing " + className + " failed: " + e);
      return bytecode;
    }
  }

  /**
   * Uses javassist's own classes; the host's processor uses its bundled copy.
   */
  public abstract void process(ClassPool cp, ClassLoader cl, CtClass ctClass) throws Exception;
}
