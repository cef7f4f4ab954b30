/*
 * The sink for Buildtools messages; the Gradle build installs CrashlyticsGradleLogger through
 * Buildtools.setLogger.
 */
package com.google.firebase.crashlytics.buildtools.log;

/**
 * Where Buildtools writes its log messages. Each message carries a level, and an implementation
 * may drop those below the level it was made with.
 */
public interface CrashlyticsLogger {

  /**
   * Declaration order is the severity order that CrashlyticsGradleLogger compares, so reordering
   * changes which messages are dropped.
   */
  enum Level {
    DEBUG,
    INFO,
    WARNING,
    ERROR
  }

  void log(Level level, String message, Throwable thrown);
}
