/*
 * Cuts a binary document into fixed-size blocks that are returned one per call. The first doCut
 * call wraps the input bytes in a StreamCutterInputStream and stores it in the engine context
 * under the class name plus the configured id. Later calls read the next block from that stored
 * stream, while their own input is ignored. When no bytes remain, doCut removes the entry and
 * returns null with status 0, and doClear drops the entry early. The result status can optionally
 * carry a rising or falling segment number, so a later condition step can select a particular
 * block.
 */
package de.lanritro.integration.adapter.streamsplitter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AdapterParameterIdOverride;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.ProcessContext;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.engine.context.api.EngineContext;
import de.lanritro.integration.logging.LogHelper;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.io.ByteArrayInputStream;
import java.io.Serializable;

@RequiresLicense(violationReaction=Reaction.Log)
@AdapterDescription(displayName = "Stream Splitter",
        category = "File Processing",
        description = "Splits a data stream into parts whose length can be defined in byte. "
        		+ "This adapter outputs the data stream parts with the specified length successively "
        		+ "or outputs the parts in ascending or descending order.",
        configurationBeanClass = StreamSplitter.StreamCutterConfig.class,
        version = "1.0.0")
public class StreamSplitter implements Adapter
{
    /**
     * Shared between init and every operation; its id forms the context key that links successive
     * calls to the same stored stream.
     */
    private final StreamCutterConfig config = new StreamCutterConfig();
    private Status status = null;

    public void init(Status status, long actionId) throws AdapterException {
        this.status = status;
        // The action id is taken only when no id was configured, so a preset id keeps its value
        // and its context key.
        if (config.getId() == 0)
            config.setId(actionId);
    }

    @Override
    public Object getConfigurationBean() {
        return config;
    }

    public void cleanup() throws AdapterException {
        //do nothing
    }

