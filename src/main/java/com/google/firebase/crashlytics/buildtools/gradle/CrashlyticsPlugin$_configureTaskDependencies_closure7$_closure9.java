/*
 * Closure applied to one assemble or bundle task of a variant, linking that task to the
 * Crashlytics upload task held in taskProvider. Both values come through Groovy References created
 * in configureTaskDependencies and shared with the per-name closure there. As a result, every task
 * configured for one variant sees the same flag and the same upload provider, read at the moment
 * doCall runs.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_configureTaskDependencies_closure7$_closure9 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_configureTaskDependencies_closure7$_closure9(Object _outerInstance, Object _thisObject, Reference hasInferredDependency, Reference taskProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.hasInferredDependency = hasInferredDependency;
        this.taskProvider = taskProvider;
    }

    /**
     * The no-argument form lets Groovy invoke the closure without a task. It forwards null as the
     * task.
     */
    public Object doCall() {
        $getCallSiteArray();
        return this.doCall(null);
    }

    // An inferred dependency makes the task depend on the upload; otherwise the upload finalizes it.
    public Object doCall(Object task) {
        CallSite[] sites = $getCallSiteArray();
        // booleanUnbox applies Groovy truth, so a null flag counts as false and selects
        // finalizedBy. With dependsOn the upload runs before the task; with finalizedBy Gradle
        // schedules it after the task completes.
        return DefaultTypeTransformation.booleanUnbox(this.hasInferredDependency.get()) ? sites[0].call(task, this.taskProvider.get()) : sites[1].call(task, this.taskProvider.get());
    }

    public Object getHasInferredDependency() {
        $getCallSiteArray();
        return this.hasInferredDependency.get();
    }

    public Object getTaskProvider() {
        $getCallSiteArray();
        return this.taskProvider.get();
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[2];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_configureTaskDependencies_closure7$_closure9.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Index 0 serves the inferred case and index 1 the other case. Keep both aligned with the
        // ternary in doCall.
        names[0] = "dependsOn";
        names[1] = "finalizedBy";
    }

    private static CallSite[] $getCallSiteArray() {
        SoftReference reference = $callSiteArray;
        CallSiteArray array = null;
        // Rebuilds the table when it is absent or when the garbage collector has cleared it.
        if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference(array);
        }

        return array.array;
    }

    private static ClassInfo $staticClassInfo;
    private static SoftReference $callSiteArray;
    private Reference hasInferredDependency;
    private Reference taskProvider;
    public static transient boolean __$stMC;
}
