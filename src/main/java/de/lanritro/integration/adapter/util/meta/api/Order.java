package de.lanritro.integration.adapter.util.meta.api;

/**
 * The order of the children of a container: fixed as in the descriptor, or loose (told apart by
 * their identifier).
 */
public enum Order {
	FIXED, LOOSE;

	public boolean isLoose() {
		return this == LOOSE;
	}
}
