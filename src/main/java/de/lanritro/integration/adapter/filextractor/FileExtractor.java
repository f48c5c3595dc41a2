/*
 * Writes files out of an XML document: each element at /data/documents/document names a file in
 * its filename child and carries Base64 text in its content child, which is decoded and written
 * below the configured directory. Each target path is checked to stay inside that directory before
 * it is opened. Elements are handled in document order and the first failure stops the loop,
 * leaving files written so far in place, setting the status to error and returning the exception
 * text; a full run returns null.
 */
package de.lanritro.integration.adapter.filextractor;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
public class FileExtractor implements Adapter,Serializable {

	private static final long serialVersionUID = -1609528755478752572L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FileExtractor.class);
    private final Configuration configuration = new Configuration();
    /**
     * A fresh Status lets doExtract report even if init was never called; init replaces it.
     */
    private Status status = new Status();

    public FileExtractor(Integer moduleNumber) {
    }
    
    public FileExtractor() {
  	}

    public X4Document doExtract(X4Document input) { 
    	String directory = null; 
        try {
            directory = configuration.getDirectory();
            Document doc = input.getAsDocument().getDocument(); 
            List docList = doc.selectNodes("/data/documents/document");
            Iterator itr = docList.iterator();
                
            while (itr.hasNext()) {
                Element docEle = (Element)itr.next();
                // A document element without a filename or content child makes selectSingleNode
                // return null, and the resulting exception ends the run through the catch below.
                FileOutputStream fos = new FileOutputStream(resolveTarget(directory, docEle.selectSingleNode("./filename").getText())); 
                try {
                    fos.write(this.decode(docEle.selectSingleNode("./content").getText(), doc.getXMLEncoding()));               
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
        	LogHelper.generalError(e);
        	status.setError();
        	return X4DocumentFactory.createX4Document(e.toString(),
     				"UTF-8", null);
        }
        return null;

    }

    private File resolveTarget(String directory, String fileName) throws IOException {
        // The directory is joined to the name by plain concatenation, so it needs its own trailing
        // separator: /data/out/ and a.txt give /data/out/a.txt.
        File target = new File(directory + fileName).getCanonicalFile();
        // Appending a dummy name and taking its parent yields the directory itself: /data/out/
        // becomes /data/out/x, whose parent is /data/out.
        File base = new File(directory + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator keeps a sibling such as /data/outside from passing the prefix
        // test for /data/out.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve .. and symbolic links, so the name ../etc/p under /data/out/
        // becomes /data/etc/p and is refused.
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("File name leads outside of the target directory: " + fileName);
        }
        return target;
    }

    private byte[] decode(String data,String encoding) throws IOException{ 
        LOGGER.debug("Adapter[FileExtractor]decoding data");       
        byte[] output = Base64.decodeBase64(encoding != null?data.getBytes(encoding):data.getBytes("UTF-8"));
        if (output == null) {
            LOGGER.debug("Adapter[FileExtractor]data not decoded!");
        } else {
        	LOGGER.debug("Adapter[FileExtractor]data decoded.");
        }
        return output;
    }

    @Override
    public void init(Status status, long adapterId) throws AdapterException {
        this.status = status;
    }

    @Override
    public Object getConfigurationBean() {
        return configuration;
    }

    @Override
    public void cleanup() throws AdapterException {
    	//nothing to do
    }

    public static class Configuration {
        private String directory;

		public String getDirectory() {
			return directory;
		}

		public void setDirectory(String directory) {
			this.directory = directory;
		}

    }
}
