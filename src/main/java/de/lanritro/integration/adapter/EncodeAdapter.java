/*
 * Picks a conversion by the "conversiontype" parameter and runs it on the input document taken
 * from the same parameter table. A static table maps three ids to command objects. execute looks
 * the id up, fetches the input, and hands both the document and the full parameters to the
 * command. Any failure is logged, switches the status to ERROR and yields a document holding the
 * exception text instead of a result.
 */
package de.lanritro.integration.adapter;

import de.lanritro.integration.adapter.encodeadapter.BinaryEncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.BinaryToXMLEncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.EncodeCommand;
import de.lanritro.integration.adapter.encodeadapter.XMLEncodeCommand;
import de.lanritro.integration.adapter.util.admanutils.DocumentUtil;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;
import de.lanritro.x4.server.project.ProjectExplorer;

import java.util.Hashtable;
import java.util.Map;

@RequiresLicense(violationReaction = Reaction.Log)
public class EncodeAdapter implements XadManInterface {
    private static final String CONVERSIONTYPE = "conversiontype";

    private static final int OK = 1;

    private static final int ERROR = -1;

    private int status = OK;

    /**
     * Filled once by the static block below and shared by all instances, so each command object
     * serves every call on every adapter.
     */
    private static Map<String,EncodeCommand> commands = new Hashtable<String,EncodeCommand>();
    
    static {
        commands.put("bin2bin", new BinaryEncodeCommand());
        commands.put("xml2bin", new XMLEncodeCommand());    	
        commands.put("bin2xml", new BinaryToXMLEncodeCommand());
    }

    public X4Document execute(Hashtable params) {
        try {
            // Each call starts OK, so an earlier failure on this instance is not reported again.
            this.status = OK;
            String commandId = (String) params.get(CONVERSIONTYPE);
            // Hashtable.get rejects a null key with its own NullPointerException, so checking
            // first gives the error document a readable message.
            if (commandId == null)
                throw new NullPointerException("conversiontype is null");
            // Ids are matched exactly, so "XML2BIN" or an id with a trailing space finds no
            // command.
            EncodeCommand command = commands.get(commandId);
            if (command == null)
                throw new RuntimeException("unknown conversion command");
            X4Document x4Doc= DocumentUtil.getInputDocument(params);
            return command.execute(x4Doc , params);
        } catch (Exception e) {
        	LogHelper.generalError(e);
            // The status stays ERROR until the next call.
            this.status = ERROR;
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",null);
        }
    }

    public int getStatus() {
        return this.status;
    }

    public boolean Activate() {
        return true;
    }

    public boolean Passivate() {
        return true;
    }

	public void init(ProjectExplorer projectExplorer) {
	}
}
