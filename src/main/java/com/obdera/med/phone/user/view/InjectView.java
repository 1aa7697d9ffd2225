/*
 * Field-level runtime annotation holding the view id that InjectViewManager looks up and assigns
 * to that field.
 */
package com.obdera.med.phone.user.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {
	int value();
}
