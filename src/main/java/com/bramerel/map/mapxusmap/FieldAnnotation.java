/*
 * Marks fields with one required string value; both the Kotlin and the Java retention are RUNTIME,
 * so the value can be read by reflection at run time.
 */
package com.bramerel.map.mapxusmap;

import java.lang.annotation.ElementType;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.Retention;
import kotlin.annotation.Target;

@Retention(AnnotationRetention.RUNTIME)
@Target(
   allowedTargets = {AnnotationTarget.FIELD}
)
@java.lang.annotation.Retention(RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(ElementType.FIELD)
public @interface FieldAnnotation {
   String value();
}
