/*
 * Extends the CSV configuration with a source URL and its character encoding, both read by
 * CsvUrlAdapter.createReader.
 */
package de.lanritro.integration.adapter.csv;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

/**
		 * Wie der 'normale' Csv Adapter mit einem URL Parameter
		 *
		 */
		public class CsvURLAdapterConfiguration extends CsvAdapterConfiguration {
			@AdapterParameter(
					displayName="url",
					dataType=AdapterParameterDataType.STRING,
					description="URL of the CSV text document to be read (http://, ftp://, xstore://, file:// etc.)",
					optional=false,
					defaultValue=""
					)
			private String url;
			
			/**
			 * CsvUrlAdapter uses this instead of inputEncoding; blank means the platform default,
			 * and an unknown name falls back to the default with a warning.
			 */
			@AdapterParameter(
					displayName="encoding",
					dataType=AdapterParameterDataType.STRING,
					description="Encoding of the input CSV text document; if empty, the system default will be used.",
					optional=false,
					defaultValue=""
					)
			private String encoding;
			
			public void setUrl(String url) {
				this.url = url;
			}
			
			public String getUrl() {
				return this.url;
			}
			
			public void setEncoding(String encoding) {
				this.encoding=encoding;
			}
			
			public String getEncoding() {
				return this.encoding;
			}
}
