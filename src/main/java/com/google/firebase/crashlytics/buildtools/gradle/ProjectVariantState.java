/*
 * Reads what the plugin needs from an Android variant without compile-time Android types, through
 * Groovy property access. Provider keeps the project and variant, computes the variant's effective
 * settings on each call to getProvidedExtension, and builds the minify flag on each call to get.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.GroovyObjectSupport;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.gradle.api.Project;
import org.gradle.api.plugins.ExtensionAware;

/**
 * What the plugin needs to know of one application variant of a project.
 */
public class ProjectVariantState {
  private final boolean agpObfuscationEnabled;

  public ProjectVariantState(boolean agpObfuscationEnabled) {
    this.agpObfuscationEnabled = agpObfuscationEnabled;
  }

  // True when the variant's build type minifies.
  public boolean isAgpObfuscationEnabled() {
    return this.agpObfuscationEnabled;
  }

  /**
   * Hands a project and one of its variants to the plugin and its tasks, with the variant's
   * effective settings. A GroovyObject, since call sites read it with callGroovyObjectGetProperty.
   */
  public static class Provider extends GroovyObjectSupport {
    private final Project project;

    /**
     * Untyped; only its Groovy properties buildType and productFlavors are read.
     */
    private final Object variant;

    public Provider(Project project, Object variant) {
      this.project = project;
      this.variant = variant;
    }

    public Project getProvidedProject() {
      return this.project;
    }

    public Object getProvidedVariant() {
      return this.variant;
    }

    /**
     * Each setting takes the first value set among the build type, the product flavors in order,
     * android.defaultConfig and the project.
     */
    public CrashlyticsExtension getProvidedExtension() {
      // Levels from most to least specific: build type, flavors in the variant's order,
      // defaultConfig, then the project.
      List<Object> levels = new ArrayList<>();
      levels.add(InvokerHelper.getProperty(this.variant, "buildType"));
      // The cast needs productFlavors to be a List; an empty list just leaves three levels.
      levels.addAll((List<?>) InvokerHelper.getProperty(this.variant, "productFlavors"));
      levels.add(InvokerHelper.getProperty(InvokerHelper.getProperty(this.project, "android"), "defaultConfig"));
      levels.add(this.project);
      CrashlyticsExtension effective = new CrashlyticsExtension();
      for(String name : CrashlyticsExtension.EXTENSION_PROPERTIES) {
        for(Object level : levels) {
          // Every level must carry the extension, or getByType throws; the plugin tests check that
          // it is added to all of them.
          Object value = ((ExtensionAware) level).getExtensions().getByType(CrashlyticsExtension.class).getProperty(name);
          // Only null falls through to the next level. For FreeRelease in the plugin test,
          // mappingFile comes from release, strippedNativeLibsDir from defaultConfig and
          // unstrippedNativeLibsDir from the project.
          if(value != null) {
            effective.setProperty(name, value);
            break;
          }
        }
      }
      return effective;
    }

    public ProjectVariantState get() {
      Object buildType = InvokerHelper.getProperty(this.variant, "buildType");
      // Groovy truth turns a null minifyEnabled into false.
      return new ProjectVariantState(DefaultTypeTransformation.castToBoolean(InvokerHelper.getProperty(buildType, "minifyEnabled")));
    }
  }
}
