/*
 * Checked exception for reader failures, built from either a message or a wrapped cause.
 */
package de.lanritro.integration.adapter.asciireader;

public class ASCIIReaderException extends Exception {
	
	private static final long serialVersionUID = -3260543320212519007L;

	public ASCIIReaderException(String msg){
		super(msg);
	}
	
	public ASCIIReaderException(Exception exc){
		super(exc);
	}

}
