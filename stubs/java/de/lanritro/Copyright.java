/*
 * Stand-in for the integration server's API: written from this project's callers, not the server's code.
 */
package de.lanritro;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Carries a copyright notice on a class. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Copyright {
	String value();
}
