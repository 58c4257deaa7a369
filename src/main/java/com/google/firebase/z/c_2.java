package com.google.firebase.z;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
  private final String a;
  private final d_2 b;

  c_2(Set<f_2> libraryVersions, d_2 registrar) {
    this.a = b(libraryVersions);
    this.b = registrar;
  }

  static i access$1200(ComponentContainer container) {
    return new c_2(
        container.setOf(f_2.class), d_2.getInstance());
  }

  // Joins the libraries as "name/version" entries separated by single spaces.
  private static String b(Set<f_2> libraries) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<f_2> iterator = libraries.iterator(); iterator.hasNext(); ) {
      f_2 library = iterator.next();
      userAgent.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  public static Component<i> component() {
    return Component.builder(i.class)
        .add(Dependency.setOf(f_2.class))
        .factory(b_2.lambdaFactory$())
        .build();
  }

  @Override
  public String getUserAgent() {
    Set<f_2> registered = b.a();
    if (registered.isEmpty()) {
      return a;
    } else {
      return a + ' ' + b(registered);
    }
  }
}
