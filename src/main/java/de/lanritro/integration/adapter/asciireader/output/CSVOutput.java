/*
 * Drops the first record: its start, columns and end produce no output, and each later record is
 * passed through to the SAX output unchanged.
 */
package de.lanritro.integration.adapter.asciireader.output;

import de.lanritro.integration.adapter.asciireader.ASCIIReaderException;

public class CSVOutput extends DefaultOutputImpl {

	/**
	 * This stays false until the first endRecord call, which only sets it.
	 */
	private boolean endFirstRecordFlag = false;

	@Override
	public void startRecord(String recordName) throws ASCIIReaderException {
		if (endFirstRecordFlag)
			super.startRecord(recordName);
	}

	@Override
	public void endRecord(String recordName) throws ASCIIReaderException {
		if (!endFirstRecordFlag)
			this.endFirstRecordFlag = true;
		else
			super.endRecord(recordName);

	}

	@Override
	public void flushColumn(String columnName, char[] ch)
			throws ASCIIReaderException {
		if (endFirstRecordFlag)
			super.flushColumn(columnName, ch);
	}
}
