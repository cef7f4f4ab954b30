/*
 * Closure that fetches a variant's final APK_MAPPING artifact. It reads APK_MAPPING from the class
 * held in internalArtifactType, passes that value to variant.getFinalArtifact, and calls get on
 * what comes back. configureUploadTask builds this closure only after checking that the variant
 * responds to getFinalArtifact and that the class has an APK_MAPPING meta-property. It then wraps
 * the closure in project.provider, so the lookup waits until the provider is queried.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_configureUploadTask_closure6 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_configureUploadTask_closure6(Object _outerInstance, Object _thisObject, Reference variant, Reference internalArtifactType) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.variant = variant;
        this.internalArtifactType = internalArtifactType;
    }

    public Object doCall() {
        $getCallSiteArray();
        return this.doCall(null);
    }

    public Object doCall(Object it) {
        CallSite[] sites = $getCallSiteArray();
        // internalArtifactType holds a Class object, so the property read on it yields the static
        // APK_MAPPING member. The outer get unwraps the value that getFinalArtifact returns.
        return sites[0].call(sites[1].call(this.variant.get(), sites[2].callGetProperty(this.internalArtifactType.get())));
    }

    public Object getInternalArtifactType() {
        $getCallSiteArray();
        return this.internalArtifactType.get();
    }

    public Object getVariant() {
        $getCallSiteArray();
        return this.variant.get();
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[3];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_configureUploadTask_closure6.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Index 2 is evaluated first, index 1 next, and index 0 last. Keep this order aligned with
        // doCall.
        names[0] = "get";
        names[1] = "getFinalArtifact";
        names[2] = "APK_MAPPING";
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
    private Reference variant;
    private Reference internalArtifactType;
    public static transient boolean __$stMC;
}
