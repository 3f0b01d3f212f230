package example;

import com.google.inject.*;

/** The example's singleton. */
@Singleton
public class Greeter {
  /*@Inject*/ public Object word;

  public static class Plain {
    /*@Inject*/ public Object word;
  }
}
