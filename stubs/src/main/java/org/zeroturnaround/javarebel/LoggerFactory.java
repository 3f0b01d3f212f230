package org.zeroturnaround.javarebel;

/** Stand-in for the host's SDK. */
public class LoggerFactory {
  private static final Logger logger = new Logger("host");

  public static Logger getInstance() {
    return logger;
  }
}
