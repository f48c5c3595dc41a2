/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro.integration.adapter.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One value offered for a parameter, with the name shown for it. */
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowedPropertyValue {
	String displayName() default "";

	String value();
}
