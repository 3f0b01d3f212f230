/*
 * Runs the plugin end to end: change edits a test source, compiles it over the class files in
 * target/test-classes and has the reloader redefine the listed classes, and each test then checks
 * what the injector or GuiceFilter gives afterwards. originals records each class file before its
 * first edit, and restore, run after every test, writes those bytes back and reloads them, so each
 * test starts from the unedited classes. The first test asserts that createInjector returns a
 * proxy class, which holds only while the plugin is active in this JVM.
 */
package com.talnolio.javarebel.guice;

import static org.junit.Assert.*;

import com.google.inject.*;
import com.google.inject.servlet.GuiceFilter;
import example.*;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;
import javax.servlet.*;
import javax.servlet.http.*;
import javax.tools.ToolProvider;
import org.junit.*;
import org.zeroturnaround.bundled.javassist.util.proxy.ProxyFactory;
import org.zeroturnaround.javarebel.*;
import org.zeroturnaround.javarebel.integration.util.ReloaderUtil;

public class GuicePluginTest {
  /**
   * Class file bytes from before a class's first edit in this test; putIfAbsent keeps that first
   * copy, so two edits of one class still restore the unedited bytes.
   */
  private final Map<Class<?>, byte[]> originals = new HashMap<>();

  @Test
  public void startedPluginProxiesInjectorsAndNeedsTheInjectorClass() {
    assertTrue(ProxyFactory.isProxyClass(Guice.createInjector(new Example()).getClass()));
    // The resource source finds no class at all, so the plugin must decline to start.
    assertFalse(new GuicePlugin().checkDependencies(null, className -> null));
  }

  @Test
  public void destroyedReloaderReachesNoInjector() throws Exception {
    Greeter greeter = Guice.createInjector(new Example()).getInstance(Greeter.class);
    IntegrationFactory.getInstance().destroy();
    change("/*@Inject*/", "@Inject", Greeter.class, Greeter.Plain.class);
    new GuicePlugin().preinit(); // a new reloader for the other tests
    // Once destroy has run, reloading Greeter with its field now annotated must not inject the
    // singleton made earlier, so word stays null.
    assertNull(greeter.word);
  }

  @Test
  public void changedModuleRebuildsTheInjectorAndAFailedRebuildIsTriedAgain() throws Exception {
    Injector injector = Guice.createInjector(new Example());
    assertEquals("hello", injector.getInstance(Object.class));
    // Runnable has no binding, and Guice cannot build an interface just in time, so the lookup
    // fails with ConfigurationException.
    assertThrows(ConfigurationException.class, () -> injector.getInstance(Runnable.class));
    // Binding null fails; the property is set without another reload, so only a retry sees it.
    change("\"hello\"", "System.getProperty(\"word\")", Example.class);
    assertThrows(CreationException.class, () -> injector.getInstance(Object.class));
    System.setProperty("word", "bye");
    assertEquals("bye", injector.getInstance(Object.class));
  }

  @Test
  public void reloadedClassGetsNewInjectionPointsButUnscopedInstancesStayAsTheyWere() throws Exception {
    Injector injector = Guice.createInjector(new Example());
    Greeter greeter = injector.getInstance(Greeter.class);
    Greeter.Plain plain = injector.getInstance(Greeter.Plain.class);
    change("/*@Inject*/", "@Inject", Greeter.class, Greeter.Plain.class);
    // Greeter is a singleton, so the same object comes back and, its binding being kept, is
    // injected again with "hello"; Plain is unscoped, so a fresh instance gets the field while the
    // one made before the change keeps null.
    assertSame(greeter, injector.getInstance(Greeter.class));
    assertEquals("hello", greeter.word);
    assertEquals("hello", injector.getInstance(Greeter.Plain.class).word);
    assertNull(plain.word);
  }

  @Test
  public void guiceFilterFollowsTheRebuiltServletModule() throws Exception {
    GuiceFilter filter = new GuiceFilter();
    // Through stub, the FilterConfig answers getServletContext with the ServletContext stub, whose
    // Object-returning getAttribute answers with the injector.
    filter.init(stub(FilterConfig.class, stub(ServletContext.class, Guice.createInjector(new WebModule()))));
    // Every String-returning method of this request, getRequestURI among them, answers "/a".
    HttpServletRequest request = stub(HttpServletRequest.class, "/a");
    filter.doFilter(request, null, null);
    // String.replace swaps both lines ending in First.class);, so the filter and the servlet both
    // become Second.
    change("First.class);", "Second.class);", WebModule.class);
    filter.doFilter(request, null, null);
    // Before the change the filter logs "filter" and the servlet logs its simple name First; after
    // it Second inherits both methods, giving "filter" then "Second".
    assertEquals(Arrays.asList("filter", "First", "filter", "Second"), WebModule.calls);
  }

  /** Its methods give answer where their type takes it, else null. */
  private static <T> T stub(Class<T> type, Object answer) {
    // A method answers with answer only when its return type accepts it; void and primitive return
    // types never do, since isInstance is false for them.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
        (proxy, method, args) -> method.getReturnType().isInstance(answer) ? answer : null));
  }

  /** Compiles the first class's file, edited, and reloads the classes given: all that the edit changes. */
  private void change(String from, String to, Class<?>... classes) throws Exception {
    // Nested classes map to their outer class's source: example.Greeter$Plain becomes
    // example/Greeter.
    String name = classes[0].getName().replaceAll("\\$.*", "").replace('.', '/');
    // Only the simple name is kept, as in target/Greeter.java; javac with -d still places the
    // class by its package declaration.
    Path edited = Paths.get("target", name.replaceAll(".*/", "") + ".java");
    // Resolved against the working directory, whose parent must hold src/test/java.
    String source = new String(Files.readAllBytes(Paths.get("../src/test/java", name + ".java")));
    Files.write(edited, source.replace(from, to).getBytes());
    for (Class<?> klass : classes) {
      // Read before compiling overwrites them.
      originals.putIfAbsent(klass, Files.readAllBytes(classFile(klass)));
    }
    // Writing into target/test-classes gives the watched class files a new modification time,
    // which is what makes the reloader's checkAndReload redefine them; a nonzero exit means the
    // edited source did not compile.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "--release", "8",
        "-d", "target/test-classes", "-cp", System.getProperty("java.class.path"), edited.toString()));
    Files.delete(edited);
    // Only the listed classes are checked, so callers pass every class the edit recompiles, such
    // as Greeter and Greeter.Plain from one file.
    ReloaderUtil.checkAndReload(Arrays.asList(classes));
  }

  @After
  public void restore() throws Exception {
    for (Map.Entry<Class<?>, byte[]> original : originals.entrySet()) {
      Files.write(classFile(original.getKey()), original.getValue());
      // Writing the bytes back changes the file time again, so each class is redefined to its
      // unedited form before the next test.
      ReloaderFactory.getInstance().checkAndReload(original.getKey());
    }
  }

  private static Path classFile(Class<?> klass) {
    return Paths.get("target/test-classes", klass.getName().replace('.', '/') + ".class");
  }
}
