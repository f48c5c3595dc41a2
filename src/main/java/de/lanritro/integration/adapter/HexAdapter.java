/*
 * Provides two operations that convert between raw bytes and hexadecimal text using Apache Commons
 * Codec. Encode reads the input as bytes and returns lowercase hex text, two characters per byte.
 * Decode reads the input as a string and returns the bytes it spells out. Both report failure
 * through the status inherited from the base adapter: a missing input gives null, and any
 * exception gives a document holding the exception text.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wandelt Binärdaten in Hexadezimaldarstellung um und dekodiert Hexadezimaldaten.
 *
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Hex Converter", category = "File Processing", description = "Converts binary data to hexadecimal and decodes hexadecimal data.", version = "1.0.0")
public class HexAdapter extends BaseAdapter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HexAdapter.class);
	private static final ResourceBundle BUNDLE = ResourceBundle
			.getInstance("de/lanritro/integration/general_bundle");


	
	/**
	 * For input bytes 0x0A 0xFF the output is the text "0aff"; an empty input gives an empty text
	 * document, marked US-ASCII because hex digits are plain ASCII.
	 */
	@AdapterOperation(name = "Encode")
	public X4Document doEncode(X4Document input) {  
		X4Document output =null;
		try {
			// Check X4Document input
			if (input == null) {
				LOGGER.error(BUNDLE.getString("general_no_input"));
				this.getStatus().setError();
				// Unlike the exception path, a missing input returns null rather than an error
				// document, so callers must check for null.
				return null;
			}
			
			// Transform X4Document in ByteArray
			byte[] inputByte = input.getAsByteArray();
			
			// Encode ByteArray in Hexadecimal
			char [] charHex = Hex.encodeHex(inputByte);
			
			//create X4Document and return it
			output = X4DocumentFactory.createX4Document(new String(charHex), "US-ASCII","text/plain");
			return output;
		}  catch (Exception  e) {	
        	LogHelper.generalError(e);
        	this.getStatus().setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",null);
    	}
	}
	
	/**
	 * Decoding needs an even number of hex digits: "0aff" gives bytes 0x0A 0xFF, while "0af" or
	 * any non-hex character makes Hex.decodeHex throw, which ends in the catch below.
	 */
	@AdapterOperation(name = "Decode")
	public X4Document doDecode(X4Document input) {  
		X4Document output= null;
		try {
			// Check X4Document input
			if (input == null) {
				LOGGER.error(BUNDLE.getString("general_no_input"));
				this.getStatus().setError();
				return null;
			}
			
			// Transform X4Document in char Array
			char [] inputChar = input.getAsString().toCharArray();
			
			// decode char Array
			byte [] byteHex = Hex.decodeHex(inputChar);
			
			// return bytearray as X4document
			output= X4DocumentFactory.createX4Document(byteHex, null,"application/octet-stream");
			// The result is marked as binary with no character encoding, since the decoded bytes
			// need not be text.
			return output;

		}  catch (Exception  e) {	
        	LogHelper.generalError(e);
        	this.getStatus().setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",null);
    	}
	}
	
}
