/*
 * Gradle task that turns a variant's unstripped and stripped native libraries into a Crashlytics
 * native symbol file. Its single action resolves two directory paths from the variant state
 * provider. It then hands both paths, plus an output directory under the plugin's per-variant
 * Crashlytics build directory, to the Buildtools singleton's generateSymbolsFromDirectory. Each
 * path is taken first from an explicit directory on the provided extension, resolved against the
 * project directory; otherwise from Android variant APIs probed reflectively and through Groovy
 * property checks; otherwise from a fallback beside the first existing jni source directory.
 * Property reads and calls go through Groovy call sites cached in a softly held array, and the
 * class keeps its own metaclass so it can act as a GroovyObject.
 */
package com.google.firebase.crashlytics.buildtools.gradle.tasks;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.CrashlyticsPlugin;
import com.google.firebase.crashlytics.buildtools.gradle.ProjectVariantState;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.MissingFieldException;

import java.io.File;
import java.lang.ref.SoftReference;

import javax.inject.Inject;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.TaskAction;

public class GenerateSymbolFileTask extends DefaultTask implements GroovyObject {
   /**
    * Held softly so the call site array can be reclaimed under memory pressure; $getCallSiteArray
    * rebuilds it from the names table whenever the reference is empty or cleared.
    */
   private static SoftReference $callSiteArray;
   /**
    * Cached class info, used by getStaticMetaClass only when the instance is exactly this class.
    */
   private static ClassInfo $staticClassInfo;
   /**
    * When set, generateSymbols dispatches its helper calls through call sites instead of calling
    * them directly.
    */
   public static transient boolean __$stMC;
   /**
    * Refilled lazily by getMetaClass when null; getProperty and invokeMethod both route through
    * it.
    */
   private transient MetaClass metaClass = getStaticMetaClass();
   /**
    * Source of the variant, project and extension read by both path resolvers and by
    * getSymbolFileOutputDir.
    */
   private final ProjectVariantState.Provider stateProvider;

   // Dynamic call site names, indexed by the call sites used below.
   private static CallSiteArray $createCallSiteArray() {
      // Size 110 covers indexes 0 through 109, the highest used by any sites[...] in this class,
      // so adding a call site means growing this array.
      String[] names = new String[110];
      $createCallSiteArray_1(names);
      return new CallSiteArray(GenerateSymbolFileTask.class, names);
   }

