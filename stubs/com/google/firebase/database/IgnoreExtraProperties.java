/*
 * Stand-in for the Firebase Realtime Database annotation (not Google's code): marks a model class
 * whose stored properties without a matching setter or field are skipped when read.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
