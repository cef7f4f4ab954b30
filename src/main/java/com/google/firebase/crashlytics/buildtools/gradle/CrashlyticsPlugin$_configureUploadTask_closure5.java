/*
 * Closure that turns a user-declared mapping file path into a file collection. Given the project,
 * it resolves the path with project.file and wraps the result with project.files.
 * configureUploadTask passes the closure to project.provider, so the lookup waits until the
 * provider is queried. The project and the path are held in Groovy References shared with that
 * method.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_configureUploadTask_closure5 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_configureUploadTask_closure5(Object _outerInstance, Object _thisObject, Reference project, Reference declaredMappingFile) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.project = project;
        this.declaredMappingFile = declaredMappingFile;
    }

    public Object doCall() {
        $getCallSiteArray();
        return this.doCall(null);
    }

    /**
     * The argument is ignored, and the result depends only on the two captured references.
     * project.file resolves a relative path against the project directory: for example,
     * build/m.txt in project directory /p gives /p/build/m.txt.
     */
    public Object doCall(Object it) {
        CallSite[] sites = $getCallSiteArray();
        return sites[0].call(this.project.get(), sites[1].call(this.project.get(), this.declaredMappingFile.get()));
    }

    public String getDeclaredMappingFile() {
        $getCallSiteArray();
        // castToString leaves null as null, so an absent path is returned as null.
        return ShortTypeHandling.castToString(this.declaredMappingFile.get());
    }

    public Object getProject() {
        $getCallSiteArray();
        return this.project.get();
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[2];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_configureUploadTask_closure5.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Index 1 (file) runs first, and its result feeds index 0 (files). Keep both aligned with
        // doCall.
        names[0] = "files";
        names[1] = "file";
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
    private Reference project;
    private Reference declaredMappingFile;
    public static transient boolean __$stMC;
}
