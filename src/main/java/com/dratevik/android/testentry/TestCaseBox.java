/*
 * Keeps test cases grouped by category name in insertion order, storing only TestGroup values. put
 * routes an item to its category's group, creating the group on first use. addGroup merges a group
 * into an existing one of the same name.
 */
package com.dratevik.android.testentry;

import android.text.TextUtils;

import java.util.LinkedHashMap;

public class TestCaseBox extends LinkedHashMap<String, ITestCase> {

    private TestGroup baseGroup;

    @Override
    public ITestCase put(String category, ITestCase item) {
        // A null item is dropped and nothing is stored.
        if (item == null) {
            return item;
        }
        if (item instanceof TestGroup) {
            addGroup((TestGroup) item);
        } else if (TextUtils.isEmpty(category)) {
            // Items with an empty category share one lazily created group that carries the default
            // name.
            if (baseGroup == null) {
                baseGroup = new TestGroup();
                addGroup(baseGroup);
            }
            baseGroup.add(item);
        } else if (containsKey(category)) {
            ((TestGroup) get(category)).add(item);
        } else {
            TestGroup group = new TestGroup(category);
            group.add(item);
            addGroup(group);
        }
        return item;
    }

    public void addGroup(TestGroup group) {
        if (group == null) return;
        if (containsKey(group.getName())) {
            ((TestGroup) get(group.getName())).addAll(group);
        } else {
            // super.put bypasses the overridden put, which would send the group back into addGroup
            // and recurse without end.
            super.put(group.getName(), group);
        }

    }
}
