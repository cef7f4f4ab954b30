/*
 * Plugin tests that write a build.gradle with TestProjects.configure and then inspect the
 * configured project, its log output or the id its inject task writes. Together they cover where
 * the settings block is added, how levels merge, when a variant gets a real mapping id, and how
 * dexguard changes that.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.APPLY;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.configure;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.injectedId;

import com.google.firebase.crashlytics.buildtools.Buildtools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.gradle.api.Project;
import org.gradle.api.plugins.ExtensionAware;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.AndroidPlugin;
import stubs.GradleMain;

class CrashlyticsPluginTest {
  @Test
  void addsTheSettingsBlockAtEveryLevelIncludingLaterOnes(@TempDir Path dir) throws IOException {
    // staging and free are declared in the script after the plugin is applied, so the block must
    // also reach later containers.
    Project project = configure(dir, APPLY + "android { buildTypes { staging { } }\n productFlavors { free { } } }\n");
    AndroidPlugin.AndroidExtension android = project.getExtensions().getByType(AndroidPlugin.AndroidExtension.class);
    // debug and release exist without being declared; staging and free come from the script.
    List<Object> owners = List.of(project, android.getDefaultConfig(), android.getBuildTypes().getByName("debug"),
            android.getBuildTypes().getByName("release"), android.getBuildTypes().getByName("staging"),
            android.getProductFlavors().getByName("free"));
    for(Object owner : owners) {
      assertTrue(((ExtensionAware) owner).getExtensions().findByName(CrashlyticsExtension.EXTENSION_NAME) instanceof CrashlyticsExtension, owner.toString());
    }
  }

  @Test
  void eachSettingTakesTheFirstLevelThatSetsIt(@TempDir Path dir) throws IOException {
    // The registration log is written at debug level, so it reaches the captured output only with
    // debug logging on.
    GradleMain.showDebugLog();
    PrintStream console = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // System.out is swapped only around configure and restored in finally, so a failure cannot
    // leave it captured.
    System.setOut(new PrintStream(log, true));
    try {
      configure(dir, APPLY + "firebaseCrashlytics { mappingFile 'project.txt'; strippedNativeLibsDir 'projectLibs'; unstrippedNativeLibsDir 'projectObj' }\n"
              + "android {\n defaultConfig { firebaseCrashlytics { mappingFile 'default.txt'; strippedNativeLibsDir 'defaultLibs' } }\n"
              + " productFlavors { free { firebaseCrashlytics { mappingFile 'free.txt' } }\n paid { } }\n"
              + " buildTypes { release { firebaseCrashlytics { mappingFile 'release.txt' } } }\n}\n");
    } finally {
      System.setOut(console);
    }
    String text = log.toString();
    // FreeRelease takes mappingFile from release over free, defaultConfig and project;
    // strippedNativeLibsDir from defaultConfig; unstrippedNativeLibsDir from the project, the only
    // level that sets it.
    assertTrue(text.contains("variant FreeRelease: [mappingFileUploadEnabled : null] [nativeSymbolUploadEnabled : null] [mappingFile : release.txt] "
            + "[unstrippedNativeLibsDir : projectObj] [strippedNativeLibsDir : defaultLibs] [obfuscatorId : null] [obfuscatorVersion : null]"), text);
    // debug sets nothing, so mappingFile falls to the free flavor.
    assertTrue(text.contains("variant FreeDebug: [mappingFileUploadEnabled : null] [nativeSymbolUploadEnabled : null] [mappingFile : free.txt]"), text);
    // Neither debug nor paid sets mappingFile, so it falls to defaultConfig.
    assertTrue(text.contains("variant PaidDebug: [mappingFileUploadEnabled : null] [nativeSymbolUploadEnabled : null] [mappingFile : default.txt]"), text);
  }

  @Test
  void injectsAFreshIdWhenMinifyingAndTheDummyIdOtherwise(@TempDir Path dir) throws IOException {
    Project project = configure(dir, APPLY + "android { buildTypes { release { minifyEnabled true } } }\n");
    // release minifies, so it gets a generated id.
    String releaseId = injectedId(project, "Release", "release");
    assertTrue(releaseId.matches("[0-9a-f]{32}") && !releaseId.equals(Buildtools.DUMMY_MAPPING_ID), releaseId);
    // debug does not minify, so it gets the dummy id.
    assertEquals(Buildtools.DUMMY_MAPPING_ID, injectedId(project, "Debug", "debug"));
    // The folder is registered as generated resources built by the inject task.
    assertEquals(List.of("injectCrashlyticsMappingFileIdRelease", "mergeReleaseResources"), GradleMain.run(project, List.of("mergeReleaseResources")));
    // Configuring the same folder again creates a new id, so ids are not reused between
    // configurations.
    assertNotEquals(releaseId, injectedId(configure(dir, APPLY + "android { buildTypes { release { minifyEnabled true } } }\n"), "Release", "release"));
  }

  @Test
  void anExplicitSettingOverridesMinify(@TempDir Path dir) throws IOException {
    Project project = configure(dir, APPLY + "android { buildTypes {\n release { minifyEnabled true; firebaseCrashlytics { mappingFileUploadEnabled false } }\n"
            + " debug { firebaseCrashlytics { mappingFileUploadEnabled true } } } }\n");
    // An explicit false outranks minifyEnabled: the dummy id is injected and no upload task is
    // registered.
    assertEquals(Buildtools.DUMMY_MAPPING_ID, injectedId(project, "Release", "release"));
    assertNull(project.getTasks().findByName("uploadCrashlyticsMappingFileRelease"));
    // An explicit true gives the non-minifying debug variant a real id.
    assertNotEquals(Buildtools.DUMMY_MAPPING_ID, injectedId(project, "Debug", "debug"));
  }

  @Test
  void dexguardMakesEveryVariantObfuscate(@TempDir Path dir) throws IOException {
    Project project = configure(dir, "apply plugin: 'dexguard'\n" + APPLY);
    CrashlyticsExtension settings = project.getExtensions().getByType(CrashlyticsExtension.class);
    assertEquals("dexguard", settings.getObfuscatorId());
    assertEquals("4.5.38", settings.getObfuscatorVersion());
    // With dexguard, even debug, which does not minify, gets a real id.
    assertNotEquals(Buildtools.DUMMY_MAPPING_ID, injectedId(project, "Debug", "debug"));
  }
}
