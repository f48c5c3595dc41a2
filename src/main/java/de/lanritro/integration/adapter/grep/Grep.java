/*
 * Filters the lines of a text input by a configured regular expression and returns an XML document
 * with a Text root holding one Line element per matching line, with the line's text and its number
 * counted from 1. Any failure sets the status to error and returns the exception text instead;
 * init must run first so the status exists.
 */
package de.lanritro.integration.adapter.grep;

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

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
		displayName = "Regular Expression", 
		category = "File Processing",
		description = "Searches an input text document for a Regex (regular expression) pattern and outputs an XML document containing an XML element for each match.",
		configurationBeanClass = Grep.Configuration.class,
		version = "1.0.0"
)
public class Grep implements Adapter {

	private Status status;	
	
	public static class Configuration {
		/**
		 * Though marked optional, an unset pattern makes Pattern.compile throw, so doGrep then
		 * returns the error document.
		 */
		@AdapterParameter( displayName = "pattern", optional = true, description = "Regex pattern to be searched for (regular expression)", dataType = AdapterParameterDataType.STRING)
		private String pattern;

		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}
		
	}
	
	private final Configuration configuration = new Configuration();
	
	@Override
	public void init(Status status, long actionId) throws AdapterException {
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

	@AdapterOperation(
			name = "Grep"
	)
	public X4Document doGrep(X4Document input) {
		try {
			DocumentFactory factory = DocumentFactory.getInstance();
			Document doc = factory.createDocument();
			Element root = doc.addElement("Text");
			long lineNo = 0;
			BufferedReader reader = new BufferedReader(new StringReader(input.getAsString()));
			Pattern pattern = Pattern.compile(configuration.getPattern());
			
			// readLine strips the terminators \n, \r or \r\n, so the pattern never sees them.
			for(String line = reader.readLine(); line != null; line = reader.readLine()) {
				lineNo++;
				// matches() needs the whole line to fit the pattern: ERROR does not match the line
				// x ERROR y, while .*ERROR.* does.
				if (pattern.matcher(line).matches()) {
					Element lineEle = root.addElement("Line");
					lineEle.addAttribute("lineNo", Long.toString(lineNo));
					lineEle.addText(line);
				}
			}
			
			reader.close();
			status.setOk();
			// With empty input or no match the result is a bare Text element.
			return X4DocumentFactory.createX4Document(doc);
		} catch (Exception e) {
			LogHelper.generalError(e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					null);
		}
	}

}
