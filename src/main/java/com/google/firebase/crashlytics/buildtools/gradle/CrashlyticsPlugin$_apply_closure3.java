/*
 * Closure run for each Android application variant. It wraps the project and the variant in a new
 * ProjectVariantState.Provider and hands both to the plugin's registerCrashlyticsTasks, which
 * registers that variant's Crashlytics tasks. The project arrives through a Groovy Reference
 * created in the plugin's apply method, so doCall and getProject read the value held there at call
 * time.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.gradle.api.Project;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_apply_closure3 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_apply_closure3(Object _outerInstance, Object _thisObject, Reference project) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.project = project;
    }

    public Object doCall(Object variant) {
        CallSite[] sites = $getCallSiteArray();
        // The constructor call site builds the provider from the project and the variant.
        // castToType only checks and narrows the dynamically typed result.
        ProjectVariantState.Provider variantStateProvider = (ProjectVariantState.Provider) ScriptBytecodeAdapter.castToType(sites[0].callConstructor(ProjectVariantState.Provider.class, this.project.get(), variant), ProjectVariantState.Provider.class);
        // callCurrent dispatches registerCrashlyticsTasks from the closure, so it resolves to the
        // owning plugin instance. Its return value becomes the closure's result.
        return sites[1].callCurrent(this, this.project.get(), variantStateProvider);
    }

    public Project getProject() {
        $getCallSiteArray();
        return (Project) ScriptBytecodeAdapter.castToType(this.project.get(), Project.class);
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[2];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_apply_closure3.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Index 0 is the constructor marker used by callConstructor, and index 1 is the plugin
        // method name. Both must line up with the sites[i] used in doCall.
        names[0] = "<$constructor$>";
        names[1] = "registerCrashlyticsTasks";
    }

    private static CallSite[] $getCallSiteArray() {
        SoftReference reference = $callSiteArray;
        CallSiteArray array = null;
        // Recreates the call-site table when it was never built or when its soft reference was
        // cleared under memory pressure.
        if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference(array);
        }

        return array.array;
    }

    private static ClassInfo $staticClassInfo;
    private static SoftReference $callSiteArray;
    private Reference project;
    public static transient boolean __$stMC;
}
