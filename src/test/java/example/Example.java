/*
 * A module binding Object to "hello", whose main asks its injector each second for Greeter and
 * Object, so edits show once reloaded.
 */
package example;

import com.google.inject.*;

/** The example: prints what its injector gives once a second. */
public class Example extends AbstractModule {
  @Override
  protected void configure() {
    bind(Object.class).toInstance("hello");
  }

  public static void main(String[] args) throws Exception {
    Injector injector = Guice.createInjector(new Example());
    while (true) {
      Greeter greeter = injector.getInstance(Greeter.class);
      // The identity hash shows whether the same Greeter singleton comes back after a reload.
      System.out.println(injector.getInstance(Object.class) + "; greeter " + System.identityHashCode(greeter) + ": " + greeter.word);
      Thread.sleep(1000);
    }
  }
}
