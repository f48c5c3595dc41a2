/*
 * Exposes ICU4J transliteration as three adapter operations: listing every registered
 * transliterator ID, transliterating a document with a configured ID, and transliterating with a
 * configured custom rule set. Each public operation checks the configuration value it needs and
 * then calls a private worker. Any exception is turned into an error document by one shared
 * helper, which also flags the Status stored by init, so init must run before any operation.
 */
package de.lanritro.integration.adapter.transliteration;

import com.google.common.base.Strings;
import com.ibm.icu.text.Transliterator;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TransliterationAdapter
 * ("Operations":["GetAvailableIDs", "Transliterate", "TransliterateFromRule"])
 *
 */
@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(displayName = "Transliteration Adapter", category = "File Processing", description = "Transliteration Adapter",
        configurationBeanClass = TransliterationAdapter.MyConfiguration.class, version = "1.0.0")
public class TransliterationAdapter implements Adapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransliterationAdapter.class);
	/**
	 * The single configuration instance handed out by getConfigurationBean; the id and rule set on
	 * it are what the operations read, so all calls on this adapter share one id and one rule.
	 */
	private final MyConfiguration config = new MyConfiguration();
	/**
	 * Assigned only in init; the error helper dereferences it, so it must be set before any
	 * operation can fail.
	 */
	private Status status;
	@Override
	public void cleanup() throws AdapterException {}

	@Override
	public Object getConfigurationBean() {
        return config;
	}

	@Override
	public void init(final Status newStatus, final long actionId) throws AdapterException {
		status = newStatus;
	}

	// --------- Adapter operations ---------
    @AdapterOperation(name = "GetAvailableIDs")
    public X4Document doGetAvailableIDs(final X4Document input){
        // The input document is not read; the result depends only on what ICU has registered.
        try {
            return getAviableIDs();
        }
        catch (Exception e) {
            return returnErrorStatusAndDocument(e.getMessage());
        }
    }

	@AdapterOperation(name = "Transliterate")
    public X4Document doTransliterate(final X4Document input){
        // checkIdParam returns true when id is null or empty, so this branch is the failure case;
        // for example, id "" yields an error document without calling ICU.
        if(checkIdParam()){
            return returnErrorStatusAndDocument("Id Parameter is required for this operation");
        }
        // An id that ICU does not know makes Transliterator.getInstance throw
        // IllegalArgumentException, which is caught here and becomes an error document instead of
        // propagating.
        try {
            return transliterate(input);
        }
        catch (Exception e) {
            return returnErrorStatusAndDocument(e.getMessage());
        }
    }

    @AdapterOperation(name = "TransliterateFromRule")
    public X4Document doTransliterateFromRule(final X4Document input){
        // Only the rule is checked here, although transliterateFromRule also passes config.id to
        // ICU as the name of the new transliterator.
        if(checkRuleParam()){
            return returnErrorStatusAndDocument("Rule Parameter is required for this operation");
        }
        try {
            return transliterateFromRule(input);
        }
        catch (Exception e) {
            return returnErrorStatusAndDocument(e.getMessage());
        }
    }

    /**
     * return available IDs
     * @return
     */
    private X4Document getAviableIDs(){
        // Each ID yields one ID child under the root IDS, in the order the enumeration returns
        // them; the result is declared UTF-8 with MIME type text/XML.
        Enumeration<String> ids = Transliterator.getAvailableIDs();
        Document out = DocumentFactory.getInstance().createDocument();
        Element root = out.addElement("IDS");
        while(ids.hasMoreElements()){
            root.addElement("ID").addText(ids.nextElement());
        }
        return X4DocumentFactory.createX4Document(out, StandardCharsets.UTF_8.name(), "text/XML");
    }

    /**
     * trasnliteration with param id
     * @return
     */
    private X4Document transliterate(X4Document input) throws UnsupportedEncodingException {
        // The transliterator is looked up anew on every call, so a changed id takes effect on the
        // next operation.
        Transliterator trans = Transliterator.getInstance(config.id);
        String out = null;
        // The input bytes are always decoded as UTF-8, whatever encoding the document declares.
        // The result is UTF-8 as well, so ids that give non-ASCII script such as Latin-Cyrillic
        // keep it, and it keeps the input MIME type.
        out = trans.transliterate(new String(input.getAsByteArray(), StandardCharsets.UTF_8.name()));
        return X4DocumentFactory.createX4Document(out, StandardCharsets.UTF_8.name(), input.getMimeType());
    }


    /**
     * transliteration with param rule
     * @param input
     * @return
     */
    private X4Document transliterateFromRule(X4Document input){
        String in = input.getAsString();
        // Parses the rule text into a forward transliterator named by config.id; rule text ICU
        // cannot parse makes it throw, and doTransliterateFromRule converts that into an error
        // document.
        Transliterator trans = Transliterator.createFromRules(config.id, config.rule, Transliterator.FORWARD);
        String out = trans.transliterate(in);
        // Unlike transliterate, the output reuses the input document's declared encoding.
        return X4DocumentFactory.createX4Document(out, input.getEncoding(), input.getMimeType());
    }

	// ------------------Helper-----------------

    /**
     * check param
     * @return true: not valid        false: is valid
     */
    private boolean checkIdParam(){
        if(Strings.isNullOrEmpty(config.id)){
            return true;
        }
        return false;
    }

    /**
     * check param
     * @return true: not valid        false: is valid
     */
    private boolean checkRuleParam(){
        if(Strings.isNullOrEmpty(config.rule)){
            return true;
        }
        return false;
    }

    /**
     * return error message & set status
     * @param eMessage Exception message
     * @return X4Doc
     */
    private X4Document returnErrorStatusAndDocument(String eMessage){
        // Logs the message, marks the shared Status as failed and returns the message as the body;
        // the document is UTF-8 and has no MIME type.
        LOGGER.error(eMessage);
        status.setError();
        return X4DocumentFactory.createX4Document(eMessage, StandardCharsets.UTF_8.name(), null);
    }

    // --------- Configuration bean ---------
    public static class MyConfiguration {

        /**
         * Declared optional so each operation can enforce it on its own: Transliterate needs it,
         * and TransliterateFromRule also uses it as the transliterator name.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "id",
                description = "Valid ID for the transliteration. Mandatory for transliterate operation.",
                optional = true, defaultValue = "de-ASCII")
        private String id ;

        /**
         * Read only by TransliterateFromRule, which rejects a null or empty value before parsing.
         */
        @AdapterParameter(dataType = AdapterParameterDataType.STRING, displayName = "rule",
                description = "Rule for transliteration. Mandatory for TransliterateFromRule operation.",
                optional = true)
        private String rule;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }
    }
}
