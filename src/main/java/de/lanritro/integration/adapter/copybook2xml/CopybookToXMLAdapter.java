/*
 * Converts a COBOL copybook document into an XML tree under a ccb root. The input lines are read,
 * cut down to the lines that start with a level number, then walked recursively so that each line
 * becomes a record, column or value element nested by its level number. doTransformation first
 * copies any set configuration values into instance fields, then convertCopybookToXML runs
 * removeComments, checkLines and removeAllNamePrefixes in that order. checkLines and its recursive
 * calls share one read index, newLineIndex, which must be reset before each document. An
 * IOException, including one raised for an unhandled keyword, is logged, marks the status as
 * failed and yields a plain-text document holding the exception text.
 */
package de.lanritro.integration.adapter.copybook2xml;

import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.XML10Support;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
public class CopybookToXMLAdapter implements Adapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopybookToXMLAdapter.class);
    /**
     * Set by init and used only to mark a failed transformation, so init must have run before a
     * transformation can fail.
     */
    private Status status;
    private final Configuration config = new Configuration();
    /**
     * Off by default; removeAllNamePrefixes changes nothing unless this is true and
     * uniqueNamePrefixes is non-empty.
     */
    private boolean removeUniqueNamePrefixes = false;
    private String uniqueNamePrefixes = "";
    /**
     * Shared read position into the filtered lines, set back to 0 for each document; every
     * recursive checkLines call advances it, so the nesting depth and sibling order both depend on it.
     */
    private Integer newLineIndex = 0;

    /**
     * Number of leading characters cut from each line before the level number is looked for; the
     * default of 6 matches the sequence-number columns of fixed-format COBOL. A numeric preamble
     * setting overrides it on each call.
     */
    private int preamble = 6;

    @Override
    public void cleanup() throws AdapterException {
    }

    @Override
    public Object getConfigurationBean() {
        return config;
    }

    @Override
    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
    }

    /**
     * Configuration values overwrite the fields only when they are set, so a missing or
     * non-numeric preamble keeps the default or the value from an earlier call.
     */
    public X4Document doTransformation(X4Document input) {
        try {
            if (config.getPreambleAsInteger() != null) {
                preamble = config.getPreambleAsInteger();
            }
            if (config.getRemoveUniqueNamePrefixesAsBoolean() != null) {
                removeUniqueNamePrefixes = config.getRemoveUniqueNamePrefixesAsBoolean();
            }
            if (config.getUniqueNamePrefixes() != null) {
                uniqueNamePrefixes = config.getUniqueNamePrefixes();
            }
            Document resDoc = convertCopybookToXML(input);
            // The result is handed over as UTF-8 application/xml; the error path below uses
            // text/plain instead.
            return X4DocumentFactory.createX4Document(resDoc, "UTF-8", "application/xml");
        } catch (java.io.IOException e) {
            LOGGER.error("Some Problems during transformation:", e);
            status.setError();
            // The caller gets the exception text as the document rather than an exception, so the
            // status flag is what signals the failure.
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", "text/plain");
        }
    }

    /**
     * Decodes with the platform default charset; throws when checkLines meets a line with no
     * recognised keyword.
     */
    private Document convertCopybookToXML(X4Document doc) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(doc.getAsInputStream()));
        List<String> copybookLines = new ArrayList<>();
        String line = "";
        // All lines are collected first because checkLines needs access by index and must look
        // ahead to the next level number.
        while ((line = br.readLine()) != null) {
            copybookLines.add(line);
        }
        copybookLines = removeComments(copybookLines);
        // Resets the shared index. Without this, a second document would start at the end of the
        // previous one, the loop in checkLines would not run, and an empty ccb root would come
        // back.
        newLineIndex = 0;

        Document xdoc = DocumentHelper.createDocument();
        xdoc.setRootElement(DocumentHelper.createElement(DocumentHelper.createQName("ccb")));
        // A false result means a line had none of the recognised forms; prefixes are stripped only
        // from a fully built tree.
        if (checkLines(copybookLines, xdoc.getRootElement())) {
            xdoc = removeAllNamePrefixes(xdoc);
            return xdoc;
        } else {
            throw new IOException("Unhandled keyword - check the COBOL Copybook document!");
        }
    }

    /**
     * remove all defined Keywords on attributes, which makes the element names unique
     */
    private Document removeAllNamePrefixes(Document xdoc) {
        // remove the unique name prefixes if enabled
        if (removeUniqueNamePrefixes && uniqueNamePrefixes.length() > 0) {
            // Selects every element with a name attribute at any depth: records, columns and named
            // value elements, but not the unnamed value children of columns.
            List<Element> contentList
                    = xdoc.selectNodes("//*[@name]").stream().map(Element.class::cast)
                    .collect(Collectors.toList());
            for (Element n : contentList) {
                List<Attribute> atts = n.attributes();
                for (Attribute att : atts) {
                    // Every attribute of such an element is checked, not just name; each
                    // occurrence of the prefix is removed from a matching value, e.g. with prefix
                    // WS- the name WS-CUST becomes CUST.
                    if (att.getValue().startsWith(uniqueNamePrefixes)) {
                        att.setValue(att.getValue().replace(uniqueNamePrefixes, ""));
                    }
                }
            }
        }
        return xdoc;
    }

    /**
     * Keeps at most 72 characters, cuts at the first period followed by a blank or the line end
     * (a period in "PIC 9(3).99" or "VALUE 1.5" stays) and drops the preamble, e.g. "000100
     * 05 CUST PIC X(10)." becomes "05 CUST PIC X(10)"; shorter lines are dropped.
     */
    private List<String> removeComments(List<String> originalLines) {
        List<String> filteredLines = new ArrayList<String>();
        for (String st : originalLines) {
            if (st.length() >= 72) {
                st = st.substring(0, 72);
            }
            String newLine = st.split("[.](?=\\s|$)")[0];
            if (newLine.length() >= preamble) {
                newLine = newLine.substring(preamble);
                char[] ca = newLine.toCharArray();

                // keep only lines whose first non-blank character is a digit (the level number)
                for (int i = 0; i < ca.length; i++) {
                    // Blanks are skipped and the first other character decides: a digit keeps the
                    // line, anything else, such as a comment marker left in column 7, drops it
                    // through the exception. A line of only blanks is dropped because the loop
                    // ends without adding it.
                    if (!String.valueOf(ca[i]).equals(" ")) {
                        try {
                            Integer.valueOf(String.valueOf(ca[i]));
                            // Strips the leading blanks so the level number starts the line, which
                            // checkLines relies on when it splits at the first space.
                            newLine = newLine.substring(i, newLine.length());
                            filteredLines.add(newLine);
                            break;
                        } catch (NumberFormatException e) {
                            break;
                        }
                    }
                }
            }
        }
        return filteredLines;
    }

    /**
     * Adds children to rootEle from the line at newLineIndex onward. It returns when the next
     * line's level is lower than the current one, leaving newLineIndex on that line for a caller,
     * and recurses with the new element as parent when the next level is higher. E.g. for levels
     * 01 A, 05 B, 10 C, 05 D: the call for B returns after C because 10 > 5, the call for A then
     * sees 5 <= 5 and adds D beside B. Returns false only for an unhandled line.
     */
    private boolean checkLines(List<String> copybookLines, Element rootEle) {
        if (copybookLines == null) {
            return true;
        }
        char space = ' ';
        while (newLineIndex < copybookLines.size()) {
            Element newEle = null;
            String curLineTmp = copybookLines.get(newLineIndex);
            // The level is the text before the first space, e.g. 5 from "05 CUST PIC X(10)", and
            // the name is the word after it.
            Integer currentLine = Integer.valueOf(curLineTmp.split(" ")[0]);
            curLineTmp = curLineTmp.substring(curLineTmp.indexOf(space)).trim();
            String newLineName
                    = curLineTmp.split(" ")[0];

            if (curLineTmp.indexOf(space) == -1) {
                // only level and name -> new group element
                newEle = createRecordElement(currentLine, newLineName);
                // Groups without OCCURS still get an empty occurs attribute, so records from this
                // branch and from the OCCURS branch both carry one.
                newEle.addAttribute("occurs", "");
                rootEle.add(newEle);
            } else {
                // From here curLineTmp holds only the clauses after the name, e.g. "PIC X(10)" or
                // "OCCURS 5 TIMES".
                curLineTmp = curLineTmp.substring(curLineTmp.indexOf(space)).trim();
                // A group counts as OCCURS only when no PIC is present, and an OCCURS on an
                // elementary item goes to the PIC branch. Because the checks run in order, a line
                // with both OCCURS and REDEFINES and no PIC is treated as OCCURS only.
                if (curLineTmp.toUpperCase().lastIndexOf("OCCURS") >= 0 && curLineTmp.toUpperCase().lastIndexOf("PIC ") == -1) {
                    //if OCCURS get value
                    String occurs = getOccurs(curLineTmp);
                    newEle = createRecordElement(currentLine, newLineName);
                    newEle.addAttribute("occurs", occurs);
                    rootEle.add(newEle);
                } else if (curLineTmp.toUpperCase().lastIndexOf("REDEFINES") >= 0) {
                    //if REDEFINES get value
                    String redefines = getRedefines(curLineTmp);
                    newEle = createRecordElement(currentLine, newLineName);
                    newEle.addAttribute("redefines", redefines);
                    rootEle.add(newEle);
                } else if (curLineTmp.toUpperCase().lastIndexOf("PIC ") >= 0) {
                    newEle = createColumnElement(currentLine, newLineName);
                    // tmpValue runs from the first PIC to the end of the line, e.g. "PIC X(3)
                    // OCCURS 5 TIMES".
                    String tmpValue = curLineTmp.substring(curLineTmp.toUpperCase().indexOf("PIC ")).trim();
                    if (tmpValue.toUpperCase().lastIndexOf("VALUE") == -1) {
                        // For that example the type becomes "PIC X(3)" and occurs becomes "5"; the
                        // cut needs a blank before OCCURS.
                        if (curLineTmp.toUpperCase().lastIndexOf("OCCURS") >= 1) {
                            newEle.addAttribute("type", tmpValue.substring(0, tmpValue.toUpperCase().lastIndexOf(" OCCURS")));
                            String occurs = getOccurs(curLineTmp);
                            newEle.addAttribute("occurs", occurs);
                        } else {
                            newEle.addAttribute("type", tmpValue);
                        }
                    } else {
                        // With "PIC X(1) VALUE 'N'" the type is "PIC X(1) " with its trailing
                        // blank, and a value child with no number and no name holds 'N'.
                        newEle.addAttribute("type", tmpValue.substring(0,
                                tmpValue.toUpperCase().indexOf("VALUE")));
                        String value = prepareValueContent(tmpValue);
                        Element objTmpValue = createValueElement(null, null);
                        objTmpValue.setText(XML10Support.filterToValidXmlString(value));
                        newEle.add(objTmpValue);
                    }
                    rootEle.add(newEle);
                } else if (curLineTmp.toUpperCase().lastIndexOf("VALUE ") >= 0) {
                    newEle = createValueElement(currentLine, newLineName);
                    String value = prepareValueContent(curLineTmp);
                    newEle.setText(XML10Support.filterToValidXmlString(value));
                    rootEle.add(newEle);
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Unhandled keyword - check the COBOL Copybook document!");
                    }
                    return false;
                }
            }

            // set new line index and return if new line index is out of array
            newLineIndex++;
            if (newLineIndex == copybookLines.size()) {
                return true;
            }
            // current line number is higher than next line
            // look for next line in the parent group
            Integer nextLineNumber = getLineNumber(newLineIndex, copybookLines);
            // A lower next level closes this group, so the method returns and a caller higher up
            // adds that line. An equal level falls through to the loop as a sibling.
            if (currentLine > nextLineNumber) {
                return true;
            } else if (currentLine < nextLineNumber) {
                // The nested call consumes the children and leaves newLineIndex on the first line
                // whose level is not above newEle's.
                checkLines(copybookLines, newEle);
                if (newLineIndex == copybookLines.size()) {
                    return true;
                }
                // If the line left by the nested call is at this level or deeper, this loop
                // handles it as a sibling; a lower level is passed further up.
                if (currentLine <= getLineNumber(newLineIndex, copybookLines)) {
                    // current line number is equal with the line number of possible sub groups
                    continue;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    private String prepareValueContent(String linePart) {
        // Drops the first VALUE keyword, in any case, and what precedes it; quotes stay, e.g.
        // "VALUE 'N'" gives "'N'".
        String value = linePart.substring(linePart.toUpperCase().indexOf("VALUE") + "VALUE".length()).trim();
        return value;
    }

    private String getRedefines(String line) {
        // Takes the word after the first REDEFINES, e.g. "REDEFINES OLD-REC X" gives OLD-REC; the
        // keyword must be followed by a word.
        String redefines = line.substring(line.toUpperCase().indexOf("REDEFINES"));
        redefines = redefines.split(" ", 2)[1].trim().split(" ", 2)[0];
        return redefines;
    }

    private String getOccurs(String line) {
        // Takes the word after OCCURS, e.g. "OCCURS 10 TIMES" gives 10, while "OCCURS 1 TO 10"
        // gives only 1.
        String occurs = line.substring(line.toUpperCase().indexOf("OCCURS"));
        occurs = occurs.split(" ", 2)[1].trim().split(" ", 2)[0];
        return occurs;
    }

    private Element createValueElement(Integer currentLine, String newLineName) {
        return createElement("value", currentLine, newLineName);
    }

    private Element createColumnElement(Integer currentLine, String newLineName) {
        return createElement("column", currentLine, newLineName);
    }

    private Element createRecordElement(Integer currentLine, String newLineName) {
        return createElement("record", currentLine, newLineName);
    }

    /**
     * A null level or name leaves that attribute off, which is how the value child of a column
     * gets neither number nor name.
     */
    private Element createElement(String name, Integer currentLine, String newLineName) {
        Element newEle = DocumentHelper.createElement(name);
        if (currentLine != null) {
            newEle.addAttribute("number", currentLine.toString());
        }

        if (newLineName != null) {
            newEle.addAttribute("name", newLineName);
        }
        return newEle;
    }

    private Integer getLineNumber(Integer lineIndex, List<String> copybookLines) {
        // Uses the same level parsing as the top of checkLines, for the look-ahead to the next
        // line.
        return Integer.valueOf(copybookLines.get(lineIndex).split(" ")[0]);
    }

    public static class Configuration {

        /**
         * Settings stay raw strings until read; the converting getters return null when a setting
         * is unset, so doTransformation can keep its own values.
         */
        private static final org.slf4j.Logger LOGGER_CONF = org.slf4j.LoggerFactory.getLogger(Configuration.class);

        private String preamble=null;
        private String removeUniqueNamePrefixes=null;
        private String uniqueNamePrefixes=null;

        public Integer getPreambleAsInteger() {
            try {
                Integer preambleInteger = null;
                if (preamble == null)
                    return null;
                preambleInteger = Integer.valueOf(preamble);
                return preambleInteger;
            } catch (NumberFormatException e) {
                // A non-numeric preamble is logged at debug level and then treated like an unset
                // one.
                if (LOGGER_CONF.isDebugEnabled()) {
                    LOGGER_CONF.debug("preamble does not form a integer value >" + preamble + "<", e);
                }
                return null;
            }
        }

        public Boolean getRemoveUniqueNamePrefixesAsBoolean() {
            if (removeUniqueNamePrefixes != null) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // turns prefix removal off.
                return Boolean.valueOf(removeUniqueNamePrefixes);
            }
            return null;
        }


        public String getRemoveUniqueNamePrefixes() {
            return removeUniqueNamePrefixes;
        }

        public void setRemoveUniqueNamePrefixes(String removeUniqueNamePrefixes) {
            this.removeUniqueNamePrefixes = removeUniqueNamePrefixes;
        }

        public String getPreamble() {
            return preamble;
        }

        public void setPreamble(String preamble) {
            this.preamble = preamble;
        }
        public String getUniqueNamePrefixes() {
            return uniqueNamePrefixes;
        }

        public void setUniqueNamePrefixes(String uniqueNamePrefixes) {
            this.uniqueNamePrefixes = uniqueNamePrefixes;
        }

    }
}
