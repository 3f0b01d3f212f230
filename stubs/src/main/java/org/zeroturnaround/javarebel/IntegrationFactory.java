package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public class IntegrationFactory {
  private static final Integration integration = new Integration();

  public static Integration getInstance() {
    return integration;
  }
}
