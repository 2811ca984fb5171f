/*
 * Marker annotation for fields, kept at run time so reflection can find them; it carries no
 * values.
 */
package com.evvotro.gov.ui.treeview.tree.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeId {
}
