/*
 * Fits a column's bytes to its fixed total length: shorter data is left-aligned and padded on the
 * right with spaces (length 5 and "ab" give "ab   "), longer data is cut at the field end, and a
 * length of zero or less returns data unchanged.
 */
package de.lanritro.integration.adapter.asciiwriter.typehandlers;

import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;

public class StringTypeHandler implements TypeHandler {

    public StringTypeHandler() {
		super();
	}

	@Override
	public byte[] handleType(final byte[] data, final Column descr) {
        int n = descr.getLength().getTotalLength();
        
        if (n > 0) {
			byte[] b = new byte[n];
			
			if (n > data.length) { // mehr Platz als Daten --> Leerzeichen einfuegen!
				System.arraycopy(data, 0, b, 0, data.length);
				for (int i = data.length; i < b.length; i++) {
					b[i] = 32; // == Leerzeichen
				}
			} else {
				// Platz reicht nicht aus -> nur bis zum Feldende
				System.arraycopy(data, 0, b, 0, n);
			}
			return b;
		}
        return data;
    }

}
