package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public interface ClassEventListener {
  void onClassEvent(int eventType, Class klass);

  int priority();
}
