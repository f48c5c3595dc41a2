package de.lanritro.integration.adapter.asciiwriter.def;

/**
 * Handler for records
 */
public class RecordHandlerImpl extends ContainerHandler
{

}
