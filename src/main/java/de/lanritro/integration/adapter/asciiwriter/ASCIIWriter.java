package de.lanritro.integration.adapter.asciiwriter;

import de.lanritro.integration.adapter.Adapter;
import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.Handler;
import de.lanritro.integration.adapter.asciiwriter.api.HandlerFactory;
import de.lanritro.integration.adapter.asciiwriter.def.DefaultFactory;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.adapter.util.meta.api.Container;
import de.lanritro.integration.adapter.util.meta.api.Descriptor;
import de.lanritro.integration.adapter.util.meta.api.Entity;
import de.lanritro.integration.adapter.util.meta.impl.DescriptorFactory;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.logging.MDC;
import de.lanritro.integration.logging.i18n.ResourceBundle;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.X4XMLReaderFactory;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;
import de.lanritro.x4.server.project.ProjectPath;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XO-implementor for transformation from XML to ASCII.
 *  
 */
@RequiresLicense (violationReaction = Reaction.Log) 
public class ASCIIWriter implements Adapter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ASCIIWriter.class);
	private static final ResourceBundle BUNDLE = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

	/** Factory zum Erzeugen der Element-Handler. */
	private HandlerFactory factory = null;
	private EngineContext engContext = null;
	// Set to 0 at the start of each execute, and to -1 when it fails or an element cannot be
	// written.
	private int status = 0;
	private ProjectExplorer projectExplorer;
	// The input document's charset, in which column texts are written; the platform default
	// where the input names none.
	private Charset charset = Charset.defaultCharset();
	
	// Descriptor paths without one of these prefixes get XSTORE_PROTOCOL prepended.
	private static final String XSTORE_PROTOCOL = "xstore:/";
	private static final String X4DB_PROTOCOL = "x4db:/";
	
	
    /**
     * Builder - Methode zum setzen der benötigten Factory.
     */
    public void setHandlerFactory(HandlerFactory factory) {
        this.factory = factory;
    }
    
    /**
     * Implementierung des Parsers.
     * 
     * @param in XML-Quelle
     * @param out ASCII-Ziel
     * @param descr Deskriptor
     * @throws ASCIIWriterException
     */
    public void parse(InputStream in, OutputStream out, Descriptor descr) throws ASCIIWriterException {
        // execute sets a DefaultFactory before it calls parse; direct callers must set one
        // themselves.
        if (factory == null) {
            throw new ASCIIWriterException(BUNDLE.getString("xadman_asciiwriter_factory_not_set"));
        }
        LOGGER.debug("Parsing with descriptor: " + descr.toString());
        try {
            ASCIIContentHandler handler = new ASCIIContentHandler(out, descr);
            XMLReader reader = X4XMLReaderFactory.createXMLReader();
            reader.setContentHandler(handler);
            // Parse errors are logged and thrown on, so that execute reports them as an error.
            reader.parse(new InputSource(in));

        } catch (SAXParseException e) {
            LOGGER.error(BUNDLE.getString("general_input_xml_not_valid"), e);
            throw new ASCIIWriterException(BUNDLE.getString("general_input_xml_not_valid"), e);
        } catch (Exception e) {
            LogHelper.generalError(e);
            throw new ASCIIWriterException(e);
        }
    }
    
    /**
     * Eigentlicher Inputhandler.
     *
     * SAX-Standard, rekursives Durchwandern des XML-Dokumentes.
     */
    private class ASCIIContentHandler extends DefaultHandler {
        /** Gefordertes Ziel der Datenausgabe. */
        private final OutputStream out;

        /** Wurzel-Deskriptor des Dokumentes. */
        private final Descriptor descr;

        /**
         * Both stacks are pushed and popped together and hold only the ancestors; the current
         * element lives in lastHandler and lastDescr.
         */
        private final Vector<Handler> handlerStack = new Vector<Handler>();
        private final Vector<Entity> descrStack = new Vector<Entity>();
        private Handler lastHandler = null;
        private Entity lastDescr = null;
        /** interner StringBuffer um Inhalte von Elementen zu speichern. */
        private StringBuffer data = null;
        /**
         * Incremented for each element that has no descriptor or handler; the next end tag
         * decrements it instead of closing a handler.
         */
        private int ignore = 0;

        /**
         * Konstruktor.
         * 
         * @param out der Stream in dem das Ergebnis stehen soll
         * @param descr der Deskriptor, der das Format beschreibt
         */
        public ASCIIContentHandler(OutputStream out, Descriptor descr) {
            super();

            this.descr = descr;
            this.out = out;
        }

        /**
         * Start eines XML-Elements mit Auffinden des entsprechenden Deskriptors, berechnen des passenden Handlers und in
         * Abhängigkeit ablegen in den Stacks.
         * 
         * @param uri URI-Name des Namensraums
         * @param localName lokaler Name ohne Namensraum-Angabe
         * @param qName XML-Name mit Namensraum-Kennung
         * @param attributes Attributliste
         * @throws SAXException
         */
         public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
         	// Any Throwable is printed with its cause chain and then ends the parse, so that execute
         	// reports it as an error.
         	try {
         		startElementOld(uri, localName, qName, attributes);
         	} catch (Throwable t) {
         		Throwable t1 = t;
         		while (t1 != null) {
         			t1.printStackTrace();
         			t1 = t1.getCause();
         		}
         		throw new SAXException(t instanceof Exception ? (Exception) t : new Exception(t));
         	}
         }
        
		public void startElementOld(String uri, String localName, String qName, Attributes attributes) {
         	// Without namespace processing localName can be empty; qName is used instead.
         	if ("".equals(localName)) {
         		localName = qName;
         	}
         	Entity newDescr = null;

         	// The first element always maps to the root descriptor, whatever its name.
         	if (lastDescr == null) {
         		newDescr = descr;
         	} else {
         		// Children are matched by name and the first match wins; a non-container has no
         		// children, so its sub-elements are ignored, and so are those of an ignored element.
         		if (ignore == 0 && lastDescr instanceof Container) {
         			Iterator<Entity> iter = ((Container) lastDescr).elements();
         			while (iter.hasNext()) {
         				Entity d = iter.next();
         				if (localName.equals(d.getName())) {
         					newDescr = d;
         					break;
         				}
         			}
         		}	
         	}

            if (newDescr == null) {
                LOGGER.warn(MessageFormat.format(BUNDLE.getString("xadman_asciiwriter_descriptor_element_not_found"), getPath() + localName));
                ignore++;
                return;
            }

            Handler newHandler = factory.createHandler(newDescr);
            if (newHandler == null) {
                LOGGER.warn(MessageFormat.format(BUNDLE.getString("xadman_asciiwriter_handler_not_created"), getPath() + localName));
                ignore++;
                return;
            }

            newHandler.setDescriptor(newDescr);
            newHandler.setHandlerFactory(factory);
            try {
                // Only the root handler gets the output stream; nested handlers reach it through
                // their parent via addInner.
                if (lastHandler == null) {
                    newHandler.setOutput(out);
                }
                newHandler.start();
            } catch (Exception e) {
                LogHelper.generalError(e);
                status = -1;
            }

            // The parent is pushed before being replaced so that endElement can restore it.
            if (lastHandler != null) {
                descrStack.add(lastDescr);
                handlerStack.add(lastHandler);
            }
            lastDescr = newDescr;
            lastHandler = newHandler;

            // A Column's text is collected until its end tag and handed to the parent there; other
            // children are registered with the parent right away with null data.
            if (lastDescr instanceof Column) {
                data = new StringBuffer();
                
            } else {
                // A non-null parent means this is not the root, so handlerStack holds at least the
                // parent handler.
                if (lastDescr.getParent() != null) {
                    try {
                        Handler parentHandler = handlerStack.get(handlerStack.size() - 1);
                        parentHandler.addInner(lastHandler, null);
                    } catch (Exception e) {
                        LogHelper.generalError(e);
                        status = -1;
                    }
                }
            }
        }

        /**
         * Beenden eines Elements
         * 
         * @param uri URI-Name des Namensraums
         * @param localName lokaler Name ohne Namensraum-Angabe
         * @param qName mit Namensraum-Kennung
         * @throws SAXException
         */
        public void endElement(String uri, String localName, String qName) throws SAXException {
        	try {
        		endElementOld(uri, localName, qName);
        	} catch (Throwable t) {
        		Throwable t1 = t;
        		while (t1 != null) {
        			t1.printStackTrace();
        			t1 = t1.getCause();
        		}
        	}
        }
        
        public void endElementOld(String uri, String localName, String qName) {
            if (ignore > 0) {
                --ignore;
                return;
            }

            try {
                byte[] d = null;
                if (data != null) {
                    // Converted with the charset the output is labeled with.
                    d = data.toString().getBytes(charset);
                    data = null;
                }

                if (lastHandler != null) {
                    lastHandler.end();
                    // Column handlers are added to the parent only after end(), together with the
                    // collected bytes.
                    if (lastDescr instanceof Column) {
                        Handler parentHandler = handlerStack.get(handlerStack.size() - 1);
                        parentHandler.addInner(lastHandler, d);
                    }
                }
            } catch (Exception e) {
                LogHelper.generalError(e);
                status = -1;
            }
            // The parent state is restored even when the element failed above, so the elements
            // after it are written as usual; the failure still makes the status -1.
            try {
                // Below the root the parent state is restored; at the root handleData(null) runs
                // and the state is cleared, so a further top-level element would start again at
                // descr.
                if (lastDescr.getParent() != null) {
                    lastHandler = handlerStack.remove(handlerStack.size() - 1);
                    lastDescr = descrStack.remove(descrStack.size() - 1);
                } else {
                    if (lastHandler != null) {
                        lastHandler.handleData(null);
                    }
                    lastHandler = null;
                    lastDescr = null;
                }
            } catch (Exception e) {
                LogHelper.generalError(e);
                status = -1;
            }
        }

        /**
         * Speichern der vorhandenen Zeichen im Data-Buffer.
         * 
         * @param ch Zeichenkette
         * @param start Position
         * @param length Nutzlänge
         * @throws SAXException
         */
        public void characters(char ch[], int start, int length) throws SAXException {
        	try {
        		charactersOld(ch, start, length);
        	} catch (Throwable t) {
        		Throwable t1 = t;
        		while (t1 != null) {
        			t1.printStackTrace();
        			t1 = t1.getCause();
        		}
        	}
        }
        public void charactersOld(char ch[], int start, int length) {
            // Text is kept only inside a Column and outside ignored elements; SAX may deliver one
            // text node in several calls, so the pieces are appended.
            if (data != null && ignore <= 0) {
                char[] pom = new char[length];
                System.arraycopy(ch, start, pom, 0, length);
                data.append(pom);
            }
        }

        /**
         * Liefert den XML-Pfad des letzten Elementes auf dem Stack.
         * 
         * @return den String, der dem aktuellen Pfad entspricht
         */
        private String getPath() {
            String s = "";
            Entity pom = lastDescr;
            while (pom != null) {
                s = pom.getName() + "/" + s;
                pom = pom.getParent();
            }
            return s;
        }
    }

	public void setProcessContext(EngineContext ctx) {
		engContext = ctx;
	}

	public boolean Activate() {
		return false;
	}
	
	public X4Document execute(Hashtable params) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ASCIIWriter.execute() started");
		}
		status = 0;
		
        try {
    		String strDescriptorFile = (String) params.get("DescFile");
    		// A missing or blank DescFile sets status to -1 and returns null instead of a
    		// document.
    		if (StringUtils.isBlank(strDescriptorFile)) {
    			LOGGER.error(MessageFormat.format(BUNDLE.getString("general_action_missing_parameter"), MDC.getActionLabel(), "DescFile"));
    			status = -1;
    			return null;
    		}
    		
        	setHandlerFactory(new DefaultFactory());
            try (InputStream is = getInputStreamDescFile(strDescriptorFile)) {
				Descriptor descr = DescriptorFactory.createDescriptor(new InputSource(is));

				X4Document x4doc = DocumentUtil.getInputDocument(params);
				charset = x4doc.getEncoding() == null ? Charset.defaultCharset() : Charset.forName(x4doc.getEncoding());
				ByteArrayOutputStream baout = new ByteArrayOutputStream();

				parse(x4doc.getAsInputStream(), baout, descr);
			
				// The output keeps the input document's encoding label and is typed as
				// application/octet-stream.
				return X4DocumentFactory.createX4Document(baout.toByteArray(), x4doc.getEncoding(), "application/octet-stream");
            }
            
        } catch (Exception e) {
        	LOGGER.error(e.getMessage(), e);
        	status = -1;
			// On failure the exception text itself is returned as a UTF-8 document and status is
			// set to -1.
			return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), null);
        }
	}

	public int getStatus() {
		return status;
	}

	public void init(ProjectExplorer projectExplorer) {
		this.projectExplorer = projectExplorer;		
	}

	public boolean Passivate() {
		return false;
	}

	private InputStream getInputStreamDescFile(String descriptorFile) {
		String inputPathStr = descriptorFile;
		try {
			// Example: "Project/Folder/desc" becomes "xstore:/Project/Folder/desc".
			if(!(inputPathStr.startsWith(XSTORE_PROTOCOL) || inputPathStr.startsWith(X4DB_PROTOCOL))) {
				inputPathStr = XSTORE_PROTOCOL + descriptorFile;
			}
			return projectExplorer.read(new ProjectPath(new URL(inputPathStr)));
		} catch (Exception e) {
			// Any failure while building the URL or reading the file is reported as this exception
			// with a usage hint.
			throw new IllegalArgumentException(
					"Invalid DescFile parameter value: " + descriptorFile + ". Please set a valid project path like: Project/Folder/descriptorFile or xstore://Project/Folder/descriptorFile");
		}

	}

}
