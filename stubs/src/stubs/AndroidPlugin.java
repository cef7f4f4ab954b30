/*
 * The registered tasks have no actions, so merging resources, assembling and bundling do nothing,
 * and nothing writes the mapping file whose path getMappingFileProvider gives.
 */
package stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.DefaultTask;
import org.gradle.api.DomainObjectSet;
import org.gradle.api.Named;
import org.gradle.api.NamedDomainObjectContainer;
import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.file.FileCollection;
import org.gradle.api.file.SourceDirectorySet;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskProvider;

/**
 * Stand-in for the Android Gradle plugin (id com.android.application). It gives the project an
 * android block with defaultConfig, buildTypes (debug and release from the start), productFlavors
 * and sourceSets.main.jni, and after evaluation one application variant per build type and flavor,
 * each with its merge resources, assemble and bundle tasks. It builds no app.
 */
public class AndroidPlugin implements Plugin<Project> {
  @Override
  public void apply(Project project) {
    AndroidExtension android = project.getExtensions().create("android", AndroidExtension.class, project);
    project.afterEvaluate(evaluated -> android.createVariants());
  }

  private static String capitalize(String text) {
    return Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }

  public static class AndroidExtension {
    private final Project project;
    private final ProductFlavor defaultConfig;
    private final NamedDomainObjectContainer<BuildType> buildTypes;
    private final NamedDomainObjectContainer<ProductFlavor> productFlavors;
    private final DomainObjectSet<ApplicationVariant> applicationVariants;
    private final Map<String, SourceSet> sourceSets;

    @Inject
    public AndroidExtension(Project project) {
      ObjectFactory objects = project.getObjects();
      this.project = project;
      this.defaultConfig = objects.newInstance(ProductFlavor.class, "defaultConfig");
      this.buildTypes = objects.domainObjectContainer(BuildType.class, name -> objects.newInstance(BuildType.class, name));
      this.productFlavors = objects.domainObjectContainer(ProductFlavor.class, name -> objects.newInstance(ProductFlavor.class, name));
      this.applicationVariants = objects.domainObjectSet(ApplicationVariant.class);
      // Only a main source set with a jni folder exists, held in a map that cannot be changed,
      // unlike the plugin's sourceSets container.
      this.sourceSets = Map.of("main", new SourceSet(objects.sourceDirectorySet("jni", "jni").srcDir(project.file("src/main/jni"))));
      this.buildTypes.create("debug");
      this.buildTypes.create("release");
    }

    public ProductFlavor getDefaultConfig() {
      return defaultConfig;
    }

    public void defaultConfig(Action<? super ProductFlavor> action) {
      action.execute(defaultConfig);
    }

    public NamedDomainObjectContainer<BuildType> getBuildTypes() {
      return buildTypes;
    }

    public void buildTypes(Action<? super NamedDomainObjectContainer<BuildType>> action) {
      action.execute(buildTypes);
    }

    public NamedDomainObjectContainer<ProductFlavor> getProductFlavors() {
      return productFlavors;
    }

    public void productFlavors(Action<? super NamedDomainObjectContainer<ProductFlavor>> action) {
      action.execute(productFlavors);
    }

    public DomainObjectSet<ApplicationVariant> getApplicationVariants() {
      return applicationVariants;
    }

    public Map<String, SourceSet> getSourceSets() {
      return sourceSets;
    }

    /**
     * Each variant gets at most one flavor and there are no flavor dimensions, so flavors are
     * never combined as the plugin combines them, and required settings such as compileSdk are
     * never checked.
     */
    void createVariants() {
      for(BuildType buildType : buildTypes) {
        if(productFlavors.isEmpty()) {
          applicationVariants.add(new ApplicationVariant(project, buildType, null));
        }
        for(ProductFlavor flavor : productFlavors) {
          applicationVariants.add(new ApplicationVariant(project, buildType, flavor));
        }
      }
    }
  }

  public static class ProductFlavor implements Named {
    private final String name;

    @Inject
    public ProductFlavor(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }
  }

  public static class BuildType extends ProductFlavor {
    private boolean minifyEnabled;

    @Inject
    public BuildType(String name) {
      super(name);
    }

    public boolean isMinifyEnabled() {
      return minifyEnabled;
    }

    public void setMinifyEnabled(boolean minifyEnabled) {
      this.minifyEnabled = minifyEnabled;
    }
  }

  public static class SourceSet {
    private final SourceDirectorySet jni;

    SourceSet(SourceDirectorySet jni) {
      this.jni = jni;
    }

    public SourceDirectorySet getJni() {
      return jni;
    }
  }

  public static class MergeResources extends DefaultTask {
    private File outputDir;

    @Internal
    public File getOutputDir() {
      return outputDir;
    }
  }

  public static class ApplicationVariant {
    private final Project project;
    private final String name;
    private final String dirName;
    private final BuildType buildType;
    private final List<ProductFlavor> productFlavors = new ArrayList<>();
    private final TaskProvider<MergeResources> mergeResourcesProvider;
    private final Map<String, Object> variantData;

    ApplicationVariant(Project project, BuildType buildType, ProductFlavor flavor) {
      this.project = project;
      this.buildType = buildType;
      this.name = flavor == null ? buildType.getName() : flavor.getName() + capitalize(buildType.getName());
      this.dirName = flavor == null ? buildType.getName() : flavor.getName() + "/" + buildType.getName();
      if(flavor != null) {
        productFlavors.add(flavor);
      }
      String taskSuffix = capitalize(name);
      this.mergeResourcesProvider = project.getTasks().register("merge" + taskSuffix + "Resources", MergeResources.class,
              task -> task.outputDir = new File(project.getLayout().getBuildDirectory().getAsFile().get(), "intermediates/res/merged/" + dirName));
      TaskProvider<?> assemble = project.getTasks().register("assemble" + taskSuffix, task -> task.dependsOn(mergeResourcesProvider));
      TaskProvider<?> bundle = project.getTasks().register("bundle" + taskSuffix, task -> task.dependsOn(mergeResourcesProvider));
      this.variantData = Map.of("scope", Map.of("taskContainer", Map.of("assembleTask", assemble, "bundleTask", bundle)));
    }

    public String getName() {
      return name;
    }

    public String getDirName() {
      return dirName;
    }

    public BuildType getBuildType() {
      return buildType;
    }

    public List<ProductFlavor> getProductFlavors() {
      return productFlavors;
    }

    public TaskProvider<MergeResources> getMergeResourcesProvider() {
      return mergeResourcesProvider;
    }

    public Map<String, Object> getVariantData() {
      return variantData;
    }

    public Provider<FileCollection> getMappingFileProvider() {
      return project.provider(() -> project.files(new File(project.getLayout().getBuildDirectory().getAsFile().get(),
              "outputs/mapping/" + dirName + "/mapping.txt")));
    }

    // The merge task then runs after the tasks that build these folders.
    public void registerGeneratedResFolders(FileCollection folders) {
      mergeResourcesProvider.configure(task -> task.dependsOn(folders));
    }
  }
}
