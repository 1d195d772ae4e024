/*
 * Lists the classes in the app's own dex file whose names contain a given substring, loading each
 * one with Class.forName. findSubclasses and findAnnotated both call findClasses and then narrow
 * its list to direct subclasses of one class or to classes carrying one annotation. Errors are
 * printed rather than thrown, so callers always get a list, possibly empty or partial.
 */
package com.dratevik.android.testentry.utils;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 类查找
 */
public class ClassFinder {
    public static final String LOG_TAG = "CLASS_FIND";

    public static List<Class> findSubclasses(Context context, String packageFilter, Class superClass) {
        List<Class> list = new ArrayList<Class>();
        List<Class> classes = findClasses(context, packageFilter);
        for (Class cls : classes) {
            // The superclass is compared with ==, so only direct subclasses match; a class two
            // levels down, or one that only implements an interface, is left out.
            if ((cls != null) && (cls.getSuperclass() == superClass)) {
                Log.d(LOG_TAG, "Found: " + cls.getName());
                list.add(cls);
            }
        }
        return list;
    }

    public static <T extends Annotation> List<Class> findAnnotated(Context context, String packageFilter, Class<T> annotation) {
        List<Class> list = new ArrayList<Class>();
        List<Class> classes = findClasses(context, packageFilter);
        for (Class cls : classes) {
            // getAnnotation sees only annotations kept at runtime, such as UITestCase; since
            // UITestCase is not marked @Inherited, a subclass of an annotated class is not found.
            if ((cls != null) && (cls.getAnnotation(annotation) != null)) {
                Log.d(LOG_TAG, "Found: " + cls.getName());
                list.add(cls);
            }
        }
        return list;
    }


    public static List<Class> findClasses(Context context, String packageFilter) {
        List<Class> classList = new ArrayList<Class>();
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> classNames = dexFile.entries();
            while (classNames.hasMoreElements()) {
                String className = classNames.nextElement();
                // A plain substring test on the full binary name, so nested classes such as
                // Outer$1 inside the package match as well.
                if (className.contains(packageFilter)) {
                    // A ClassNotFoundException here is caught outside the loop, which ends the
                    // scan and returns only the classes loaded so far.
                    Class clazz = Class.forName(className);
                    classList.add(clazz);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The dex file is closed whether or not the scan failed.
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return classList;
    }

}
