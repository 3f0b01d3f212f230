package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public class Logger {
  private final String prefix;

  Logger(String product) {
    prefix = "[" + product + "] ";
  }

  public Logger productPrefix(String product) {
    return new Logger(product);
  }

  public void echo(String message) {
    System.out.println(prefix + message);
  }

  /**
   * Goes to standard error here, not to the host's log file.
   */
  public void log(String message) {
    System.err.println(prefix + message);
  }
}
