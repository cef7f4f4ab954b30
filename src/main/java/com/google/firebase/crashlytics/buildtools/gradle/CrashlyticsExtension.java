/*
 * Holds one level's plugin settings as nullable fields with bean accessors. GroovyObjectSupport
 * lets getProperty and setProperty reach those fields by the names in EXTENSION_PROPERTIES.
 * ProjectVariantState.Provider walks that list across the levels to merge a variant's settings.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.GroovyObjectSupport;

import java.util.List;

/**
 * The settings block the plugin adds to the project, android.defaultConfig, every build type and
 * every product flavor. Every setting stays null until set, so a variant can tell a setting that
 * was made from one that was not. A GroovyObject, since call sites read it with getProperty(name).
 */
public class CrashlyticsExtension extends GroovyObjectSupport {
  /**
   * Build scripts write this name as a block, as in firebaseCrashlytics { mappingFile 'x' }, and
   * tests look the extension up by it.
   */
  public static final String EXTENSION_NAME = "firebaseCrashlytics";

  // The settings, in the order the registration log lists them.
  public static final List<String> EXTENSION_PROPERTIES = List.of("mappingFileUploadEnabled", "nativeSymbolUploadEnabled",
          "mappingFile", "unstrippedNativeLibsDir", "strippedNativeLibsDir", "obfuscatorId", "obfuscatorVersion");

  /**
   * Boxed so that null means unset; an explicit false is a setting of its own and, as the plugin
   * tests show, outranks a minifying build type.
   */
  private Boolean mappingFileUploadEnabled;

  private Boolean nativeSymbolUploadEnabled;

  /**
   * Kept as the text from the script; the upload tests expect an empty string to count as
   * undeclared.
   */
  private String mappingFile;

  private String unstrippedNativeLibsDir;

  private String strippedNativeLibsDir;

  private String obfuscatorId;

  private String obfuscatorVersion;

  /**
   * Each accessor pair must match an entry of EXTENSION_PROPERTIES by name, or getProperty and
   * setProperty cannot reach the field and the setting is left out of the merge.
   */
  public Boolean getMappingFileUploadEnabled() {
    return this.mappingFileUploadEnabled;
  }

  public void setMappingFileUploadEnabled(Boolean mappingFileUploadEnabled) {
    this.mappingFileUploadEnabled = mappingFileUploadEnabled;
  }

  public Boolean getNativeSymbolUploadEnabled() {
    return this.nativeSymbolUploadEnabled;
  }

  public void setNativeSymbolUploadEnabled(Boolean nativeSymbolUploadEnabled) {
    this.nativeSymbolUploadEnabled = nativeSymbolUploadEnabled;
  }

  public String getMappingFile() {
    return this.mappingFile;
  }

  public void setMappingFile(String mappingFile) {
    this.mappingFile = mappingFile;
  }

  public String getUnstrippedNativeLibsDir() {
    return this.unstrippedNativeLibsDir;
  }

  public void setUnstrippedNativeLibsDir(String unstrippedNativeLibsDir) {
    this.unstrippedNativeLibsDir = unstrippedNativeLibsDir;
  }

  public String getStrippedNativeLibsDir() {
    return this.strippedNativeLibsDir;
  }

  public void setStrippedNativeLibsDir(String strippedNativeLibsDir) {
    this.strippedNativeLibsDir = strippedNativeLibsDir;
  }

  public String getObfuscatorId() {
    return this.obfuscatorId;
  }

  public void setObfuscatorId(String obfuscatorId) {
    this.obfuscatorId = obfuscatorId;
  }

  public String getObfuscatorVersion() {
    return this.obfuscatorVersion;
  }

  public void setObfuscatorVersion(String obfuscatorVersion) {
    this.obfuscatorVersion = obfuscatorVersion;
  }
}
