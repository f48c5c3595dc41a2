/*
 * Replaces text in a document: the whole input is read as a string, every match of the configured
 * search pattern is substituted, and the result is returned with the input's encoding and MIME
 * type. init stores the Status object that doReplace later marks OK or error, so init must run
 * before the operation. The nested Configuration bean holds the two strings, and a single bean is
 * returned for the life of the instance.
 */
package de.lanritro.integration.adapter.replace;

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

@RequiresLicense(violationReaction= Reaction.Log)
@AdapterDescription(displayName = "Text Replacement",
        category = "File Processing",
        description = "Searches for a given string in the input plain text document, and outputs a text document where all the search string has been replaced.",
        configurationBeanClass = Replace.Configuration.class,
        version = "1.0.0")
public class Replace implements Adapter
{
    /**
     * Assigned only in init; doReplace dereferences it on every call.
     */
    private Status status;
    private final Configuration configuration = new Replace.Configuration();

    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    @Override
    public Configuration getConfigurationBean() {
        return configuration;
    }

    public void cleanup() throws AdapterException {

    }

    @AdapterOperation(name = "Replace")
    public X4Document doReplace(X4Document input) {
        try {
            // The status is set to OK before the replacement runs; if anything below throws, the
            // catch block switches it to error.
            status.setOk();
            // String.replaceAll treats the search string as a regular expression and the
            // replacement as a pattern in which $ and \ are special, so a search "a.c" also
            // matches "abc". A null search or replacement string throws, and the catch block
            // handles it.
            return X4DocumentFactory.createX4Document(input.getAsString().replaceAll(configuration.getSearchString(),configuration.getReplaceString()), input.getEncoding(), input.getMimeType());
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();
            // Failures return the exception text as a UTF-8 document with no MIME type.
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    /**
     * Static nested bean whose two required string parameters are read on every doReplace call.
     */
    public static class Configuration
    {
        @AdapterParameter(dataType = AdapterParameterDataType.STRING,
                displayName = "searchString",
                description = "String in the input text document to be replaced",
                optional = false)
        private String searchString;
        
        @AdapterParameter(dataType = AdapterParameterDataType.STRING,
                displayName = "replaceString",
                description = "New string to replace searchString",
                optional = false)
        private String replaceString;

        public String getSearchString() {
            return searchString;
        }

        public void setSearchString(String searchString) {
            this.searchString = searchString;
        }

        public String getReplaceString() {
            return replaceString;
        }

        public void setReplaceString(String replaceString) {
            this.replaceString = replaceString;
        }
    }
}
