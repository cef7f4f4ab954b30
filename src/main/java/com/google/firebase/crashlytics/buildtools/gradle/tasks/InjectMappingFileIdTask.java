/*
 * A Gradle task that writes one values resource holding the variant's mapping file id, so the
 * built app carries the id its mapping upload is stored under. The id is fixed when the task is
 * created. The folder comes from CrashlyticsPlugin.getTargetResDir, and the plugin registers it
 * with the variant so resource merging runs after this task.
 */
package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.buildtools.gradle.ProjectVariantState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

/**
 * Writes the variant's mapping file id as an Android string resource into the folder that the
 * plugin registers with the variant as generated resources.
 */
public class InjectMappingFileIdTask extends DefaultTask {
  public static final String RESOURCE_NAME = "crashlytics_mapping_file_id";

  private final ProjectVariantState.Provider stateProvider;

  /**
   * Either a fresh generated id or DUMMY_MAPPING_ID, chosen by whoever creates the task.
   */
  private final String mappingFileId;

  @Inject
  public InjectMappingFileIdTask(ProjectVariantState.Provider stateProvider, String mappingFileId) {
    this.stateProvider = stateProvider;
    this.mappingFileId = mappingFileId;
    // All plugin tasks share this group.
    setGroup(CrashlyticsPlugin.getCRASHLYTICS_TASK_GROUP());
    setDescription("Injects the mapping file id into the app's resources");
  }

  /**
   * For example, variant Release gives injectCrashlyticsMappingFileIdRelease, the name the tests
   * run.
   */
  public static String getTaskName(String forVariant) {
    return "injectCrashlyticsMappingFileId" + forVariant;
  }

  @TaskAction
  public void injectMappingFileId() throws IOException {
    // The tests read the result from build/generated/crashlytics/res/<variant folder>/values.
    File valuesDir = new File(CrashlyticsPlugin.getTargetResDir(getProject(), this.stateProvider.getProvidedVariant()), "values");
    // createDirectories succeeds when the folder already exists, so reruns work.
    Files.createDirectories(valuesDir.toPath());
    File resourceFile = new File(valuesDir, RESOURCE_NAME + ".xml");
    // Rewritten on every run. The id is inserted without XML escaping, which hex ids do not need;
    // translatable="false" keeps Android lint from asking for translations of the string.
    Files.writeString(resourceFile.toPath(), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
            + "  <string name=\"" + RESOURCE_NAME + "\" translatable=\"false\">" + this.mappingFileId + "</string>\n</resources>\n");
    Buildtools.logD("Wrote mapping file id " + this.mappingFileId + " to " + resourceFile);
  }
}
