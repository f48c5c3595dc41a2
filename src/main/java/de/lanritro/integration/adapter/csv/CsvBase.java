/*
 * Turns a CSV source into XML documents, with subclasses supplying the reader through
 * createReader. Parse builds a fresh CsvIterator, returns its first batch and closes it. Iterate
 * keeps the iterator in ProcessContext under a key built from the configured id, so each call
 * continues where the last batch ended. Once a call finds no rows, it returns an empty Csv
 * document and drops the context entry, and the next Iterate starts over with a new reader. Clear
 * drops that entry directly, and all three operations log failures and rethrow them as
 * AdapterExecutionException.
 */
package de.lanritro.integration.adapter.csv;

import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.AdapterExecutionException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;

public abstract class CsvBase<T extends CsvAdapterConfiguration> extends BaseAdapter {
	private static final String CONTEXT_PREFIX="CsvAdapter-";
	private static final String MIMETYPE="text/xml";

	protected final T cbean;

	@Override
	public T getConfigurationBean() {
		return cbean;
	}

	public CsvBase( T config) {
		cbean = config;
	}

	public void cleanup(){
	}
	
	@AdapterOperation (name="Parse")
	public X4Document doParse(X4Document input) {
		try {
			CsvIterator iterator = initIterator(input);
			try {
				return getX4Document(iterator);
			} finally {
				iterator.close();
			}
		} catch (Exception e) {
			LogHelper.generalError(e);
			throw new AdapterExecutionException(e);
		}
	}

	@AdapterOperation (name="Iterate")
	public X4Document doIterate( X4Document input ) {
		try {
			CsvIterator iterator=getFromContext();
			if ( iterator == null ){
				iterator = initContext(input);
			}
			// Status 0 remains when the batch is empty, which marks the end of iteration;
			// getX4Document raises it to OK only when rows were read.
			getStatus().setStatus(0);
			return getX4Document(iterator);
		} catch (Exception e) {
			LogHelper.generalError(e);
			throw new AdapterExecutionException(e);
		}
	}

	private X4Document getX4Document(CsvIterator iterator) throws IOException {
		// A null batch means no rows were left, so the iterator is closed and the context entry
		// removed before the empty document is returned.
		Document doc = iterator.nextBatch();
		if ( doc == null ) {
			// indicate end of iteration
			iterator.close();
			clearContext();
			return X4DocumentFactory.createX4Document(iterator.createEmptyResponse(),StandardCharsets.UTF_8.name(), MIMETYPE);
		} else {
			getStatus().setOk();
			return X4DocumentFactory.createX4Document(doc,StandardCharsets.UTF_8.name(), MIMETYPE);
		}
	}

	@AdapterOperation (name="Clear")
	public X4Document doClear( X4Document input ) {
		try {
			clearContext();
			return input;
		} catch (Exception e) {
			LogHelper.generalError(e);
			throw new AdapterExecutionException(e);
		}
	}

	
	private String getContextKey() {
		return CONTEXT_PREFIX+getConfigurationBean().getId();
	}
	
	private CsvIterator initContext(X4Document input) throws IOException{
		CsvIterator it = initIterator(input);
		ProcessContext.set(getContextKey(), it);
		return it;
	}
	
	private CsvIterator getFromContext(){
		return (CsvIterator) ProcessContext.get(getContextKey());
	}
	
	private void clearContext(){
		CsvIterator it = getFromContext();
		if ( it != null ) {
			// Close errors are ignored so that the context entry is still removed.
			try {
				// close iterator in case we clear the context
				// before IOE after stream end.
				it.close();
			} catch (IOException e) {
			}
		};
		ProcessContext.remove(getContextKey());
	}

	private CsvIterator initIterator( X4Document input)
	throws IOException
	{
		BufferedReader reader = createReader(input);
		return new CsvIterator(reader, getConfigurationBean());
	}
	
	protected abstract BufferedReader createReader(X4Document input) throws IOException ;
}
