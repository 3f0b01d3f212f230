/*
 * JRebel plugin entry point for Guice: preinit registers bytecode processors that rewrite Guice
 * classes as they are loaded, then creates the shared component reloader. Several processors are
 * registered under two class names, covering Guice layouts that keep these classes either in
 * com.google.inject or in com.google.inject.internal. The remaining methods give JRebel the
 * plugin's dependency check, identity and descriptive text.
 */
package com.talnolio.javarebel.guice;

import com.google.inject.GuiceComponentReloader;
import com.talnolio.javarebel.guice.cbp.ConstructorInjectorStoreCBP;
import com.talnolio.javarebel.guice.cbp.FailableCacheCBP;
import com.talnolio.javarebel.guice.cbp.GuiceCBP;
import com.talnolio.javarebel.guice.cbp.GuiceFilterCBP;
import com.talnolio.javarebel.guice.cbp.InjectorImplCBP;
import com.talnolio.javarebel.guice.cbp.InternalFactoryToProviderAdapterCBP;
import com.talnolio.javarebel.guice.cbp.MembersInjectorStoreCBP;
import com.talnolio.javarebel.guice.cbp.ScopesCBP;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

public class GuicePlugin implements Plugin
{
  /**
   * Static strong reference; the reloader registers itself only through weak references, so
   * without this field it could be collected and stop receiving reload events.
   */
  private static GuiceComponentReloader reloader;

  public void preinit() {
    final ClassLoader cl = getClass().getClassLoader();
    final Integration integration = IntegrationFactory.getInstance();
    // Listing both names lets one processor match whichever layout the application's Guice version
    // uses.
    integration.addIntegrationProcessor(cl,
        new String[]{
            "com.google.inject.InjectorImpl",
            "com.google.inject.internal.InjectorImpl",},
        new InjectorImplCBP());

    integration.addIntegrationProcessor(cl, "com.google.inject.Scopes", new ScopesCBP());

    integration.addIntegrationProcessor(cl,
        new String[]{
            "com.google.inject.MembersInjectorStore",
            "com.google.inject.internal.MembersInjectorStore",},
        new MembersInjectorStoreCBP());

    integration.addIntegrationProcessor(cl,
        new String[]{
            "com.google.inject.ConstructorInjectorStore",
            "com.google.inject.internal.ConstructorInjectorStore",},
        new ConstructorInjectorStoreCBP());

    integration.addIntegrationProcessor(cl, "com.google.inject.internal.FailableCache", new FailableCacheCBP());

    integration.addIntegrationProcessor(cl, "com.google.inject.Guice", new GuiceCBP());

    integration.addIntegrationProcessor(cl, "com.google.inject.InternalFactoryToProviderAdapter",
        new InternalFactoryToProviderAdapterCBP());
    integration.addIntegrationProcessor(cl, "com.google.inject.servlet.GuiceFilter",
        new GuiceFilterCBP());

    // Listen for class reloads to re-inject registered singletons
    reloader = new GuiceComponentReloader();
  }

  /*
     * Returns true, if module is available.
     * Module doesn't have to be used in current application!
     */
  @Override
  public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
    return crs.getClassResource("com.google.inject.Injector") != null;
  }

  @Override
  public String getId() {
    return "guice_plugin";
  }

  @Override
  public String getName() {
    return "Guice plugin";
  }

  @Override
  public String getDescription() {
    // Returned as HTML list items rather than plain text.
    return
        "<li>Supports adding new components and injecting new implicit dependencies.</li>" +
            "<li>Wires changed dependencies in Guice singletons.</li>";
  }

  @Override
  public String getAuthor() {
    // No author or website is given, so both of these getters return null.
    return null;
  }

  @Override
  public String getWebsite() {
    return null;
  }

  @Override
  public String getSupportedVersions() {
    return "1.0+";
  }

  @Override
  public String getTestedVersions() {
    return "1.0, 2.0, 3.0";
  }

}
