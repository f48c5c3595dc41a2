/*
 * Supplies element names for columns without a usable header: CONSTANT returns "Column" for every
 * index, while INDEXED appends the index, giving "Column_2" for index 2.
 */
package de.lanritro.integration.adapter.csv;

public enum DefaultColumnNameGenerator {
	CONSTANT {
		public String makeColumnName(int columnIndex) { 				
			return "Column";
		}
	}, 
	INDEXED {		
		public String makeColumnName(int columnIndex) {			
			return CONSTANT.makeColumnName(columnIndex) + "_"+ columnIndex;
		}		
	};
	public abstract String makeColumnName(int columnIndex);
}