    @AdapterOperation(name = "Cut")
    public X4Document doCut(X4Document input) {
        X4Document result = null;
        StreamCutterInputStream stream = null;
        try {
            EngineContext context = ProcessContext.getEngineContext();
            // The key is the class name followed by the id, for example the class name plus "42";
            // two instances with the same id would share one stored stream.
            Object obj = context.getObject(this.getClass().getName() + Long.toString(config.getId()));
            if (obj != null && obj instanceof StreamCutterInputStream){
                stream = (StreamCutterInputStream) obj;
            } else{
                // Created only on the first call of a run; the data is marked as octet-stream with
                // no encoding, whatever the input document declared.
                stream = new StreamCutterInputStream(input.getAsByteArray(), null, "application/octet-stream", config.blockSize);
                // In decrement mode numbering starts at the total segment count, so three blocks
                // report 3, 2, 1.
                if(config.segmentCount == StreamCutterConfig.DECREMENT)
                	stream.setSegmentNumber(stream.getSegmentCount());
                context.setObject(this.getClass().getName() + Long.toString(config.getId()), stream);
            }
            
            // Each call reads at most one block; at the end of the data the read returns -1, which
            // ends the run.
            byte[] temp = new byte[config.getBlockSize()];
            int count = stream.getStream().read(temp, 0, config.getBlockSize());
            if (count > 0)
            {
                // The last block can be shorter, so only the bytes actually read are copied.
                byte[] res = new byte[count];
                System.arraycopy(temp, 0, res, 0, count);
                result = X4DocumentFactory.createX4Document(res,stream.getEncoding(), stream.getMimeType());
                setResultStatus(stream);
            }
            else
            {
                // The stored stream is removed once exhausted, so the next call starts a new run
                // with fresh input; this call returns null with status 0.
                context.removeObject(this.getClass().getName() + Long.toString(config.getId()));
                status.setStatus(0);
            }
            return result;
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }

    @AdapterOperation(name = "Clear")
    public X4Document doClear(X4Document input) {
        try {
            EngineContext context = ProcessContext.getEngineContext();
            context.removeObject(this.getClass().getName() + Long.toString(config.getId()));
            // Clearing reports the timeout-exceeded status and returns no document, even though
            // nothing has timed out.
            status.setTimeoutExceed();
            return null;
        } catch (Exception e) {
            LogHelper.generalError(e);
            status.setError();
            return X4DocumentFactory.createX4Document(e.toString(), "UTF-8", null);
        }
    }
    
    /**
     * The current number is reported before it is stepped, so in increment mode the first block
     * gives status 1, then 2, and so on; in none mode every block gives OK.
     */
    private void setResultStatus(StreamCutterInputStream stream) {
    	if(config.segmentCount == StreamCutterConfig.NONE) {
    		status.setOk();
    		return;
    	}
    	if(config.segmentCount == StreamCutterConfig.INCREMENT) {
    		status.setStatus(stream.SegmentNumber);
    		stream.incSegmentNumber();
    		return;
    	}
    	if(config.segmentCount == StreamCutterConfig.DECREMENT) {
    		status.setStatus(stream.SegmentNumber);
    		stream.decSegmentNumber();
    		return;
    	}
    }

    /**
     * Holds the per-run state kept in the engine context between calls: the remaining bytes, their
     * labels and the segment counter.
     */
    public class StreamCutterInputStream implements Serializable {

        private static final long serialVersionUID = 5521418028011478570L;
        private ByteArrayInputStream stream = null;
        private String encoding = null;
        private String mimeType = null;
        /**
         * Starts at 1 for increment mode; doCut overwrites it with the segment count for decrement
         * mode.
         */
        private int SegmentNumber = 1;
        private int SegmentCount = 0;

        public StreamCutterInputStream(byte[] bytes, String encoding, String mimeType, int segmentSize) {
            stream = new ByteArrayInputStream(bytes);
            this.encoding=encoding;
            this.mimeType = mimeType;
            // The segment count is the data length divided by the segment size, rounded up: 12000
            // bytes at 5000 per segment gives 2 with a remainder of 2000, so 3. A size of 0 throws
            // ArithmeticException, which doCut catches.
            SegmentCount = bytes.length / segmentSize;
            if(bytes.length % segmentSize > 0) 
            	SegmentCount++;
        }

        public String getEncoding()
        {
            return encoding;
        }

        public void setEncoding(String encoding)
        {
            this.encoding = encoding;
        }

        public String getMimeType()
        {
            return mimeType;
        }

        public void setMimeType(String mimeType)
        {
            this.mimeType = mimeType;
        }

        public ByteArrayInputStream getStream()
        {
            return stream;
        }

        public void setStream(ByteArrayInputStream stream)
        {
            this.stream = stream;
        }
        
        public int getSegmentNumber() {
        	return SegmentNumber;
        }
        
        public void setSegmentNumber(int SegmentNumber) {
        	this.SegmentNumber = SegmentNumber;
        }
        
        public void incSegmentNumber() {
        	this.SegmentNumber++;
        }
        
        public void decSegmentNumber() {
        	this.SegmentNumber--;
        }

        public int getSegmentCount() {
        	return SegmentCount;
        }
    }

    /**
     * Settings bean returned by getConfigurationBean: the block size, the status mode and the
     * context id.
     */
    public class StreamCutterConfig
    {
        /**
         * Codes for the segmentCount modes; setSegmentCount maps the allowed strings onto them.
         */
        public final static int NONE = 0;
        public final static int INCREMENT = 1;
        public final static int DECREMENT = 2;
    	
        @AdapterParameterIdOverride("BlockSize")
        @AdapterParameter(dataType = AdapterParameterDataType.INTEGER,
                displayName = "blockSize",
                description = "Block size in bytes (the last part of the data stream may be smaller)",
                optional = true)
        private int blockSize = 5000;
        
        @AdapterParameterIdOverride("SegmentCount")
        @AdapterParameter(dataType = AdapterParameterDataType.ARRAY,
                displayName = "segmentCount",
                description = "Manipulate the adapter result status (useful in combination with a Condition component, "
                		+ "if only a certain part of the binary data stream, e.g. the last part, has to be processed)",
                optional = true,
                defaultValue = "none")
    	@AllowedPropertiesValue(value = {
    			@AllowedPropertyValue(displayName = "none", value = "none"),
                @AllowedPropertyValue(displayName = "increment", value = "increment"),
                @AllowedPropertyValue(displayName = "decrement", value = "decrement")
                    })
        private int segmentCount = NONE;

        private long id = 0;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getBlockSize() {
            return blockSize;
        }

        public void setBlockSize(int blockSize) {
            this.blockSize = blockSize;
        }

        /**
         * Integer.parseInt throws NumberFormatException for non-numeric text.
         */
        public void setBlockSize(String blockSize) {
            this.blockSize = Integer.parseInt(blockSize);
        }

        @Override public String toString() {
            return " blockSize: " + blockSize;
        }

        public int getSegmentCount() {
            return segmentCount;
        }

        /**
         * Compares ignoring case; a string matching none of the three names leaves the current
         * mode unchanged, and null throws NullPointerException.
         */
        public void setSegmentCount(String segmentCount) {
        	if(segmentCount.equalsIgnoreCase("none"))
        		this.segmentCount = NONE;
        	if(segmentCount.equalsIgnoreCase("increment"))
        		this.segmentCount = INCREMENT;
        	if(segmentCount.equalsIgnoreCase("decrement"))
        		this.segmentCount = DECREMENT;
        }
    }
}
