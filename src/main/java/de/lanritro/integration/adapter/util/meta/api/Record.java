package de.lanritro.integration.adapter.util.meta.api;

/**
 * A record: a group of columns and nested records.
 */
public interface Record extends Container {
}
