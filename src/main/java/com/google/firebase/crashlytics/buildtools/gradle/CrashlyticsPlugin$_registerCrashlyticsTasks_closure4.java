/*
 * Closure run once for each name in CrashlyticsExtension.EXTENSION_PROPERTIES while the plugin
 * builds its registration log line. It looks the name up on the variant's provided extension and
 * appends the name and its value to a StringBuilder that registerCrashlyticsTasks owns and logs
 * afterwards. The builder and the variant state provider both arrive as Groovy References shared
 * with that method, so repeated calls accumulate text in a single builder.
 */
package com.google.firebase.crashlytics.buildtools.gradle;

import groovy.lang.Closure;
import groovy.lang.Reference;

import java.lang.ref.SoftReference;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.GeneratedClosure;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;

@SuppressWarnings("UnnecessaryGroovyImport")
public class CrashlyticsPlugin$_registerCrashlyticsTasks_closure4 extends Closure
        implements GeneratedClosure {
    public CrashlyticsPlugin$_registerCrashlyticsTasks_closure4(Object _outerInstance, Object _thisObject, Reference registerMsg, Reference variantStateProvider) {
        super(_outerInstance, _thisObject);
        $getCallSiteArray();
        this.registerMsg = registerMsg;
        this.variantStateProvider = variantStateProvider;
    }

    public Object doCall(Object name) {
        CallSite[] sites = $getCallSiteArray();
        // The GString interleaves its strings with its values. A name n whose value is true
        // appends "[n : true] ", and a null value appends "[n : null] ". Entries accumulate in
        // iteration order, each followed by a space.
        return sites[0].call(this.registerMsg.get(), new GStringImpl(new Object[]{name, sites[1].call(sites[2].callGetProperty(this.variantStateProvider.get()), name)}, new String[]{"[", " : ", "] "}));
    }

    public StringBuilder getRegisterMsg() {
        $getCallSiteArray();
        return (StringBuilder) ScriptBytecodeAdapter.castToType(this.registerMsg.get(), StringBuilder.class);
    }

    public ProjectVariantState.Provider getVariantStateProvider() {
        $getCallSiteArray();
        return (ProjectVariantState.Provider) ScriptBytecodeAdapter.castToType(this.variantStateProvider.get(), ProjectVariantState.Provider.class);
    }

    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[3];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CrashlyticsPlugin$_registerCrashlyticsTasks_closure4.class, names);
    }

    private static void $createCallSiteArray_1(String[] names) {
        // Index 2 reads providedExtension, index 1 looks the name up on it, and index 0 appends
        // the text. Keep all three aligned with doCall.
        names[0] = "append";
        names[1] = "getProperty";
        names[2] = "providedExtension";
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
    private Reference registerMsg;
    private Reference variantStateProvider;
    public static transient boolean __$stMC;
}