   /**
    * Names repeat at different indexes because each index is a separate call site with its own
    * cached dispatch; for example, getAbsolutePath sits at 24, 27, 34 and others.
    */
   private static void $createCallSiteArray_1(String[] names) {
      names[0] = "CRASHLYTICS_TASK_GROUP";
      names[1] = "providedVariant";
      names[2] = "capitalize";
      names[3] = "name";
      names[4] = "getCrashlyticsBuildDir";
      names[5] = "project";
      names[6] = "<$constructor$>";
      names[7] = "resolveUnstrippedNativeLibsPath";
      names[8] = "resolveStrippedNativeLibsPath";
      names[9] = "generateSymbolsFromDirectory";
      names[10] = "getInstance";
      names[11] = "<$constructor$>";
      names[12] = "<$constructor$>";
      names[13] = "getSymbolFileOutputDir";
      names[14] = "generateSymbolsFromDirectory";
      names[15] = "getInstance";
      names[16] = "<$constructor$>";
      names[17] = "<$constructor$>";
      names[18] = "find";
      names[19] = "srcDirs";
      names[20] = "jni";
      names[21] = "main";
      names[22] = "sourceSets";
      names[23] = "android";
      names[24] = "getAbsolutePath";
      names[25] = "getParentFile";
      names[26] = "file";
      names[27] = "getAbsolutePath";
      names[28] = "file";
      names[29] = "getProjectDir";
      names[30] = "providedVariant";
      names[31] = "providedProject";
      names[32] = "unstrippedNativeLibsDir";
      names[33] = "providedExtension";
      names[34] = "getAbsolutePath";
      names[35] = "<$constructor$>";
      names[36] = "getProjectDir";
      names[37] = "unstrippedNativeLibsDir";
      names[38] = "providedExtension";
      names[39] = "getNativeLibsFallbackPath";
      names[40] = "hasProperty";
      names[41] = "externalNativeBuildProviders";
      names[42] = "getAbsolutePath";
      names[43] = "objFolder";
      names[44] = "get";
      names[45] = "getAt";
      names[46] = "externalNativeBuildProviders";
      names[47] = "hasProperty";
      names[48] = "externalNativeBuildTasks";
      names[49] = "getAbsolutePath";
      names[50] = "objFolder";
      names[51] = "getAt";
      names[52] = "externalNativeBuildTasks";
      names[53] = "<$constructor$>";
      names[54] = "getAbsolutePath";
      names[55] = "<$constructor$>";
      names[56] = "strippedNativeLibsDir";
      names[57] = "providedExtension";
      names[58] = "getAbsolutePath";
      names[59] = "<$constructor$>";
      names[60] = "getProjectDir";
      names[61] = "project";
      names[62] = "strippedNativeLibsDir";
      names[63] = "providedExtension";
      names[64] = "providedVariant";
      names[65] = "providedProject";
      names[66] = "getNativeLibsFallbackPath";
      names[67] = "resolveStrippedNativeLibsPathHelper";
      names[68] = "getAbsolutePath";
      names[69] = "<$constructor$>";
      names[70] = "hasProperty";
      names[71] = "android";
      names[72] = "<$constructor$>";
      names[73] = "getBuildDir";
      names[74] = "dirName";
      names[75] = "getAbsolutePath";
      names[76] = "<$constructor$>";
      names[77] = "artifacts";
      names[78] = "scope";
      names[79] = "variantData";
      names[80] = "respondsTo";
      names[81] = "metaClass";
      names[82] = "get";
      names[83] = "getFinalProduct";
      names[84] = "debug";
      names[85] = "logger";
      names[86] = "debug";
      names[87] = "logger";
      names[88] = "debug";
      names[89] = "logger";
      names[90] = "debug";
      names[91] = "logger";
      names[92] = "artifacts";
      names[93] = "scope";
      names[94] = "variantData";
      names[95] = "getMetaProperty";
      names[96] = "metaClass";
      names[97] = "respondsTo";
      names[98] = "metaClass";
      names[99] = "get";
      names[100] = "getFinalProduct";
      names[101] = "STRIPPED_NATIVE_LIBS";
      names[102] = "debug";
      names[103] = "logger";
      names[104] = "debug";
      names[105] = "logger";
      names[106] = "debug";
      names[107] = "logger";
      names[108] = "debug";
      names[109] = "logger";
   }

