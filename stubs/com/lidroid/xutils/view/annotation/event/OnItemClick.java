/*
 * Stand-in for the xUtils 2 annotation OnItemClick, written for this app (the library is not
 * served by any registry). Marks a method public void m(AdapterView<?>, View, int, long) as item
 * click listener of the AdapterViews with these ids.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int[] value();
}
