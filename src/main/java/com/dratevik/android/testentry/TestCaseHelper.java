/*
 * Discovers test cases by reflection: each enabled class in the given package annotated with
 * UITestCase is created through its no-argument constructor. Each one is placed in a TestGroup
 * named by the annotation's title. Groups with equal titles are merged by TestCaseBox.addGroup, so
 * two classes both titled "Network" end up as one group holding both cases.
 */
package com.dratevik.android.testentry;

import android.content.Context;

import com.dratevik.android.testentry.annotation.UITestCase;
import com.dratevik.android.testentry.utils.ClassFinder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;

public class TestCaseHelper {

    public static TestCaseBox loadTestCases(Context context, String packageName) {
        TestCaseBox testCaseBox = new TestCaseBox();
        UITestCase itc;
        for (Class<?> c : ClassFinder.findAnnotated(context, packageName, UITestCase.class)) {
            Annotation annotation = c.getAnnotation(UITestCase.class);
            if (annotation instanceof UITestCase) {
                itc = (UITestCase) annotation;
                // Disabled cases are skipped entirely, so they get no group.
                if (!itc.enabled()) continue;
                TestGroup group = new TestGroup(itc.title());
                try {
                    Constructor<?> constructor = c.getDeclaredConstructor();
                    if(constructor != null) {
                        ITestCase t = (ITestCase) constructor.newInstance();
                        group.add(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                testCaseBox.addGroup(group);
            }
        }
        return testCaseBox;
    }
}
