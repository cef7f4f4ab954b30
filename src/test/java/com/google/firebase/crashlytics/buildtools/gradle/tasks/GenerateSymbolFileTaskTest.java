/*
 * Tests that run the variant's generate task on copies of the test library and check the symbol
 * files it writes under build/crashlytics/Release/nativeSymbols. They cover the file contents,
 * which folders are read, skipping a library without a twin, and that no symbol tasks exist unless
 * enabled.
 */
package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.APPLY;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.addLibrary;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.configure;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.gradle.api.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.GradleMain;

class GenerateSymbolFileTaskTest {
  /**
   * Turns native symbol upload on for release only, which the symbol tasks need to exist.
   */
  static final String NATIVE_ON = "android { buildTypes { release { firebaseCrashlytics { nativeSymbolUploadEnabled true } } } }\n";

  /**
   * The build id of the test library; every copy made by addLibrary carries it.
   */
  static final String BUILD_ID = "04181b6c27b6fff3db998fb213792d1782b869bf";

  static String[] symbolFileNames(Path dir) {
    String[] names = dir.resolve("build/crashlytics/Release/nativeSymbols").toFile().list();
    // Sorted so that the array comparisons do not depend on listing order.
    Arrays.sort(names);
    return names;
  }

  @Test
  void writesTheFunctionsOfEachLibraryFoundBesideSrcMainJni(@TempDir Path dir) throws Exception {
    // With src/main/jni present, the test expects the libraries to be read from src/main/obj/local
    // and src/main/libs.
    Files.createDirectories(dir.resolve("src/main/jni"));
    addLibrary(dir, "src/main/obj/local", "src/main/libs", "libsymbols.so");
    // The expected lines are the three header lines, then every defined function in ascending
    // address order, zero-size ones included.
    GradleMain.run(configure(dir, APPLY + NATIVE_ON), List.of("generateCrashlyticsSymbolFileRelease"));
    // As nm --defined-only lists the functions of the unstripped library, and readelf -n the stripped one's build id.
    assertEquals(List.of("library libsymbols.so", "architecture x86_64", "buildId " + BUILD_ID,
            "1000 0 _init", "1040 0 deregister_tm_clones", "1070 0 register_tm_clones", "10b0 0 __do_global_dtors_aux",
            "10f0 0 frame_dummy", "10f9 f square", "1108 2d sum_of_squares", "1138 0 _fini"),
            Files.readAllLines(dir.resolve("build/crashlytics/Release/nativeSymbols/libsymbols.so-" + BUILD_ID + ".sym")));
  }

  @Test
  void readsTheSetFoldersElseTheProjectFolder(@TempDir Path set, @TempDir Path bare) throws Exception {
    Files.createDirectories(set.resolve("src/main/jni"));
    addLibrary(set, "src/main/obj/local", "src/main/libs", "libfallback.so");
    addLibrary(set, "native/unstripped", "native/stripped", "libset.so");
    // The set folders win: libfallback.so, placed in the default src/main folders, gets no symbol
    // file.
    GradleMain.run(configure(set, APPLY + NATIVE_ON + "firebaseCrashlytics { unstrippedNativeLibsDir 'native/unstripped'; strippedNativeLibsDir 'native/stripped' }\n"),
            List.of("generateCrashlyticsSymbolFileRelease"));
    assertArrayEquals(new String[] {"libset.so-" + BUILD_ID + ".sym"}, symbolFileNames(set));

    // Without a jni folder, the test expects obj/local and libs at the project root.
    addLibrary(bare, "obj/local", "libs", "libbare.so");
    GradleMain.run(configure(bare, APPLY + NATIVE_ON), List.of("generateCrashlyticsSymbolFileRelease"));
    assertArrayEquals(new String[] {"libbare.so-" + BUILD_ID + ".sym"}, symbolFileNames(bare));
  }

  @Test
  void skipsAStrippedLibraryWithoutItsTwin(@TempDir Path dir) throws Exception {
    addLibrary(dir, "obj/local", "libs", "libpaired.so");
    // libalone.so exists only stripped, so it is skipped and only libpaired.so gets a file.
    addLibrary(dir, null, "libs", "libalone.so");
    GradleMain.run(configure(dir, APPLY + NATIVE_ON), List.of("generateCrashlyticsSymbolFileRelease"));
    assertArrayEquals(new String[] {"libpaired.so-" + BUILD_ID + ".sym"}, symbolFileNames(dir));
  }

  @Test
  void registersNoSymbolTasksUnlessEnabled(@TempDir Path dir) throws Exception {
    Project project = configure(dir, APPLY);
    // Without nativeSymbolUploadEnabled, neither symbol task is registered.
    assertNull(project.getTasks().findByName("generateCrashlyticsSymbolFileRelease"));
    assertNull(project.getTasks().findByName("uploadCrashlyticsSymbolFileRelease"));
  }
}
