/*
 * Declares an empty class with no fields or methods.
 */
package com.dallavan.hcn.pub.activity.familydoctor;

public class Event {
}
