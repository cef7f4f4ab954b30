/*
 * Tasks run one at a time in this JVM, each at most once per call to run; disabled tasks and
 * onlyIf conditions are not honored, and mustRunAfter and shouldRunAfter are ignored.
 */
package stubs;

import groovy.lang.Closure;
import groovy.lang.GroovyShell;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.logging.LogLevel;
import org.gradle.internal.logging.events.LogEvent;
import org.gradle.internal.logging.events.OutputEventListener;
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext;
import org.gradle.testfixtures.ProjectBuilder;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Gradle's command line: `GradleMain <project folder> [--debug] <task>...` sets the
 * systemProp. entries of the folder's gradle.properties, evaluates its build.gradle against a
 * project made with ProjectBuilder, fires afterEvaluate, then runs the named tasks, each after its
 * dependencies and before its finalizers. It has no daemon, cache or up-to-date checks.
 */
public class GradleMain {
  public static void main(String[] args) throws IOException {
    List<String> taskNames = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
    if(taskNames.remove("--debug")) {
      showDebugLog();
    }
    Project project = configure(new File(args[0]));
    try {
      run(project, taskNames);
      System.out.println("BUILD SUCCESSFUL");
    } catch (TaskFailure failure) {
      System.out.println("FAILURE: " + failure.getMessage());
      System.exit(1);
    }
  }

  // Like gradle --debug, less Gradle's own messages: debug and info messages go to standard output too.
  public static void showDebugLog() {
    OutputEventListenerBackedLoggerContext context = (OutputEventListenerBackedLoggerContext) LoggerFactory.getILoggerFactory();
    OutputEventListener console = context.getOutputEventListener();
    context.setLevel(LogLevel.DEBUG);
    context.setOutputEventListener(event -> {
      if(event instanceof LogEvent && event.getLogLevel().compareTo(LogLevel.LIFECYCLE) < 0 && !((LogEvent) event).getCategory().startsWith("org.gradle")) {
        System.out.println(event.getLogLevel() + " " + ((LogEvent) event).getMessage());
      } else {
        console.onOutput(event);
      }
    });
  }

  public static Project configure(File projectDir) throws IOException {
    File properties = new File(projectDir, "gradle.properties");
    if(properties.isFile()) {
      Properties values = new Properties();
      try (Reader reader = new FileReader(properties)) {
        values.load(reader);
      }
      for(String name : values.stringPropertyNames()) {
        if(name.startsWith("systemProp.")) {
          System.setProperty(name.substring("systemProp.".length()), values.getProperty(name));
        }
      }
    }
    Path userHome = Files.createTempDirectory("gradle-user-home");
    Project project = ProjectBuilder.builder().withName(projectDir.getCanonicalFile().getName()).withProjectDir(projectDir.getCanonicalFile()).withGradleUserHomeDir(userHome.toFile()).build();
    String script = Files.readString(new File(projectDir, "build.gradle").toPath());
    // Only build.gradle is read, with no settings file, init scripts or subprojects.
    project.configure(project, (Closure<?>) new GroovyShell().evaluate("{ ->\n" + script + "\n}"));
    ((ProjectInternal) project).getProjectEvaluationBroadcaster().afterEvaluate(project, project.getState());
    return project;
  }

  // Returns the tasks in the order they ran.
  public static List<String> run(Project project, List<String> taskNames) {
    Set<Task> ran = new LinkedHashSet<>();
    for(String taskName : taskNames) {
      execute(project.getTasks().getByName(taskName), ran);
    }
    List<String> order = new ArrayList<>();
    ran.forEach(task -> order.add(task.getName()));
    return order;
  }

  private static void execute(Task task, Set<Task> ran) {
    if(ran.contains(task)) {
      return;
    }
    for(Task dependency : new TreeSet<>(task.getTaskDependencies().getDependencies(task))) {
      execute(dependency, ran);
    }
    ran.add(task);
    System.out.println("> Task " + task.getPath());
    try {
      for(Action<? super Task> action : task.getActions()) {
        action.execute(task);
      }
    } catch (RuntimeException e) {
      Throwable cause = e;
      while(cause.getCause() != null && cause.getMessage() == null) {
        cause = cause.getCause();
      }
      // A failing action ends the run before the task's finalizers, which Gradle would still run
      // after a failure.
      throw new TaskFailure("Execution failed for task '" + task.getPath() + "': " + cause.getMessage(), e);
    }
    for(Task finalizer : new TreeSet<>(task.getFinalizedBy().getDependencies(task))) {
      execute(finalizer, ran);
    }
  }

  public static class TaskFailure extends RuntimeException {
    TaskFailure(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
