/*
 * Stand-in for the annotations of the run-time permission library (com.example.annotation, not served):
 * marks the method called when the permissions of a request code are granted.
 */
package com.example.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionGranted {
    int value();
}
