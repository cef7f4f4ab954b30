/*
 * Takes a snapshot, in deriveFrom, of whether the plugin id dexguard is applied to the project,
 * and reports it through isDexguardPresent.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import org.gradle.api.Project;

/**
 * Which other plugins that change the plugin's work are applied to the project.
 */
public class ExternalPluginsState {
  private final boolean dexguardPresent;

  private ExternalPluginsState(boolean dexguardPresent) {
    this.dexguardPresent = dexguardPresent;
  }

  public static ExternalPluginsState deriveFrom(Project project) {
    // hasPlugin sees only plugins applied at the moment of the call, so a dexguard applied later
    // is not recorded; the tests apply it first.
    return new ExternalPluginsState(project.getPluginManager().hasPlugin("dexguard"));
  }

  public boolean isDexguardPresent() {
    return this.dexguardPresent;
  }
}
