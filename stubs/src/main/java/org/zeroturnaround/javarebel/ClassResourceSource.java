package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public interface ClassResourceSource {
  java.net.URL getClassResource(String className);
}
