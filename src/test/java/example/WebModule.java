/*
 * Sends every path through filter First and serves "/a" with servlet First; both record into the
 * static calls list, the filter as "filter" and the servlet by its runtime simple name, so Second,
 * which inherits both, records "Second".
 */
package example;

import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import java.util.*;
import javax.servlet.*;
import javax.servlet.http.*;

/** A servlet module for the tests: calls lists what requests reached. */
public class WebModule extends ServletModule {
  /**
   * Static and not cleared here, so entries from every request in this JVM accumulate in order.
   */
  public static final List<String> calls = new ArrayList<>();

  @Override
  protected void configureServlets() {
    filter("/*").through(First.class);
    serve("/a").with(First.class);
  }

  /**
   * Guice's servlet extension requires filters and servlets to be bound as singletons, hence the
   * annotation on First and Second.
   */
  @Singleton
  public static class First extends HttpServlet implements Filter {
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
      calls.add(getClass().getSimpleName());
    }

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, ServletException {
      calls.add("filter");
      chain.doFilter(request, response);
    }
  }

  @Singleton
  public static class Second extends First {
  }
}
