package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.ccbook.writer.WriterHandler;
import de.lanritro.integration.adapter.exceptions.MissingParameterException;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.adapter.util.descriptor.CacheAwareDescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Column;
import de.lanritro.integration.adapter.util.descriptor.Descriptor;
import de.lanritro.integration.adapter.util.descriptor.DescriptorFactory;
import de.lanritro.integration.adapter.util.descriptor.Record;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.MimeTypeUtils;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  Copy Book Writer
 * Schreibt das Eingabedokument mithilfe der übergebenen Descriptors als CopyBook-Daten
 */
@RequiresLicense(violationReaction = Reaction.Log)
public class CopyBookWriter implements Adapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(CopyBookWriter.class);
    /**
     * Set to 1 at the start of each execute, and to -1 on any failure in it.
     */
    private int status = 1;
    private EngineContext ctx;


    /**
     *  Constructor with module number
     * @param iModuleNumber - unused
     */
    public CopyBookWriter(final Integer iModuleNumber) {
    }


    /**
     *  Constructor for CopyBookWriter
     */
    public CopyBookWriter() {
    }


    /** Activate
     * @return true/false */
    public boolean Activate() {
    	return true;
    }


    /** Passivate
     * @return true/false */
    public boolean Passivate() {
    	return true;
    }


    /**
     *  gets the status of the adapter and returns it as integer.
     *
     * @return    the current status of the adapter
     */
    @Override
    public int getStatus() {
        return this.status;
    }


    /**
     *  writes the input document using the given Descriptor file(s).
     *
     * @param  oParameters  the adapter parameters (input document, "DescFile", optional "encoding")
     * @return              the written data as Document
     */
    @Override
    public X4Document execute( Hashtable oParameters ) {
        long lStartTime = System.currentTimeMillis();
        // Each call starts OK, so an earlier failure on this instance is not reported again.
        this.status = 1;
        X4Document inputDocument = DocumentUtil.getInputDocument(oParameters);
        String outputEncoding = null;
        /*
          * find encoding if given
          */
        if (oParameters.containsKey("encoding")) {
        	outputEncoding=(String) oParameters.get("encoding");
        }

        /*
         * set default system encoding if still not set
         */
        if (outputEncoding == null || outputEncoding.trim().length()<1) {
        	// If "encoding" is missing, null or blank, the JVM's file.encoding is used, so the
        	// output bytes depend on the server's settings.
        	String systemEncoding = System.getProperty("file.encoding");
        	LOGGER.warn("Output encoding not set, using system default "+systemEncoding);
        	outputEncoding=systemEncoding;
        }
        // The encoding is normalized here because the same name goes to both the WriterHandler and
        // the result document.
        outputEncoding=MimeTypeUtils.getIANAEncodingName(outputEncoding);	
    	
    	
        try {
        	
            String         strDescriptorFile = (String) oParameters.get("DescFile");
            if(strDescriptorFile == null || strDescriptorFile.trim().length()<1) {
            	LOGGER.error("iXadMan[CopyBookWriter]Descriptor: No Descriptor file specified");
                throw new MissingParameterException("DescFile");
            }
            LOGGER.debug("iXadMan[CopyBookWriter]Descriptor: " + strDescriptorFile);
            // DescFile may list several descriptors separated by ";". For "a.xml;b.xml", a.xml is
            // the base and the items of b.xml are appended to it in order.
            StringTokenizer myTokenizer = new StringTokenizer(strDescriptorFile, ";");
            // setProcessContext must be called before execute. Without it, this line throws, and
            // the catch below turns that into an error document.
            DescriptorFactory           descrFactory   = new CacheAwareDescriptorFactory(String.valueOf(this.ctx.getUserId()));
            if (myTokenizer.hasMoreElements()) {
                //descriptor is always cloned so that we don't mess with the original object
                Descriptor   xmlDescriptor  = (Descriptor)descrFactory.createDescriptor((String)myTokenizer.nextElement()).clone();
                while (myTokenizer.hasMoreElements()) {
                    Descriptor                xmlTmpDesc = (Descriptor)descrFactory.createDescriptor((String)myTokenizer.nextElement()).clone();
                    Iterator iter       = xmlTmpDesc.iterator();
                    while (iter.hasNext()) {
                        Object obj = iter.next();
                        // Only records and columns are carried over from the extra descriptors.
                        // Any other item type is dropped.
                        if (Descriptor.isRecord(obj)) {
                            xmlDescriptor.addItem((Record)obj);
                        }
                        else if (Descriptor.isColumn(obj)) {
                            xmlDescriptor.addItem((Column)obj);
                        }
                    }
                }

                // The whole result is built in memory before it is wrapped in the output document.
                ByteArrayOutputStream  baos             = new ByteArrayOutputStream();
                inputDocument.parseWithHandler( new WriterHandler(xmlDescriptor, baos, outputEncoding) );
                baos.close();
                LOGGER.debug("Verarbeitungszeit: " + (System.currentTimeMillis() - lStartTime) + " ms");
                return X4DocumentFactory.createX4Document(baos.toByteArray(), outputEncoding,"application/octet-stream");
            }
            else {
            	// This is reached when DescFile passes the blank check but holds no tokens, e.g.
            	// ";;". The result is an empty binary document, not an error.
            	return X4DocumentFactory.createX4Document(new byte[0], outputEncoding,"application/octet-stream");
            }
        }
        catch ( Exception pce ) {

        	// Errors are not rethrown. The caller gets a UTF-8 document holding the exception
        	// text, and the status becomes -1.
        	LogHelper.generalError(pce);
        	this.status = -1;
        	return X4DocumentFactory.createX4Document(pce.toString(), "UTF-8",null);
        }

    }



    @Override
    public void setProcessContext(EngineContext ctx) {
       this.ctx=ctx;
    }

	public void init(ProjectExplorer projectExplorer) {
	}

}
