/*
 * Adapts CrashlyticsLogger to Gradle's logger, filtering by the threshold level given at
 * construction.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import com.google.firebase.crashlytics.buildtools.log.CrashlyticsLogger;

import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * Writes Buildtools messages to Gradle's logging, dropping messages below the level it was made
 * with.
 */
public class CrashlyticsGradleLogger implements CrashlyticsLogger {
  private static final Logger LOGGER = Logging.getLogger(CrashlyticsGradleLogger.class);

  private final Level level;

  public CrashlyticsGradleLogger(Level level) {
    this.level = level;
  }

  @Override
  public void log(Level level, String message, Throwable thrown) {
    // Compares declaration order DEBUG < INFO < WARNING < ERROR; for example, a logger made with
    // INFO drops DEBUG and passes WARNING.
    if(level.compareTo(this.level) < 0) {
      return;
    }
    // Gradle's LogLevel spells warning as WARN, while the other three names match its constants,
    // so valueOf works for all four.
    LOGGER.log(LogLevel.valueOf(level == Level.WARNING ? "WARN" : level.name()), message, thrown);
  }
}
