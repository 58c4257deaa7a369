package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements UserAgentPublisher {
  private final String a;
  private final GlobalLibraryVersionRegistrar b;

  c_2(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registrar) {
    this.a = b(libraryVersions);
    this.b = registrar;
  }

  static UserAgentPublisher access$1200(ComponentContainer container) {
    return new c_2(
        container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }

  // Joins the libraries as "name/version" entries separated by single spaces.
  private static String b(Set<LibraryVersion> libraries) {
    StringBuilder userAgent = new StringBuilder();
    for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
      LibraryVersion library = iterator.next();
      userAgent.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }
    return userAgent.toString();
  }

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(c_2::access$1200)
        .build();
  }

  @Override
  public String getUserAgent() {
    Set<LibraryVersion> registered = b.getRegisteredVersions();
    if (registered.isEmpty()) {
      return a;
    } else {
      return a + ' ' + b(registered);
    }
  }
}
