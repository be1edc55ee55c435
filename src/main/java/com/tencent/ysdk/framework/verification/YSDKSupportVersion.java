/*
 * Marks the YSDK version a type or method is first supported from; it is kept at runtime so
 * reflection can read value().
 */
package com.tencent.ysdk.framework.verification;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注接口从哪个 YSDK 版本开始支持, 例如 @YSDKSupportVersion("1.3.3")
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface YSDKSupportVersion {
    String value();
}
