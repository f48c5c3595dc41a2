/*
 * Reads an input document into XML according to a descriptor file stored in the project. The
 * configuration bean supplies the descriptor path, an escape character and an output class name.
 * execute loads the descriptor, creates the output by reflection with a dom4j SAX handler
 * attached, lets a document instance read the input, and returns the handler's built document.
 * init must run before execute, which uses the stored project explorer and status.
 */
package de.lanritro.integration.adapter.asciireader;

import de.lanritro.integration.adapter.asciireader.io.MarkableInputStream;
import de.lanritro.integration.adapter.asciireader.model.DocumentInstance;
import de.lanritro.integration.adapter.asciireader.output.Output;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.impl.DescriptorFactory;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.ProjectPath;

import java.io.InputStream;

import org.dom4j.io.SAXContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

@RequiresLicense(violationReaction = Reaction.Log)
public class Adapter implements de.lanritro.integration.adapter.core.Adapter{
    private final ConfigurationBean configBean = new ConfigurationBean();
	private Status status;
	private ProjectExplorer projectExplorer; 

    public static class ConfigurationBean {

        /**
         * Stays Character.MAX_VALUE unless a non-blank value is set.
         */
        private char escapeChar = Character.MAX_VALUE;

        private String outputClassName = "de.lanritro.integration.adapter.asciireader.output.DefaultOutputImpl";

        private String descriptorFile;

		public String getDescriptorFile() {
			return descriptorFile;
		}

		public void setDescriptorFile(String descriptorFile) {
			this.descriptorFile = descriptorFile;
		}

		public char getEscapeCharacter() {
			return escapeChar;
		}

		/**
		 * Only the first character is kept, and the check trims but the stored character is not
		 * trimmed, so " #" stores a space; null or blank input keeps the previous value.
		 */
		public void setEscapeCharacter(String escapeCharacter) {
			if (escapeCharacter!=null && escapeCharacter.trim().length()>0){
				escapeChar=escapeCharacter.toCharArray()[0];			
			}
		}

		public String getOutputClass() {
			return outputClassName;
		}

		public void setOutputClass(String outputClass) {
			if (outputClass!=null && outputClass.trim().length()>0){
				outputClassName = outputClass;			
			}
		}        
    }

    
    
	public void init(Status status, long adapterId, ProjectExplorer projectExplorer) {
		this.status=status;
		this.projectExplorer=projectExplorer;
		
	}

	
	@Override
	public Object getConfigurationBean() {
		return configBean;
	}

	public void cleanup() {
	}

	public X4Document execute(X4Document input) {
		
		// Try-with-resources closes the descriptor stream when execution ends, on success or
		// failure.
		try (InputStream inputStream = projectExplorer.read(new ProjectPath(false,configBean.getDescriptorFile()))){
	        Descriptor descriptor = DescriptorFactory.createDescriptor(new InputSource(inputStream));
	        SAXContentHandler		 docBuilder = new SAXContentHandler();
	        // The configured class must implement Output and have a public no-argument
	        // constructor; otherwise the reflection call or the cast throws, and the catch turns
	        // that into an error document.
	        Output output = (Output) Class.forName(configBean.getOutputClass()).newInstance();
	        output.setContentHandler(docBuilder);
	
	    	DocumentInstance instance = new DocumentInstance(descriptor, configBean.getEscapeCharacter());
	        instance.setOutput(output);
	        MarkableInputStream is = new MarkableInputStream(input.getAsInputStream());
	        instance.read(null, is);
	        return X4DocumentFactory.createX4Document(docBuilder.getDocument());
		}  catch (Exception  e) {
			Logger logger= LoggerFactory.getLogger(Adapter.class);
			logger.error(e.getMessage(),e);
            // Sets the error on the status passed to init; the returned document carries the
            // exception text in place of XML.
            status.setError();
        	return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",null);
    	}
	}
	
}
