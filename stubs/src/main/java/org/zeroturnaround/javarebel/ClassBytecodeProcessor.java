package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public interface ClassBytecodeProcessor {
  byte[] process(ClassLoader cl, String className, byte[] bytecode);
}
