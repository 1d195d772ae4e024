package com.dratevik.android.testentry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *  标注作为UI测试用例的类
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface UITestCase {
    /** 用例名称 */
    String title() default "基本用例";

    /** 用例是否启用 */
    boolean enabled() default true;
}
