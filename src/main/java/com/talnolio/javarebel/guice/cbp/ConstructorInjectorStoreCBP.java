package com.talnolio.javarebel.guice.cbp;

/** This store, too, keeps its injectors in a FailableCache named cache. */
public class ConstructorInjectorStoreCBP extends MembersInjectorStoreCBP {
}
