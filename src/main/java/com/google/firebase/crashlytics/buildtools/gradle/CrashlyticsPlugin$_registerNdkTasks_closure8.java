/*
 * Closure passed to configure on the native symbol upload task, giving that task a dependency on
 * the symbol generation task. The generation task provider is held in a Groovy Reference created
 * in registerNdkTasks and is read when the closure runs, not when it is built.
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
import org.gradle.api.tasks.TaskProvider;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_registerNdkTasks_closure8 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_registerNdkTasks_closure8(Object _outerInstance, Object _thisObject, Reference generateSymbolsTaskProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.generateSymbolsTaskProvider = generateSymbolsTaskProvider;
    }

    /**
     * The no-argument form forwards null, because the argument is not used.
     */
    public Object doCall() {
        $getCallSiteArray();
        return this.doCall(null);
    }

    public Object doCall(Object it) {
        CallSite[] sites = $getCallSiteArray();
        // dependsOn is dispatched dynamically from the closure. When configure runs it with the
        // upload task as delegate, that task gains a dependency on the generation provider, so
        // symbol generation runs first.
        return sites[0].callCurrent(this, this.generateSymbolsTaskProvider.get());
    }

    public TaskProvider getGenerateSymbolsTaskProvider() {
        $getCallSiteArray();
        return (TaskProvider) ScriptBytecodeAdapter.castToType(this.generateSymbolsTaskProvider.get(), TaskProvider.class);
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[1];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_registerNdkTasks_closure8.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // The single name must stay at index 0 to match doCall.
        names[0] = "dependsOn";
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
    private Reference generateSymbolsTaskProvider;
    public static transient boolean __$stMC;
}
