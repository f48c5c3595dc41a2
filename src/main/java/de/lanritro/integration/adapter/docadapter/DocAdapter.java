/*
 * Decodes Base64 content from an XML request and writes each item to its own file under the
 * configured directory. doDecode walks the /data/documents/document elements, and resolveTarget
 * keeps every target path inside that directory. decode falls back to the raw text when Base64
 * decoding fails. The framework reads and fills the shared Configuration through
 * getConfigurationBean, and may swap the Status through init.
 */
package de.lanritro.integration.adapter.docadapter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
		displayName="Base64 Batch Decoder",
		category="File Processing",
		description="Decodes Base64-encoded data from an adapter-specific XML structure, splits the results into separate files and saves them into a directory.",
		configurationBeanClass=DocAdapter.Configuration.class,
		version="1.0.0"
)
public class DocAdapter implements Adapter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DocAdapter.class);
	/**
	 * init replaces this object, so errors flagged by doDecode reach the caller's Status only
	 * after init has run.
	 */
	private Status status = new Status();
	/**
	 * getConfigurationBean exposes this same instance, so values set on it are the ones doDecode
	 * reads.
	 */
	private final Configuration cbean = new Configuration();
	
	public DocAdapter() {
    	this.status = new Status();    	
	}

    
    /**
     * A null input throws here and is caught in doDecode, which turns it into an error document.
     */
    private X4Document getInputDocument(X4Document input) {
		if(input == null) {
			throw new RuntimeException("Missing input document");
		}
		return input;
    }
    
	@AdapterOperation(name="Decode")
	public X4Document doDecode(X4Document input) {
	    String directory=null;
	    try {			
			Document doc = getInputDocument(input).getAsDocument();		
			directory=cbean.getDirectory();
			// resolveTarget joins directory and filename as plain strings, so without a trailing
			// separator "C:/out" plus "a.pdf" would become "C:/outa.pdf".
			if(!directory.endsWith("/")&&!directory.endsWith("\\")) {
				directory+=File.separator;
			}
			// Files are written in document order, and files written before a later element fails
			// stay on disk.
			List docList=doc.selectNodes("/data/documents/document");
			Iterator it=docList.iterator();
			while(it.hasNext()) {
				Element docEle=(Element)it.next();
				// A missing filename or content child makes selectSingleNode return null, and the
				// resulting NullPointerException ends the loop through the catch.
				FileOutputStream fos=new FileOutputStream(resolveTarget(directory, docEle.selectSingleNode("./filename").getText()));
				try {
					fos.write(decode(docEle.selectSingleNode("./content").getText()));
				} finally {
					fos.close();
				}
			}
		} catch(Exception e) {
			// On any failure a document holding the exception text is returned instead of null, so
			// a non-null result signals failure.
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
		}
        return null; 
	}
	
	private File resolveTarget(String directory, String filename) throws IOException {
		// Canonical paths resolve ".." and links before the comparison; Path.startsWith compares
		// whole name elements, so directory /data/out with filename ../x gives /data/x and is
		// rejected.
		File base = new File(directory).getCanonicalFile();
		File target = new File(directory + filename).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("File name points outside the destination directory: " + filename);
		}
		return target;
	}
	
	
	private byte[] decode(String data) {
		byte[] output = null;
		try {
			LOGGER.debug("Adapter[DocAdapter]decoding data");
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<data.length(); i++) {
				if (data.charAt(i)!='\n')
					sb.append(data.charAt(i));
			}
			// The MIME decoder skips characters outside the Base64 alphabet, including line
			// breaks; malformed input such as bad padding throws and goes to the catch.
			output = Base64.getMimeDecoder().decode(data);
			if (output == null) {
				LOGGER.debug("Adapter[DocAdapter]data not decoded, returning input!");
				output = data.getBytes("UTF-8");
			} else
				LOGGER.debug("Adapter[DocAdapter]data decoded.");
			return output;
		}	catch (Exception e) {
			// Undecodable content is returned as its UTF-8 bytes, so it is written unchanged
			// instead of failing the request.
			LOGGER.debug("Adapter[DocAdapter]data not decoded, returning input!");
			try {
				return data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException ex) {
				return data.getBytes();
			}
		}
	}
	
	
	@Override
	public void cleanup() throws AdapterException {}
	
	public Status getStatus() {
    	return status;
	}

	@Override
	public Object getConfigurationBean() {
		return cbean;
	}

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}
	
	
	public static class Configuration {
		private String file = "C:/iXcon/iXconDB/docAdapterInput.xml";
		/**
		 * Only directory is declared as an adapter parameter; doDecode reads no other field of
		 * this bean.
		 */
		@AdapterParameter(dataType=AdapterParameterDataType.STRING, displayName="directory", description="Destination directory for the decoded files", optional = true)
		private String directory = "C:/iXcon/iXconDB/";
		private String input;

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}

		public String getDirectory() {
			return directory;
		}

		public void setDirectory(String directory) {
			this.directory = directory;
		}

		public String getInput() {
			return input;
		}

		public void setInput(String input) {
			this.input = input;
		}
		
	}
}
