package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsExtension;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin;

import java.io.IOException;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.file.FileCollection;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskAction;

/**
 * Uploads the variant's obfuscation mapping file with its mapping file id. The obfuscator named in
 * the project's settings block goes along with it.
 */
public class UploadMappingFileTask extends DefaultTask {
  private final String mappingFileId;

  /**
   * Resolved at run time; getSingleFile throws unless the collection holds exactly one file.
   */
  private final Provider<FileCollection> mappingFileProvider;

  @Inject
  public UploadMappingFileTask(Object variant, String mappingFileId, Provider<FileCollection> mappingFileProvider) {
    this.mappingFileId = mappingFileId;
    this.mappingFileProvider = mappingFileProvider;
    setGroup(CrashlyticsPlugin.getCRASHLYTICS_TASK_GROUP());
    setDescription("Uploads the obfuscation mapping file to Crashlytics");
  }

  /**
   * For example, Release gives uploadCrashlyticsMappingFileRelease.
   */
  public static String getTaskName(String forVariant) {
    return "uploadCrashlyticsMappingFile" + forVariant;
  }

  @TaskAction
  public void uploadMappingFile() throws IOException {
    CrashlyticsExtension settings = getProject().getExtensions().getByType(CrashlyticsExtension.class);
    // Any upload failure propagates as an IOException and fails the task with the message from
    // Buildtools.
    Buildtools.getInstance().uploadMappingFile(this.mappingFileProvider.get().getSingleFile(), this.mappingFileId,
            settings.getObfuscatorId(), settings.getObfuscatorVersion());
  }
}
