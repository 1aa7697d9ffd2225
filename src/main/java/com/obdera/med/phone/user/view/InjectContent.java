/*
 * Class-level runtime annotation holding the layout resource id that InjectViewManager inflates as
 * the root view.
 */
package com.obdera.med.phone.user.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectContent {
	int value();
}
