/*
 * Helpers for the plugin tests. configure writes a build script into a folder and configures it
 * through stubs.GradleMain; injectedId runs a variant's inject task and parses the id back.
 * addLibrary copies the prebuilt test library into the folder layout the symbol tasks read.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gradle.api.Project;

import stubs.GradleMain;

/**
 * App folders for the tests, built and run the way the command-line stand-in does.
 */
public final class TestProjects {
  /**
   * Applies the Android application plugin before the crash-reporting plugin; dexguard tests
   * prepend their own line to this.
   */
  public static final String APPLY = "apply plugin: 'com.android.application'\napply plugin: 'com.google.firebase.crashlytics'\n";

  private TestProjects() {
  }

  public static Project configure(Path dir, String script) throws IOException {
    // Overwrites any earlier script, so a test can configure the same folder twice.
    Files.writeString(dir.resolve("build.gradle"), script);
    return GradleMain.configure(dir.toFile());
  }

  // Runs the variant's inject task and reads back the id it wrote.
  public static String injectedId(Project project, String variant, String dirName) throws IOException {
    // The path below must match where the inject task writes for this variant's folder name.
    GradleMain.run(project, List.of("injectCrashlyticsMappingFileId" + variant));
    String resource = Files.readString(project.getProjectDir().toPath()
            .resolve("build/generated/crashlytics/res/" + dirName + "/values/crashlytics_mapping_file_id.xml"));
    // \w+ captures the 32 hex digits, or the dummy id.
    Matcher id = Pattern.compile("name=\"crashlytics_mapping_file_id\"[^>]*>(\\w+)</string>").matcher(resource);
    // Fails with the resource text if the string element is missing.
    assertTrue(id.find(), resource);
    return id.group(1);
  }

  // Copies the test library (native/symbols.c) as <folder>/x86_64/<name>, unstripped, stripped or both.
  public static void addLibrary(Path dir, String unstrippedFolder, String strippedFolder, String name) throws IOException, URISyntaxException {
    // The native resource folder holds the test library, built unstripped in obj/local and
    // stripped in libs.
    Path data = Path.of(TestProjects.class.getResource("/native").toURI());
    if(unstrippedFolder != null) {
      Files.createDirectories(dir.resolve(unstrippedFolder).resolve("x86_64"));
      // Every copy has the same content whatever its name, so all symbol files share one build id
      // and differ only in the library-name prefix.
      Files.copy(data.resolve("obj/local/x86_64/libsymbols.so"), dir.resolve(unstrippedFolder).resolve("x86_64").resolve(name));
    }
    if(strippedFolder != null) {
      Files.createDirectories(dir.resolve(strippedFolder).resolve("x86_64"));
      Files.copy(data.resolve("libs/x86_64/libsymbols.so"), dir.resolve(strippedFolder).resolve("x86_64").resolve(name));
    }
  }
}
