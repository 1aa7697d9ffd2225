/*
 * Runtime-retained class annotation holding the layout resource id that AnnotationManager inflates
 * for that class.
 */
package com.obdera.med.phone.app.extra;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectLayout {
	int value();
}
