package de.lanritro.integration.adapter.asciiwriter.def;

/**
 * Handler for descriptors
 */
public class DescriptorHandlerImpl extends ContainerHandler
{

}
