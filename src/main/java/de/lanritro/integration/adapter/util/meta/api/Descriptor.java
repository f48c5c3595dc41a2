package de.lanritro.integration.adapter.util.meta.api;

/**
 * The root of a descriptor. Its identifier gives the position and length of the record
 * identifier; a length of 0 means the records are not identified.
 */
public interface Descriptor extends Container {
}
