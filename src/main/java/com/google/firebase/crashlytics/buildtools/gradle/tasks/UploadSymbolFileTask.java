/*
 * A Gradle task that posts every file in the symbol-file folder fixed at construction, each
 * through Buildtools.uploadNativeSymbolFile.
 */
package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.buildtools.gradle.ProjectVariantState;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Uploads every native symbol file that the variant's generate task wrote into its folder.
 */
public class UploadSymbolFileTask extends DefaultTask {
  private final File symbolFileDir;

  @Inject
  public UploadSymbolFileTask(ProjectVariantState.Provider stateProvider, File symbolFileDir) {
    this.symbolFileDir = symbolFileDir;
    setGroup(CrashlyticsPlugin.getCRASHLYTICS_TASK_GROUP());
    setDescription("Uploads the native symbol files used by Crashlytics to symbolicate native (NDK) stack traces");
  }

  /**
   * For example, Release gives uploadCrashlyticsSymbolFileRelease.
   */
  public static String getTaskName(String forVariant) {
    return "uploadCrashlyticsSymbolFile" + forVariant;
  }

  @TaskAction
  public void uploadSymbolFiles() throws IOException {
    // Only regular files are taken, so subfolders are skipped.
    File[] symbolFiles = this.symbolFileDir.listFiles(File::isFile);
    // Sorted by path so uploads go in the same order every run; the first failure stops the loop,
    // and files posted before it stay posted.
    Arrays.sort(symbolFiles);
    for(File symbolFile : symbolFiles) {
      Buildtools.getInstance().uploadNativeSymbolFile(symbolFile);
    }
  }
}
