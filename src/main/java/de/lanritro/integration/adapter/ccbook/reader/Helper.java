package de.lanritro.integration.adapter.ccbook.reader;

import java.io.ByteArrayOutputStream;

/**
 * Helper Class.
 * 
 */
public class Helper {
  
  /**
   * Helper function. Cleans <code>data</code> from unnecessary chars.
   * 
   * @param 	data
   * 			The stream for cleaning
   * @return 	The cleaned stream
   */
  static public byte[] prepareData(byte[] data) {
    // Builds a new array without the CR and LF bytes rather than changing data; an empty input
    // gives an empty array.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    for (byte element : data) {
      if ((element != 0xd) && (element != 0xa)) {
        baos.write(element);
      }
    }  
    return baos.toByteArray();
  }
}
