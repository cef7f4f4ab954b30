/*
 * Closure run for each Android product flavor, which creates a CrashlyticsExtension named
 * CrashlyticsExtension.EXTENSION_NAME on that flavor's extensions container, so flavors can carry
 * their own Crashlytics settings alongside build types. Every call inside goes through a
 * soft-cached table of Groovy call sites that is indexed by position.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_apply_closure2 extends Closure
        implements GeneratedClosure {
    /**
     * Both arguments are the plugin instance. Fetching the call sites here only fills the shared
     * cache early.
     */
    public CrashlyticsPlugin$_apply_closure2(Object _outerInstance, Object _thisObject) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
    }

    public Object doCall(Object productFlavor) {
        CallSite[] sites = $getCallSiteArray();
        // Resolves to productFlavor.extensions.create(EXTENSION_NAME, CrashlyticsExtension), and
        // the new extension object becomes the closure's result.
        return sites[0].call(sites[1].callGetProperty(productFlavor), sites[2].callGetProperty(CrashlyticsExtension.class), CrashlyticsExtension.class);
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[3];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_apply_closure2.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Each index must match the sites[i] used in doCall. Changing one without the other makes
        // doCall call the wrong member.
        names[0] = "create";
        names[1] = "extensions";
        names[2] = "EXTENSION_NAME";
    }

    private static CallSite[] $getCallSiteArray() {
        SoftReference reference = $callSiteArray;
        CallSiteArray array = null;
        // Rebuilds the table when it was never built or when the garbage collector has cleared the
        // soft reference.
        if (reference == null || (array = (CallSiteArray) reference.get()) == null) {
            array = $createCallSiteArray();
            $callSiteArray = new SoftReference(array);
        }

        return array.array;
    }

    private static ClassInfo $staticClassInfo;
    private static SoftReference $callSiteArray;
    public static transient boolean __$stMC;
}
