package com.google.firebase.crashlytics.buildtools.gradle;

import com.google.firebase.crashlytics.buildtools.Buildtools;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.GenerateSymbolFileTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.InjectMappingFileIdTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.UploadMappingFileTask;
import com.google.firebase.crashlytics.buildtools.gradle.tasks.UploadSymbolFileTask;
import com.google.firebase.crashlytics.buildtools.log.CrashlyticsLogger;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;
import groovy.lang.Reference;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.BytecodeInterface8;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.file.FileCollection;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.TaskProvider;

@SuppressWarnings({"UnnecessaryGroovyImport", "unchecked"})
public class CrashlyticsPlugin
        implements Plugin<Project>, GroovyObject {
  private static final String SUPPORT_EMAIL = "support@vendor.example";

  private static final String PLUGIN_ID = "com.google.firebase.crashlytics";

  private static final String CRASHLYTICS_TASK_GROUP = "Firebase Crashlytics";

  // getTargetResDir joins this under buildDir. The leading slash does no harm, because
  // File(String, String) appends the child to the parent.
  private static final String CRASHLYTICS_BUILD_DATA_DIR = "/generated/crashlytics/res";

  // getTargetResDir probes for this method name and the next one with respondsTo before deciding
  // where resources go.
  private static final String REGISTER_RES_GENERATING_TASK_METHOD_NAME = "registerResGeneratingTask";

  private static final String REGISTER_GENERATED_RES_FOLDERS_METHOD_NAME = "registerGeneratedResFolders";

  // Set in apply. configureBuildtools and registerNdkTasks read this field instead of receiving
  // the project as an argument.
  private Object project;

  private Object externalPluginsState;

  // Holds the project-level Crashlytics settings: either the extension found under EXTENSION_NAME
  // or, when that lookup is Groovy-false, a fresh CrashlyticsExtension.
  private Object pluginProperties;

  private Object deferredDependencyConfiguration;

  // The project-related fields stay null until apply runs. The meta-class is resolved here so that
  // dynamic property and method dispatch works from construction on.
  public CrashlyticsPlugin() {
    $getCallSiteArray();
    this.project = null;
    this.externalPluginsState = null;
    this.pluginProperties = null;
    this.deferredDependencyConfiguration = ScriptBytecodeAdapter.createList(new Object[0]);
    this.metaClass = this.$getStaticMetaClass();
  }

  @Override
  public void apply(Project project) {
    // The Reference lets the variant closure share the same project holder.
    Reference projectRef = new Reference(project);
    CallSite[] sites = $getCallSiteArray();
    this.project = projectRef.get();
    // While the standard meta-class is in force, configureBuildtools is called directly. Otherwise
    // the call goes through dynamic dispatch, so a meta-class override of it takes effect.
    // configureBuildtools reads this.project, which is why the assignment above comes first.
    if(!__$stMC && !BytecodeInterface8.disabledStandardMetaClass()) {
      this.configureBuildtools();
    } else {
      sites[0].callCurrent(this);
    }

    this.externalPluginsState = sites[1].call(ExternalPluginsState.class, projectRef.get());
    // Creates the project-level extension. The getProperty call on the next line reads it back
    // under the same name.
    sites[2].call(sites[3].callGetProperty(projectRef.get()), sites[4].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
    Object declaredProperties = sites[5].call(projectRef.get(), sites[6].callGetProperty(CrashlyticsExtension.class));
    // Under Groovy truth, a null lookup falls back to a new CrashlyticsExtension with its default
    // values.
    this.pluginProperties = !DefaultTypeTransformation.booleanUnbox(declaredProperties)
            ? sites[7].callConstructor(CrashlyticsExtension.class) : declaredProperties;
    if(DefaultTypeTransformation.booleanUnbox(sites[8].callGetProperty(this.externalPluginsState))) {
      ScriptBytecodeAdapter.setProperty("4.5.38", null, this.pluginProperties, "obfuscatorVersion");
      ScriptBytecodeAdapter.setProperty("dexguard", null, this.pluginProperties, "obfuscatorId");
    }

    // Also creates the extension under android.defaultConfig, so the default config carries the
    // same settings type as build types and flavors.
    sites[9].call(sites[10].callGetProperty(sites[11].callGetProperty(sites[12].callGetProperty(projectRef.get()))), sites[13].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
    CrashlyticsPlugin$_apply_closure1 buildTypeClosure = new CrashlyticsPlugin$_apply_closure1(this, this);
    // Gradle's all runs the closure for build types that already exist and for any added later.
    // The same holds for the flavor and variant collections below.
    sites[14].call(sites[15].callGetProperty(sites[16].callGetProperty(projectRef.get())), buildTypeClosure);
    CrashlyticsPlugin$_apply_closure2 productFlavorClosure = new CrashlyticsPlugin$_apply_closure2(this, this);
    sites[17].call(sites[18].callGetProperty(sites[19].callGetProperty(projectRef.get())), productFlavorClosure);
    CrashlyticsPlugin$_apply_closure3 variantClosure = new CrashlyticsPlugin$_apply_closure3(this, this, projectRef);
    // Each application variant gets its tasks through the variant closure, which builds a
    // ProjectVariantState.Provider and calls registerCrashlyticsTasks.
    sites[20].call(sites[21].callGetProperty(sites[22].callGetProperty(projectRef.get())), variantClosure);
  }

  // Chooses where the mapping file comes from, registers the upload task and links it to the
  // variant's build tasks. Sources are tried in this order: a mappingFile declared on the
  // extension, the variant's getMappingFileProvider, and the internal APK_MAPPING final artifact.
  // hasInferredDependency is true for the two variant-supplied sources and false for a declared
  // path.
  private void configureUploadTask(Object project, Object uploadTaskName, Object mappingFileId, Object variantState) {
    // Any Throwable, including ClassNotFoundException from Class.forName below, reaches the catch
    // and is rethrown unchanged by rethrow$.
    try {
      Reference projectRef = new Reference(project);
      CallSite[] sites = $getCallSiteArray();
      Reference variant = new Reference(sites[67].callGetProperty(variantState));
      Reference internalArtifactType = new Reference(null);
      // castToString keeps null as null. An empty string is also Groovy-false, so the check below
      // treats it the same as no declared file.
      Reference declaredMappingFile = new Reference(ShortTypeHandling.castToString(sites[68].callGetProperty(sites[69].callGetProperty(variantState))));
      Provider mappingFileProvider;
      boolean hasInferredDependency;
      if(!DefaultTypeTransformation.booleanUnbox(declaredMappingFile.get())) {
        // respondsTo returns the list of matching methods, and an empty list is Groovy-false. A
        // variant without getMappingFileProvider therefore falls through to the artifact lookup.
        if(DefaultTypeTransformation.booleanUnbox(sites[71].call(sites[72].callGetProperty(variant.get()), variant.get(), "getMappingFileProvider"))) {
          mappingFileProvider = (Provider)ScriptBytecodeAdapter.castToType(sites[73].call(variant.get()), Provider.class);
          hasInferredDependency = true;
        } else {
          // Fall back to the internal APK_MAPPING artifact when the variant offers no mapping file provider.
          Class artifactTypeClass = Class.forName("com.android.build.gradle.internal.scope.InternalArtifactType");
          // Storing the class in the shared Reference lets the artifact closure read APK_MAPPING
          // from it later.
          internalArtifactType.set(artifactTypeClass);
          // All three checks must pass: the class itself, a getFinalArtifact method that accepts
          // it, and a non-null APK_MAPPING meta-property on it. If any check fails, no source is
          // found.
          if(DefaultTypeTransformation.booleanUnbox(artifactTypeClass)
                  && DefaultTypeTransformation.booleanUnbox(sites[74].call(sites[75].callGetProperty(variant.get()), variant.get(), "getFinalArtifact", internalArtifactType.get()))
                  && DefaultTypeTransformation.booleanUnbox(sites[76].call(sites[77].callGetProperty(internalArtifactType.get()), "APK_MAPPING"))) {
            CrashlyticsPlugin$_configureUploadTask_closure6 artifactClosure = new CrashlyticsPlugin$_configureUploadTask_closure6(this, this, variant, internalArtifactType);
            // project.provider defers the artifact lookup until the provider is queried.
            mappingFileProvider = (Provider)ScriptBytecodeAdapter.castToType(sites[78].call(projectRef.get(), artifactClosure), Provider.class);
            hasInferredDependency = true;
          } else {
            mappingFileProvider = null;
            hasInferredDependency = false;
          }
        }
      } else {
        CrashlyticsPlugin$_configureUploadTask_closure5 declaredFileClosure = new CrashlyticsPlugin$_configureUploadTask_closure5(this, this, projectRef, declaredMappingFile);
        // The declared path is resolved against the project by the mapping-file closure, and only
        // when the provider is queried.
        mappingFileProvider = (Provider)ScriptBytecodeAdapter.castToType(sites[70].call(projectRef.get(), declaredFileClosure), Provider.class);
        hasInferredDependency = false;
      }

      // When no source is found, a warning is logged that begins with this class's fully qualified
      // name, and no upload task is registered. The inject task registered earlier by
      // registerMappingFileTasks remains.
      if(!DefaultTypeTransformation.booleanUnbox(mappingFileProvider)) {
        sites[79].call(Buildtools.class, new GStringImpl(new Object[]{sites[80].callGetProperty(sites[81].callGroovyObjectGetProperty(this))}, new String[]{"", " could not resolve mapping file provider"}), null);
        return;
      }

      // tasks.register receives the name, the task type and three constructor arguments for
      // UploadMappingFileTask: the variant, the mapping id and the provider.
      Object uploadTaskProvider = sites[82].call(sites[83].callGetProperty(projectRef.get()), new Object[]{uploadTaskName, UploadMappingFileTask.class, variant.get(), mappingFileId, mappingFileProvider});
      // Called as a static method on the class. The flag is boxed because the parameter is typed
      // Object.
      sites[84].callStatic(CrashlyticsPlugin.class, variant.get(), uploadTaskProvider, Boolean.valueOf(hasInferredDependency));
    } catch (Throwable thrown) {
      // rethrow$ throws the original Throwable itself. The throw keyword here only gives Java a
      // terminating statement on this path.
      throw rethrow$(thrown);
    }
  }

    public Object getDeferredDependencyConfiguration() {
        return this.deferredDependencyConfiguration;
    }

    public Object getExternalPluginsState() {
        return this.externalPluginsState;
    }

    public Object getPluginProperties() {
        return this.pluginProperties;
    }

    public Object getProject() {
        return this.project;
    }

    public void setDeferredDependencyConfiguration(Object deferredDependencyConfiguration) {
        this.deferredDependencyConfiguration = deferredDependencyConfiguration;
    }

    public void setExternalPluginsState(Object externalPluginsState) {
        this.externalPluginsState = externalPluginsState;
    }

    public void setPluginProperties(Object pluginProperties) {
        this.pluginProperties = pluginProperties;
    }

    // Replacing the project after apply changes which project configureBuildtools and
    // registerNdkTasks use.
    public void setProject(Object project) {
        this.project = project;
    }

  // Registers, for one variant, a task that writes the mapping file id into generated resources,
  // followed by the upload task when upload is enabled. variantName is the capitalized form that
  // task names are built from.
  public void registerMappingFileTasks(String variantName, ProjectVariantState.Provider variantState) {
    CallSite[] sites = $getCallSiteArray();
    boolean mappingFileUploadEnabled = DefaultTypeTransformation.booleanUnbox(
            ScriptBytecodeAdapter.compareEqual(sites[45].callGetProperty(sites[46].callGetProperty(variantState)), null)
            ? sites[47].callCurrent(this, variantState)
            : sites[48].call(Boolean.class, sites[49].callGetProperty(sites[50].callGetProperty(variantState))));
    // Enabled variants get a fresh id from Buildtools.generateMappingFileId. Disabled variants get
    // the constant DUMMY_MAPPING_ID, so their resources still receive an id.
    String mappingFileId = ShortTypeHandling.castToString(mappingFileUploadEnabled
            ? sites[51].call(sites[52].call(Buildtools.class))
            : sites[53].callGetProperty(Buildtools.class));
    // This method takes the project from the variant state, not from the project field.
    Object project = sites[54].callGetProperty(variantState);
    sites[55].call(Buildtools.class, new GStringImpl(new Object[]{Boolean.valueOf(mappingFileUploadEnabled), mappingFileId}, new String[]{"Mapping File Upload Enabled: ", "; id: ", ""}));
    String taskName = ShortTypeHandling.castToString(sites[56].call(InjectMappingFileIdTask.class, variantName));
    // register passes variantState and mappingFileId as constructor arguments to
    // InjectMappingFileIdTask.
    TaskProvider injectMappingFileIdTask = (TaskProvider)ScriptBytecodeAdapter.castToType(sites[57].call(sites[58].callGetProperty(project), taskName, InjectMappingFileIdTask.class, variantState, mappingFileId), TaskProvider.class);
    File targetResDir = (File)ScriptBytecodeAdapter.castToType(sites[59].call(CrashlyticsPlugin.class, project, sites[60].callGetProperty(variantState)), File.class);
    // builtBy ties the resource folder to the inject task, so Gradle runs the inject task before
    // anything that consumes those generated resources.
    sites[61].call(sites[62].callGetProperty(variantState), sites[63].call(sites[64].call(project, targetResDir), injectMappingFileIdTask));
    if(mappingFileUploadEnabled) {
      this.configureUploadTaskCall(sites, project, variantName, mappingFileId, variantState);
    }
  }

  private void configureUploadTaskCall(CallSite[] sites, Object project, String variantName, Object mappingFileId, Object variantState) {
    // Builds the upload task name from the variant name and hands everything to
    // configureUploadTask. This method reuses the caller's call-site array, so slots 65 and 66
    // must stay in the class table.
    sites[65].callCurrent(this, project, sites[66].call(UploadMappingFileTask.class, variantName), mappingFileId, variantState);
  }

  // Registers native symbol generation and upload tasks for one variant. It does so only when
  // nativeSymbolUploadEnabled on the variant's extension is Groovy-true, so a null setting counts
  // as disabled.
  public void registerNdkTasks(String variantName, ProjectVariantState.Provider variantState) {
    CallSite[] sites = $getCallSiteArray();
    boolean nativeSymbolUploadEnabled = DefaultTypeTransformation.booleanUnbox(sites[89].callGetProperty(sites[90].callGetProperty(variantState)));
    sites[91].call(Buildtools.class, new GStringImpl(new Object[]{Boolean.valueOf(nativeSymbolUploadEnabled)}, new String[]{"Crashlytics native symbol uploading enabled: ", ""}));
    if(!nativeSymbolUploadEnabled) {
      return;
    }

    String symbolGeneratorTaskName = ShortTypeHandling.castToString(sites[92].call(GenerateSymbolFileTask.class, variantName));
    // Uses the project field set in apply, whereas registerMappingFileTasks reads providedProject
    // from the variant state.
    Reference generateSymbolsTaskProvider = new Reference(ScriptBytecodeAdapter.castToType(sites[93].call(sites[94].callGetProperty(project), symbolGeneratorTaskName, GenerateSymbolFileTask.class, variantState), TaskProvider.class));
    String uploadTaskName = ShortTypeHandling.castToString(sites[95].call(UploadSymbolFileTask.class, variantName));
    // get realizes the generation task during configuration so that its symbol output directory
    // can be read. That directory becomes a constructor argument of the upload task.
    File symbolFileOutputDir = (File)ScriptBytecodeAdapter.castToType(sites[96].call(sites[97].call(generateSymbolsTaskProvider.get())), File.class);
    TaskProvider uploadSymbolsTask = (TaskProvider)ScriptBytecodeAdapter.castToType(sites[98].call(sites[99].callGetProperty(project), uploadTaskName, UploadSymbolFileTask.class, variantState, symbolFileOutputDir), TaskProvider.class);
    CrashlyticsPlugin$_registerNdkTasks_closure8 dependencyClosure = new CrashlyticsPlugin$_registerNdkTasks_closure8(this, this, generateSymbolsTaskProvider);
    // configure runs the dependency closure against the upload task, making the upload task depend
    // on the generation task.
    sites[100].call(uploadSymbolsTask, dependencyClosure);
  }

  // For each supported task name present in the variant's variantData.scope.taskContainer, links
  // the upload task to it. Missing names are skipped, so a variant with none of them gets no link.
  private static void configureTaskDependencies(Object variant, Object uploadTaskProvider, Object hasInferredDependency) {
    Reference uploadTaskProviderRef = new Reference(uploadTaskProvider);
    Reference hasInferredDependencyRef = new Reference(hasInferredDependency);
    CallSite[] sites = $getCallSiteArray();
    List supportedTaskNames = (List)ScriptBytecodeAdapter.createList(new Object[]{"assembleTask", "bundleTask", "bundleLibraryTask"});
    // variantData.scope.taskContainer is reached through dynamic properties. The References let
    // the closures below share the container, the flag and the upload provider.
    Reference taskContainerRef = new Reference(sites[85].callGetProperty(sites[86].callGetProperty(sites[87].callGetProperty(variant))));

    // Hooks the upload task onto each supported task that exists for the variant.
    class _configureTaskDependencies_closure7 extends Closure implements GeneratedClosure {
      /**
       * The enclosing method is static, so the closure is built with the plugin class as both its
       * owner and its this object.
       */
      public _configureTaskDependencies_closure7(Object _outerInstance, Object _thisObject, Reference taskContainer, Reference hasInferredDependency, Reference taskProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.taskContainer = taskContainer;
        this.hasInferredDependency = hasInferredDependency;
        this.taskProvider = taskProvider;
      }

      public Object doCall() {
        $getCallSiteArray();
        return this.doCall(null);
      }

      public Object doCall(Object taskName) {
        CallSite[] sites = $getCallSiteArray();
        // getAt is Groovy's subscript operator and looks the task up on the container by property
        // name. A null entry is Groovy-false and is skipped.
        Object task = sites[0].call(this.taskContainer.get(), taskName);
        if(DefaultTypeTransformation.booleanUnbox(task)) {
          // configure attaches the linking closure to this task. Passing getThisObject keeps the
          // plugin class as that closure's this object.
          return sites[1].call(task, new CrashlyticsPlugin$_configureTaskDependencies_closure7$_closure9(this, this.getThisObject(), this.hasInferredDependency, this.taskProvider));
        }
        return null;
      }

      public Object getHasInferredDependency() {
        $getCallSiteArray();
        return this.hasInferredDependency.get();
      }

      public Object getTaskContainer() {
        $getCallSiteArray();
        return this.taskContainer.get();
      }

      public Object getTaskProvider() {
        $getCallSiteArray();
        return this.taskProvider.get();
      }

      private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[2];
        $createCallSiteArray_1(names);
        return new CallSiteArray(_configureTaskDependencies_closure7.class, names);
      }

      private static void $createCallSiteArray_1(String[] names) {
        // Index 0 looks the task up and index 1 configures it. Keep both aligned with doCall.
        names[0] = "getAt";
        names[1] = "configure";
      }

      private static CallSite[] $getCallSiteArray() {
        SoftReference reference = $callSiteArray;
        CallSiteArray array = null;
        // Rebuilds the table when it is absent or when the garbage collector has cleared it.
        if(reference == null || (array = (CallSiteArray)reference.get()) == null) {
          array = $createCallSiteArray();
          $callSiteArray = new SoftReference(array);
        }

        return array.array;
      }

      private static ClassInfo $staticClassInfo;
      private static SoftReference $callSiteArray;
      public static transient boolean __$stMC;
      private Reference taskContainer;
      private Reference hasInferredDependency;
      private Reference taskProvider;
    }

    // each runs the closure for every supported name, in list order.
    sites[88].call(supportedTaskNames, new _configureTaskDependencies_closure7(CrashlyticsPlugin.class, CrashlyticsPlugin.class, taskContainerRef, hasInferredDependencyRef, uploadTaskProviderRef));
  }

  // Lazily restores the meta-class when it is null, for example after setMetaClass(null) or after
  // deserialization.
  public MetaClass getMetaClass() {
    MetaClass metaClass = this.metaClass;
    if(metaClass != null) {
      return metaClass;
    } else {
      this.metaClass = this.$getStaticMetaClass();
      return this.metaClass;
    }
  }

  public void setMetaClass(MetaClass metaClass) {
    this.metaClass = metaClass;
  }

  // Property reads, property writes and method calls by name all go through the current
  // meta-class. Replacing it with setMetaClass changes how all three resolve.
  public Object getProperty(String name) {
    return this.getMetaClass().getProperty(this, name);
  }

  public void setProperty(String name, Object value) {
    this.getMetaClass().setProperty(this, name, value);
  }

  public Object invokeMethod(String name, Object args) {
    return this.getMetaClass().invokeMethod(this, name, args);
  }

  // Per-variant entry point called from the variant closure. It logs the variant's effective
  // Crashlytics settings, then registers mapping file tasks and NDK tasks, in that order.
  public void registerCrashlyticsTasks(Project project, ProjectVariantState.Provider variantStateProvider) {
    Reference variantStateProviderRef = new Reference(variantStateProvider);
    CallSite[] sites = $getCallSiteArray();
    // Groovy's capitalize upper-cases only the first letter, so freeDebug becomes FreeDebug. Task
    // names are built from this form.
    String variantName = ShortTypeHandling.castToString(sites[34].call(sites[35].callGetProperty(sites[36].callGetProperty(variantStateProviderRef.get()))));
    // For a project display name P and variant Debug, the builder starts as "Registering
    // Crashlytics tasks for P, variant Debug: ".
    Reference registerMsg = new Reference(ScriptBytecodeAdapter.castToType(sites[37].callConstructor(StringBuilder.class, new GStringImpl(new Object[]{sites[38].call(project), variantName}, new String[]{"Registering Crashlytics tasks for ", ", variant ", ": "})), StringBuilder.class));
    Object extensionProperties = sites[40].callGetProperty(CrashlyticsExtension.class);
    CrashlyticsPlugin$_registerCrashlyticsTasks_closure4 appendClosure = new CrashlyticsPlugin$_registerCrashlyticsTasks_closure4(this, this, registerMsg, variantStateProviderRef);
    // each runs the append closure once per extension property name, and every call appends to the
    // same builder.
    sites[39].call(extensionProperties, appendClosure);
    // The complete line is logged once, after every property has been appended.
    sites[41].call(Buildtools.class, sites[42].call(registerMsg.get()));
    // registerMappingFileTasks runs before registerNdkTasks. Both calls go through dynamic
    // dispatch.
    sites[43].callCurrent(this, variantName, variantStateProviderRef.get());
    sites[44].callCurrent(this, variantName, variantStateProviderRef.get());
  }

  // Installs a DEBUG-level Gradle logger into Buildtools, logs which project is being configured,
  // and records this plugin package's implementation title and version as client info. It reads
  // the project field, so apply sets that field before calling it. Package title and version come
  // from the jar manifest and are null when the manifest does not declare them.
  public void configureBuildtools() {
    CallSite[] sites = $getCallSiteArray();
    sites[23].call(Buildtools.class, sites[24].callConstructor(CrashlyticsGradleLogger.class, sites[25].callGetProperty(CrashlyticsLogger.Level.class)));
    GStringImpl configuringMsg = new GStringImpl(new Object[]{PLUGIN_ID, sites[27].callGetProperty(project)}, new String[]{"Configuring ", " for ", ""});
    sites[26].call(Buildtools.class, configuringMsg);
    Package buildtoolsPackage = (Package)ScriptBytecodeAdapter.castToType(sites[28].call(sites[29].callCurrent(this)), Package.class);
    sites[30].call(sites[31].call(Buildtools.class), sites[32].call(buildtoolsPackage), sites[33].call(buildtoolsPackage));
  }

  public static String getCRASHLYTICS_TASK_GROUP() {
    return CrashlyticsPlugin.CRASHLYTICS_TASK_GROUP;
  }

  // Builds buildDir/crashlytics/<variantName>: for buildDir /p/build and variant debug, the result
  // is /p/build/crashlytics/debug. The directory is not created on disk.
  public static File getCrashlyticsBuildDir(Object project, Object variantName) {
    CallSite[] sites = $getCallSiteArray();
    Object buildDir = sites[106].callGetProperty(project);
    Object crashlyticsDir = sites[105].callConstructor(File.class, buildDir, "crashlytics");
    Object variantDir = sites[104].callConstructor(File.class, crashlyticsDir, variantName);
    return (File)ScriptBytecodeAdapter.castToType(variantDir, File.class);
  }

  // Chooses the folder that receives a variant's generated Crashlytics resources. respondsTo
  // yields the list of matching methods, and an empty list is false. Each flag is therefore true
  // only when the variant has that method with exactly those parameter types.
  public static File getTargetResDir(Object project, Object variant) {
    CallSite[] sites = $getCallSiteArray();
    boolean canRegisterResFolders = DefaultTypeTransformation.booleanUnbox(sites[115].call(sites[116].callGetProperty(variant), variant, REGISTER_GENERATED_RES_FOLDERS_METHOD_NAME, FileCollection.class));
    boolean canRegisterResTask = DefaultTypeTransformation.booleanUnbox(sites[117].call(sites[118].callGetProperty(variant), variant, REGISTER_RES_GENERATING_TASK_METHOD_NAME, Task.class, File[].class));
    // The merge resources task is looked up even when the dedicated folder ends up being used.
    Object mergeResourcesTask = sites[119].callStatic(CrashlyticsPlugin.class, variant);
    Object resDir;
    // Use a dedicated generated resources folder when the variant can register one,
    // otherwise write into the merge resources task's output directory.
    if(BytecodeInterface8.isOrigZ() && !__$stMC && !BytecodeInterface8.disabledStandardMetaClass()) {
      // When neither registration method is available, resources go into the merge task's own
      // output directory.
      if(!(canRegisterResFolders || canRegisterResTask)) {
        resDir = sites[129].callGetProperty(mergeResourcesTask);
      } else {
        // buildDir is converted to a String before joining. For buildDir /p/build and a variant
        // dirName of debug, the result is /p/build/generated/crashlytics/res/debug.
        Object dataDir = sites[126].callConstructor(File.class, ScriptBytecodeAdapter.createPojoWrapper(ShortTypeHandling.castToString(sites[127].callGetProperty(project)), String.class), CRASHLYTICS_BUILD_DATA_DIR);
        resDir = sites[125].callConstructor(File.class, dataDir, sites[128].callGetProperty(variant));
      }
    } else if(!(canRegisterResFolders || canRegisterResTask)) {
      resDir = sites[124].callGetProperty(mergeResourcesTask);
    } else {
      // Same computation as the branch above, reached through the dynamic-dispatch call sites.
      Object dataDir = sites[121].callConstructor(File.class, ScriptBytecodeAdapter.createPojoWrapper(ShortTypeHandling.castToString(sites[122].callGetProperty(project)), String.class), CRASHLYTICS_BUILD_DATA_DIR);
      resDir = sites[120].callConstructor(File.class, dataDir, sites[123].callGetProperty(variant));
    }

    return (File)ScriptBytecodeAdapter.castToType(resDir, File.class);
  }

  // Sized to 130 entries so that indices 0 through 129 resolve. Adding a call site means growing
  // this size and assigning its name below.
  private static CallSiteArray $createCallSiteArray() {
    String[] names = new String[130];
    $createCallSiteArray_1(names);
    return new CallSiteArray(CrashlyticsPlugin.class, names);
  }

  private static void $createCallSiteArray_1(String[] names) {
    // names[i] is the member that sites[i] calls or reads, matched by position. Names repeat
    // because every call location has its own slot.
    names[0] = "configureBuildtools";
    names[1] = "deriveFrom";
    names[2] = "create";
    names[3] = "extensions";
    names[4] = "EXTENSION_NAME";
    names[5] = "getProperty";
    names[6] = "EXTENSION_NAME";
    names[7] = "<$constructor$>";
    names[8] = "dexguardPresent";
    names[9] = "create";
    names[10] = "extensions";
    names[11] = "defaultConfig";
    names[12] = "android";
    names[13] = "EXTENSION_NAME";
    names[14] = "all";
    names[15] = "buildTypes";
    names[16] = "android";
    names[17] = "all";
    names[18] = "productFlavors";
    names[19] = "android";
    names[20] = "all";
    names[21] = "applicationVariants";
    names[22] = "android";
    names[23] = "setLogger";
    names[24] = "<$constructor$>";
    names[25] = "DEBUG";
    names[26] = "logD";
    names[27] = "displayName";
    names[28] = "getPackage";
    names[29] = "getClass";
    names[30] = "setBuildtoolsClientInfo";
    names[31] = "getInstance";
    names[32] = "getImplementationTitle";
    names[33] = "getImplementationVersion";
    names[34] = "capitalize";
    names[35] = "name";
    names[36] = "providedVariant";
    names[37] = "<$constructor$>";
    names[38] = "getDisplayName";
    names[39] = "each";
    names[40] = "EXTENSION_PROPERTIES";
    names[41] = "logD";
    names[42] = "toString";
    names[43] = "registerMappingFileTasks";
    names[44] = "registerNdkTasks";
    names[45] = "mappingFileUploadEnabled";
    names[46] = "providedExtension";
    names[47] = "isObfuscating";
    names[48] = "valueOf";
    names[49] = "mappingFileUploadEnabled";
    names[50] = "providedExtension";
    names[51] = "generateMappingFileId";
    names[52] = "getInstance";
    names[53] = "DUMMY_MAPPING_ID";
    names[54] = "providedProject";
    names[55] = "logD";
    names[56] = "getTaskName";
    names[57] = "register";
    names[58] = "tasks";
    names[59] = "getTargetResDir";
    names[60] = "providedVariant";
    names[61] = "registerGeneratedResFolders";
    names[62] = "providedVariant";
    names[63] = "builtBy";
    names[64] = "files";
    names[65] = "configureUploadTask";
    names[66] = "getTaskName";
    names[67] = "providedVariant";
    names[68] = "mappingFile";
    names[69] = "providedExtension";
    names[70] = "provider";
    names[71] = "respondsTo";
    names[72] = "metaClass";
    names[73] = "getMappingFileProvider";
    names[74] = "respondsTo";
    names[75] = "metaClass";
    names[76] = "getMetaProperty";
    names[77] = "metaClass";
    names[78] = "provider";
    names[79] = "logW";
    names[80] = "name";
    names[81] = "class";
    names[82] = "register";
    names[83] = "tasks";
    names[84] = "configureTaskDependencies";
    names[85] = "taskContainer";
    names[86] = "scope";
    names[87] = "variantData";
    names[88] = "each";
    names[89] = "nativeSymbolUploadEnabled";
    names[90] = "providedExtension";
    names[91] = "logD";
    names[92] = "getTaskName";
    names[93] = "register";
    names[94] = "tasks";
    names[95] = "getTaskName";
    names[96] = "getSymbolFileOutputDir";
    names[97] = "get";
    names[98] = "register";
    names[99] = "tasks";
    names[100] = "configure";
    names[101] = "dexguardPresent";
    names[102] = "agpObfuscationEnabled";
    names[103] = "get";
    names[104] = "<$constructor$>";
    names[105] = "<$constructor$>";
    names[106] = "buildDir";
    names[107] = "hasProperty";
    names[108] = "get";
    names[109] = "mergeAssetsProvider";
    names[110] = "mergeAssets";
    names[111] = "hasProperty";
    names[112] = "get";
    names[113] = "mergeResourcesProvider";
    names[114] = "mergeResources";
    names[115] = "respondsTo";
    names[116] = "metaClass";
    names[117] = "respondsTo";
    names[118] = "metaClass";
    names[119] = "getMergeResourcesTask";
    names[120] = "<$constructor$>";
    names[121] = "<$constructor$>";
    names[122] = "buildDir";
    names[123] = "dirName";
    names[124] = "outputDir";
    names[125] = "<$constructor$>";
    names[126] = "<$constructor$>";
    names[127] = "buildDir";
    names[128] = "dirName";
    names[129] = "outputDir";
  }

  private static CallSite[] $getCallSiteArray() {
    SoftReference reference = $callSiteArray;
    CallSiteArray array = null;
    // Rebuilds the table when it is absent or when the garbage collector has cleared it.
    if(reference == null || (array = (CallSiteArray)reference.get()) == null) {
      array = $createCallSiteArray();
      $callSiteArray = new SoftReference(array);
    }

    return array.array;
  }

  private boolean isObfuscating(ProjectVariantState.Provider state) {
    CallSite[] sites = $getCallSiteArray();
    return DefaultTypeTransformation.booleanUnbox(sites[101].callGetProperty(this.externalPluginsState))
            || DefaultTypeTransformation.booleanUnbox(sites[102].callGetProperty(sites[103].call(state)));
  }

  private static Task getMergeResourcesTask(Object variant) {
    CallSite[] sites = $getCallSiteArray();
    // hasProperty returns a meta-property or null. When mergeResourcesProvider exists, its get()
    // realizes the task; otherwise the mergeResources property is read directly.
    return (Task)ScriptBytecodeAdapter.castToType(DefaultTypeTransformation.booleanUnbox(sites[111].call(variant, "mergeResourcesProvider"))?sites[112].call(sites[113].callGetProperty(variant)):sites[114].callGetProperty(variant), Task.class);
  }

  private Task getMergeAssetsTask(Object variant) {
    CallSite[] sites = $getCallSiteArray();
    return (Task)ScriptBytecodeAdapter.castToType(DefaultTypeTransformation.booleanUnbox(sites[107].call(variant, "mergeAssetsProvider"))?sites[108].call(sites[109].callGetProperty(variant)):sites[110].callGetProperty(variant), Task.class);
  }

  // A subclass gets its own meta-class from the runtime. For this exact class, the ClassInfo is
  // cached in a static field and its meta-class is reused.
  protected MetaClass $getStaticMetaClass() {
    if(this.getClass() != CrashlyticsPlugin.class) {
      return ScriptBytecodeAdapter.initMetaClass(this);
    }
    ClassInfo info = $staticClassInfo;
    if(info == null) {
      info = ClassInfo.getClassInfo(CrashlyticsPlugin.class);
      $staticClassInfo = info;
    }
    return info.getMetaClass();
  }

  // Erasure turns the generic cast into a no-op, so any Throwable, checked or not, is thrown as it
  // is, without being declared or wrapped.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static ClassInfo $staticClassInfo;
  private static SoftReference $callSiteArray;
  // Transient, so a deserialized instance starts with null here and getMetaClass rebuilds it.
  private transient MetaClass metaClass;
  public static transient boolean __$stMC;
}
