package com.google.inject;

/** Implemented by the Guice classes that cache per class, so that they drop a reloaded class. */
public interface JrRemove {
  void jrremove(Class klass);
}
