/*
 * Its apply adds nothing.
 */
package stubs;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Stand-in for the DexGuard obfuscator's Gradle plugin (id dexguard): it only marks the project as
 * one that DexGuard obfuscates.
 */
public class DexGuardPlugin implements Plugin<Project> {
  @Override
  public void apply(Project project) {
  }
}