   private static CallSite[] $getCallSiteArray() {
      SoftReference reference = $callSiteArray;
      CallSiteArray array;
      // Handles both the first call and a reference the garbage collector has cleared; in either
      // case a fresh array is built and stored.
      if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
         array = $createCallSiteArray();
         $callSiteArray = new SoftReference<>(array);
      }
      return array.array;
   }

   /**
    * Task that generates the native symbol file used by Crashlytics to symbolicate native (NDK) stack traces
    */
   @Inject
   public GenerateSymbolFileTask(ProjectVariantState.Provider variantStateProvider) throws Throwable {
      super();
      CallSite[] sites = $getCallSiteArray();
      // Sets the task group to CrashlyticsPlugin's CRASHLYTICS_TASK_GROUP value, looked up as a
      // Groovy property.
      ScriptBytecodeAdapter.setGroovyObjectProperty(sites[0].callGetProperty(CrashlyticsPlugin.class),
            GenerateSymbolFileTask.class, this, "group");
      ScriptBytecodeAdapter.setGroovyObjectProperty("Generate native symbol file used by Crashlytics to symbolicate native (NDK) stack traces",
            GenerateSymbolFileTask.class, this, "description");
      // Nothing is resolved here, so the variant, project and extension are read only when the
      // action runs.
      this.stateProvider = variantStateProvider;
   }

   /**
    * Closure matching source directories that exist.
    */
   static class ExistsClosure extends Closure implements GeneratedClosure {
      private static SoftReference $callSiteArray;
      private static ClassInfo $staticClassInfo;
      public static transient boolean __$stMC;

      private static CallSiteArray $createCallSiteArray() {
         String[] names = new String[1];
         $createCallSiteArray_1(names);
         return new CallSiteArray(ExistsClosure.class, names);
      }

      private static void $createCallSiteArray_1(String[] names) {
         names[0] = "exists";
      }

      private static CallSite[] $getCallSiteArray() {
         SoftReference reference = $callSiteArray;
         CallSiteArray array;
         if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference<>(array);
         }
         return array.array;
      }

      public ExistsClosure(Object owner, Object thisObject) {
         super(owner, thisObject);
         $getCallSiteArray();
      }

      public Object doCall() throws Throwable {
         $getCallSiteArray();
         // Forwards null to the one-argument form.
         return doCall(null);
      }

      public Object doCall(Object dir) throws Throwable {
         // Returns whatever dir.exists() gives; find treats a true result as a match, so the first
         // existing jni source directory wins.
         return $getCallSiteArray()[0].call(dir);
      }
   }

   /**
    * Fallback base for native libs: the parent of the first existing directory in
    * android.sourceSets.main.jni.srcDirs, or the project directory when none exists. For example,
    * with src/main/jni present it returns the absolute path of src/main, and callers then append
    * obj or libs.
    */
   private static String getNativeLibsFallbackPath(Object project) throws Throwable {
      CallSite[] sites = $getCallSiteArray();
      Object jniSrcDir = sites[18].call(
            sites[19].callGetProperty(
                  sites[20].callGetProperty(
                        sites[21].callGetProperty(
                              sites[22].callGetProperty(
                                    sites[23].callGetProperty(project))))),
            new GenerateSymbolFileTask.ExistsClosure(GenerateSymbolFileTask.class, GenerateSymbolFileTask.class));
      // find returns null when no directory matches, which unboxes to false and selects the
      // project-directory branch; project.file resolves the value before its absolute path is
      // taken.
      return ShortTypeHandling.castToString(DefaultTypeTransformation.booleanUnbox(jniSrcDir)
            ? sites[24].call(sites[25].call(sites[26].call(project, jniSrcDir)))
            : sites[27].call(sites[28].call(project, sites[29].call(project))));
   }

   /**
    * Appends the argument as given, with no capitalization; for example, Release gives
    * generateCrashlyticsSymbolFileRelease.
    */
   public static String getTaskName(String forVariant) {
      $getCallSiteArray();
      return ShortTypeHandling.castToString(new GStringImpl(new Object[] { forVariant },
            new String[] { "generateCrashlyticsSymbolFile", "" }));
   }

   /**
    * Picks the stripped library directory in this order: the extension's strippedNativeLibsDir
    * under the project directory, then the path found through the variant's artifacts, then a
    * stripDebugSymbol intermediates folder when android has externalNativeBuild, and finally libs
    * under the fallback base.
    */
   private String resolveStrippedNativeLibsPath() throws Throwable {
      CallSite[] sites = $getCallSiteArray();
      // A non-null strippedNativeLibsDir overrides all detection; it is joined to this task's
      // project directory with new File(parent, child) and made absolute.
      if (ScriptBytecodeAdapter.compareNotEqual(sites[56].callGetProperty(
            sites[57].callGroovyObjectGetProperty(this.stateProvider)), null)) {
         return ShortTypeHandling.castToString(sites[58].call(
               sites[59].callConstructor(File.class, sites[60].call(sites[61].callGroovyObjectGetProperty(this)),
                     sites[62].callGetProperty(sites[63].callGroovyObjectGetProperty(this.stateProvider)))));
      } else {
         Object variant = sites[64].callGroovyObjectGetProperty(this.stateProvider);
         Object project = sites[65].callGroovyObjectGetProperty(this.stateProvider);
         // Computed before detection, so the jni source set is scanned even when a later branch
         // returns without using it.
         String nativeLibsFallbackPath = ShortTypeHandling
               .castToString(sites[66].callStatic(GenerateSymbolFileTask.class, project));
         Object nativeLibsPath = sites[67].callStatic(GenerateSymbolFileTask.class, project, variant);
         // Groovy truth applies here: a null or empty string from the helper moves on to the next
         // fallback.
         if (DefaultTypeTransformation.booleanUnbox(nativeLibsPath)) {
            return ShortTypeHandling.castToString(
                  sites[68].call(sites[69].callConstructor(File.class, nativeLibsPath)));
         } else {
            // For example, a variant whose dirName is release yields
            // <buildDir>/intermediates/transforms/stripDebugSymbol/release; unlike the other
            // branches, this returns the File's path as built, with no getAbsolutePath call.
            return DefaultTypeTransformation.booleanUnbox(sites[70].call(sites[71].callGetProperty(project),
                  "externalNativeBuild"))
                        ? ShortTypeHandling.castToString(sites[72]
                              .callConstructor(File.class,
                                    ScriptBytecodeAdapter.createPojoWrapper(
                                          ScriptBytecodeAdapter.castToType(sites[73].call(project), File.class),
                                          File.class),
                                    new GStringImpl(new Object[] { sites[74].callGetProperty(variant) },
                                          new String[] { "intermediates/transforms/stripDebugSymbol/", "" })))
                        : ShortTypeHandling.castToString(sites[75]
                              .call(sites[76].callConstructor(File.class, nativeLibsFallbackPath, "libs")));
         }
      }
   }

   /**
    * Resolve stripped native lib path for a given variant
    */
   private static String resolveStrippedNativeLibsPathHelper(Object project, Object variant) throws Throwable {
      // Tries two lookups of the STRIPPED_NATIVE_LIBS artifact on
      // variant.variantData.scope.artifacts. Each lookup is guarded so that a missing class or an
      // incompatible API only logs at debug level and moves on; the method returns null when
      // neither lookup yields a path.
      CallSite[] sites = $getCallSiteArray();

      try {
         // The first attempt treats STRIPPED_NATIVE_LIBS as a nested class with an INSTANCE
         // singleton; if that class is absent, Class.forName throws ClassNotFoundException and
         // control drops to the second attempt.
         Class<?> internalArtifactType = Class.forName(
               "com.android.build.gradle.internal.scope.InternalArtifactType$STRIPPED_NATIVE_LIBS");
         Object artifacts = sites[77].callGetProperty(
               sites[78].callGetProperty(
                     sites[79].callGetProperty(variant)));
         // respondsTo returns the matching methods, so an empty list counts as false; in that case
         // nothing is logged and the second attempt runs.
         if (DefaultTypeTransformation.booleanUnbox(sites[80].call(
               sites[81].callGetProperty(artifacts), artifacts,
               "getFinalProduct", ScriptBytecodeAdapter.getField(GenerateSymbolFileTask.class, internalArtifactType, "INSTANCE")))) {
            // The object from getFinalProduct is unwrapped with get(), and that value's string
            // form is logged and returned.
            Object resolvedStrippedNativeLibsPath = sites[82].call(sites[83].call(artifacts, ScriptBytecodeAdapter.getField(GenerateSymbolFileTask.class, internalArtifactType, "INSTANCE")));
            sites[84].call(sites[85].callGetProperty(project), new GStringImpl(new Object[]{resolvedStrippedNativeLibsPath}, new String[]{"Crashlytics resolved stripped native library path ", ""}));
            return ShortTypeHandling.castToString(resolvedStrippedNativeLibsPath);
         }
      } catch (LinkageError e) {
         sites[86].call(sites[87].callGetProperty(project), "Crashlytics could not resolve stripped native library path using AGP 3.6 APIs");
      } catch (ClassNotFoundException e) {
         sites[88].call(sites[89].callGetProperty(project), "Crashlytics could not resolve stripped native library path using AGP 3.6 APIs");
      } catch (MissingFieldException e) {
         sites[90].call(sites[91].callGetProperty(project), "Crashlytics could not resolve stripped native library path using AGP 3.6 APIs");
      }

      try {
         // The second attempt treats STRIPPED_NATIVE_LIBS as a static member of
         // InternalArtifactType itself, checked through its metaclass before use.
         Class<?> internalArtifactType = Class.forName("com.android.build.gradle.internal.scope.InternalArtifactType");
         Object artifacts = sites[92].callGetProperty(
               sites[93].callGetProperty(
                     sites[94].callGetProperty(variant)));
         // Both checks must pass; otherwise control falls through to the final debug log and a
         // null result.
         if (DefaultTypeTransformation.booleanUnbox(sites[95].call(
               sites[96].callGetProperty(internalArtifactType), "STRIPPED_NATIVE_LIBS"))
               && DefaultTypeTransformation.booleanUnbox(sites[97].call(
               sites[98].callGetProperty(artifacts), artifacts, "getFinalProduct", internalArtifactType))) {
            Object resolvedStrippedNativeLibsPath = sites[99].call(sites[100].call(artifacts, sites[101].callGetProperty(internalArtifactType)));
            sites[102].call(sites[103].callGetProperty(project), new GStringImpl(new Object[]{resolvedStrippedNativeLibsPath}, new String[]{"Crashlytics resolved stripped native library path ", ""}));
            return ShortTypeHandling.castToString(resolvedStrippedNativeLibsPath);
         }
      } catch (LinkageError e) {
         // Only LinkageError and ClassNotFoundException are caught here, so a
         // MissingFieldException from this attempt propagates to the caller.
         sites[104].call(sites[105].callGetProperty(project), "Crashlytics could not resolve stripped native library path using AGP 3.5 APIs");
      } catch (ClassNotFoundException e) {
         sites[106].call(sites[107].callGetProperty(project), "Crashlytics could not resolve stripped native library path using AGP 3.5 APIs");
      }

      sites[108].call(sites[109].callGetProperty(project), "Crashlytics could not automatically resolve stripped native library path");
      // Null tells resolveStrippedNativeLibsPath to try its externalNativeBuild and libs
      // fallbacks.
      return null;
   }

   /**
    * Picks the unstripped library directory: the extension's unstrippedNativeLibsDir under the
    * project directory, else the objFolder of the first external native build provider or task on
    * the variant, else obj under the fallback base.
    */
   private String resolveUnstrippedNativeLibsPath() throws Throwable {
      CallSite[] sites = $getCallSiteArray();
      Object variant = sites[30].callGroovyObjectGetProperty(this.stateProvider);
      Object project = sites[31].callGroovyObjectGetProperty(this.stateProvider);
      Object path;
      // The project here comes from the state provider, whereas the stripped resolver's override
      // branch uses this task's own project.
      if (ScriptBytecodeAdapter.compareNotEqual(sites[32].callGetProperty(sites[33].callGroovyObjectGetProperty(this.stateProvider)), null)) {
         path = sites[34].call(sites[35].callConstructor(File.class, sites[36].call(project), sites[37].callGetProperty(sites[38].callGroovyObjectGetProperty(this.stateProvider))));
      } else {
         String nativeLibsFallbackPath = ShortTypeHandling.castToString(sites[39].callStatic(GenerateSymbolFileTask.class, project));
         // hasProperty guards against variant types that lack the property; a null or empty
         // provider list then falls back to obj rather than trying externalNativeBuildTasks.
         if (DefaultTypeTransformation.booleanUnbox(sites[40].call(variant, "externalNativeBuildProviders"))) {
            if (!DefaultTypeTransformation.booleanUnbox(sites[41].callGetProperty(variant))) {
               // Wraps the absolute obj path in a File, which castToString at the end turns back
               // into its path, such as <base>/obj.
               path = sites[53].callConstructor(File.class, sites[54].call(sites[55].callConstructor(File.class, nativeLibsFallbackPath, "obj")));
            } else {
               // Only index 0 is read, through externalNativeBuildProviders[0].get().objFolder, so
               // any further native builds are ignored.
               path = sites[42].call(sites[43].callGetProperty(sites[44].call(sites[45].call(sites[46].callGetProperty(variant), Integer.valueOf(0)))));
            }
         } else if (DefaultTypeTransformation.booleanUnbox(sites[47].call(variant, "externalNativeBuildTasks")) && DefaultTypeTransformation.booleanUnbox(sites[48].callGetProperty(variant))) {
            // Same as the provider case, but reads the first task's objFolder directly, with no
            // get().
            path = sites[49].call(sites[50].callGetProperty(sites[51].call(sites[52].callGetProperty(variant), Integer.valueOf(0))));
         } else {
            path = sites[53].callConstructor(File.class, sites[54].call(sites[55].callConstructor(File.class, nativeLibsFallbackPath, "obj")));
         }
      }

      // Each branch leaves either a String or a File in path, and castToString converts either one
      // to a string.
      return ShortTypeHandling.castToString(path);
   }

   protected MetaClass getStaticMetaClass() {
      // A subclass gets a metaclass built for its own runtime class; only the exact class uses the
      // cached ClassInfo.
      if (this.getClass() != GenerateSymbolFileTask.class) {
         return ScriptBytecodeAdapter.initMetaClass(this);
      }
      ClassInfo info = $staticClassInfo;
      if (info == null) {
         info = ClassInfo.getClassInfo(GenerateSymbolFileTask.class);
         $staticClassInfo = info;
      }
      return info.getMetaClass();
   }

   @TaskAction
   public Object generateSymbols() throws Throwable {
      CallSite[] sites = $getCallSiteArray();
      // The fast path, taken when no custom metaclass is in effect, calls the resolvers directly;
      // the else branch makes the same calls through call sites so that metaclass overrides apply.
      // Both resolve the unstripped path, then the stripped path, then the output directory.
      if (!__$stMC && !BytecodeInterface8.disabledStandardMetaClass()) {
         String unstrippedNativeLibsPath = resolveUnstrippedNativeLibsPath();
         String strippedNativeLibsPath = resolveStrippedNativeLibsPath();
         // generateSymbolsFromDirectory receives the unstripped and stripped directories as Files
         // plus the nativeSymbols output directory, and its return value becomes the action's
         // result.
         return sites[14].call(sites[15].call(Buildtools.class),
               sites[16].callConstructor(File.class, unstrippedNativeLibsPath),
               sites[17].callConstructor(File.class, strippedNativeLibsPath),
               getSymbolFileOutputDir());
      } else {
         String unstrippedNativeLibsPath = ShortTypeHandling.castToString(sites[7].callCurrent(this));
         String strippedNativeLibsPath = ShortTypeHandling.castToString(sites[8].callCurrent(this));
         return sites[9].call(sites[10].call(Buildtools.class),
               sites[11].callConstructor(File.class, unstrippedNativeLibsPath),
               sites[12].callConstructor(File.class, strippedNativeLibsPath),
               sites[13].callCurrent(this));
      }
   }

   public MetaClass getMetaClass() {
      MetaClass metaClass = this.metaClass;
      if (metaClass != null) {
         return metaClass;
      }
      // Caches the result so later calls skip getStaticMetaClass until setMetaClass replaces it.
      return this.metaClass = getStaticMetaClass();
   }

   public Object getProperty(String name) {
      // Property reads from Groovy code go through the instance metaclass, so a metaclass set by
      // setMetaClass takes effect.
      return getMetaClass().getProperty(this, name);
   }

   public File getSymbolFileOutputDir() throws Throwable {
      CallSite[] sites = $getCallSiteArray();
      Object variant = sites[1].callGroovyObjectGetProperty(this.stateProvider);
      // For example, a variant named release becomes Release, which is passed with the task's
      // project to CrashlyticsPlugin.getCrashlyticsBuildDir.
      String variantName = ShortTypeHandling.castToString(sites[2].call(sites[3].callGetProperty(variant)));
      File crashlyticsBuildDir = (File) ScriptBytecodeAdapter.castToType(sites[4]
            .call(CrashlyticsPlugin.class, sites[5].callGroovyObjectGetProperty(this), variantName), File.class);
      // Symbols are written to a nativeSymbols child of that per-variant directory.
      return (File) ScriptBytecodeAdapter.castToType(sites[6]
            .callConstructor(File.class, crashlyticsBuildDir, "nativeSymbols"), File.class);
   }

   public Object invokeMethod(String name, Object args) {
      return getMetaClass().invokeMethod(this, name, args);
   }

   public void setMetaClass(MetaClass metaClass) {
      // The new metaclass affects getProperty and invokeMethod on this instance at once; passing
      // null makes getMetaClass rebuild the default on the next call.
      this.metaClass = metaClass;
   }

}
