/*
 * End-to-end upload tests against an HTTP server from stubs.CrashReportingService. The server
 * stores each upload under the received folder at its request path. Each test points the app at
 * the server through gradle.properties, runs tasks with stubs.GradleMain, and compares the stored
 * files or the task failure message. The server is started before and stopped after every test.
 */
package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.APPLY;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.addLibrary;
import static com.google.firebase.crashlytics.buildtools.gradle.TestProjects.injectedId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.TestProjects;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.gradle.api.Project;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.CrashReportingService;
import stubs.GradleMain;

class UploadTasksTest {
  @TempDir
  Path dir;

  /**
   * Where the server stores uploads, for example mappingFiles/<id> or symbolFiles/<name>.
   */
  @TempDir
  Path received;

  HttpServer service;

  @BeforeEach
  void startService() throws Exception {
    // Port 0 lets the system choose a free port, read back later through getAddress.
    service = CrashReportingService.start(0, received.toFile());
  }

  @AfterEach
  void stopService() {
    service.stop(0);
  }

  // An app folder whose gradle.properties points at the service stand-in.
  Project configure(Path appDir, String script) throws Exception {
    // Gradle turns systemProp. entries in gradle.properties into JVM system properties, which is
    // how Buildtools finds the server.
    Files.writeString(appDir.resolve("gradle.properties"), "systemProp." + Buildtools.SERVICE_ADDRESS_PROPERTY
            + "=http://127.0.0.1:" + service.getAddress().getPort() + "\n");
    return TestProjects.configure(appDir, script);
  }

  static void writeMappingFile(Path appDir, String path, String text) throws Exception {
    Files.createDirectories(appDir.resolve(path).getParent());
    Files.writeString(appDir.resolve(path), text);
  }

  @Test
  void uploadsTheVariantsMappingFileBeforeAssemble() throws Exception {
    Project project = configure(dir, APPLY + "android { buildTypes { release { minifyEnabled true } } }\n");
    writeMappingFile(dir, "build/outputs/mapping/release/mapping.txt", "com.example.App -> a:\n");
    // run returns the tasks in the order they ran.
    List<String> order = GradleMain.run(project, List.of("assembleRelease"));
    // The default mapping file is uploaded before assemble, and inject runs before resources
    // merge.
    assertEquals(List.of("injectCrashlyticsMappingFileIdRelease", "mergeReleaseResources", "uploadCrashlyticsMappingFileRelease", "assembleRelease"), order);
    String id = injectedId(project, "Release", "release");
    // The server stores the upload under its id, so the file read back is the one sent.
    assertEquals("com.example.App -> a:\n", Files.readString(received.resolve("mappingFiles").resolve(id)));
  }

  @Test
  void aDeclaredMappingFileIsUploadedAfterAssembleAndAnEmptyOneCountsAsUndeclared(@TempDir Path emptyDir) throws Exception {
    Project declared = configure(dir, APPLY + "firebaseCrashlytics { mappingFile 'some/path.txt' }\nandroid { buildTypes { release { minifyEnabled true } } }\n");
    writeMappingFile(dir, "some/path.txt", "declared\n");
    // subList(2, 4) skips inject and merge; a declared mapping file is uploaded after assemble.
    assertEquals(List.of("assembleRelease", "uploadCrashlyticsMappingFileRelease"), GradleMain.run(declared, List.of("assembleRelease")).subList(2, 4));
    assertEquals("declared\n", Files.readString(received.resolve("mappingFiles").resolve(injectedId(declared, "Release", "release"))));

    // An empty mappingFile counts as undeclared, so the variant's own file is uploaded before
    // assemble.
    Project empty = configure(emptyDir, APPLY + "firebaseCrashlytics { mappingFile '' }\nandroid { buildTypes { release { minifyEnabled true } } }\n");
    writeMappingFile(emptyDir, "build/outputs/mapping/release/mapping.txt", "own\n");
    assertEquals(List.of("uploadCrashlyticsMappingFileRelease", "assembleRelease"), GradleMain.run(empty, List.of("assembleRelease")).subList(2, 4));
    assertEquals("own\n", Files.readString(received.resolve("mappingFiles").resolve(injectedId(empty, "Release", "release"))));
  }

  @Test
  void theUploadNamesDexguard() throws Exception {
    Project project = configure(dir, "apply plugin: 'dexguard'\n" + APPLY);
    writeMappingFile(dir, "build/outputs/mapping/debug/mapping.txt", "obfuscated\n");
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      GradleMain.run(project, List.of("uploadCrashlyticsMappingFileDebug"));
    } finally {
      System.setOut(console);
    }
    String id = injectedId(project, "Debug", "debug");
    assertTrue(printed.toString().contains("POST /mappingFiles/" + id + "?obfuscatorId=dexguard&obfuscatorVersion=4.5.38 11 bytes"), printed.toString());
  }

  @Test
  void uploadsEverySymbolFile() throws Exception {
    // The jni folder makes the default src/main folders the ones read.
    Files.createDirectories(dir.resolve("src/main/jni"));
    addLibrary(dir, "src/main/obj/local", "src/main/libs", "libone.so");
    addLibrary(dir, "src/main/obj/local", "src/main/libs", "libtwo.so");
    Project project = configure(dir, APPLY + "android { buildTypes { release { firebaseCrashlytics { nativeSymbolUploadEnabled true } } } }\n");
    GradleMain.run(project, List.of("uploadCrashlyticsSymbolFileRelease"));
    File[] generated = dir.resolve("build/crashlytics/Release/nativeSymbols").toFile().listFiles();
    // Two libraries give two symbol files, which differ only by library name.
    assertEquals(2, generated.length);
    for(File symbolFile : generated) {
      // Each generated file must arrive unchanged under its own name.
      assertEquals(Files.readString(symbolFile.toPath()), Files.readString(received.resolve("symbolFiles").resolve(symbolFile.getName())));
    }
  }

  @Test
  void aFailedUploadFailsTheTaskSayingWhy() throws Exception {
    Project project = configure(dir, APPLY + "android { buildTypes { release { minifyEnabled true } } }\n");
    writeMappingFile(dir, "build/outputs/mapping/release/mapping.txt", "mapping\n");
    List<String> upload = List.of("uploadCrashlyticsMappingFileRelease");
    Files.delete(received);
    // With a file where the storage folder was, the server cannot store the upload and answers
    // 500.
    Files.writeString(received, "not a folder, so the service cannot store");
    assertTrue(assertThrows(GradleMain.TaskFailure.class, () -> GradleMain.run(project, upload)).getMessage().contains("answered 500"));
    // With the server stopped, the connection is refused, which upload reports as "Could not
    // connect".
    service.stop(0);
    assertTrue(assertThrows(GradleMain.TaskFailure.class, () -> GradleMain.run(project, upload)).getMessage().contains("Could not connect"));
    // With the property cleared, upload fails before sending any request.
    System.clearProperty(Buildtools.SERVICE_ADDRESS_PROPERTY);
    assertTrue(assertThrows(GradleMain.TaskFailure.class, () -> GradleMain.run(project, upload)).getMessage().contains("address is not set"));
  }
}
