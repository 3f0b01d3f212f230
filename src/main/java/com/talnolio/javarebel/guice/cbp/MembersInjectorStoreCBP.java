package com.talnolio.javarebel.guice.cbp;

/** Makes the store a JrRemove that passes the class on to its FailableCache. */
public class MembersInjectorStoreCBP extends FailableCacheCBP {

  @Override
  String jrremoveBody() {
    return "((JrRemove) cache).jrremove(klass);";
  }
}
