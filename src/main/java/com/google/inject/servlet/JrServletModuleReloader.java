package com.google.inject.servlet;

import java.lang.reflect.Field;
import java.util.List;

/** Empties what a ServletModule collected, so the rebuilt injector gets each filter and servlet once. */
public class JrServletModuleReloader {
  public static void reload(ServletModule module) throws Exception {
    for (String kind : new String[]{"filter", "servlet"}) {
      Object builder = field(ServletModule.class, module, kind + "sModuleBuilder");
      ((List<?>) field(builder.getClass(), builder, kind + "Definitions")).clear();
    }
  }

  private static Object field(Class<?> type, Object o, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(o);
  }
}
