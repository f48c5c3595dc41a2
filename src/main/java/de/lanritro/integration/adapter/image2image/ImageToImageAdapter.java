/*
 * Decodes an image from the input bytes, scales it and encodes it again in a chosen format,
 * returning the bytes with that format's MIME type. doTransformation reads its settings from
 * Configuration, whose string fields come from adapter parameters and are turned into numbers or
 * null by the AsInteger getters, while OutputFormat maps the configured format text to an ImageIO
 * format name and MIME type. Unset or unparsable settings fall back to the original size,
 * SCALE_DEFAULT and PNG. Any failure logs, sets the status to error and returns the exception text
 * as text/plain; init must run first so the status exists.
 */
package de.lanritro.integration.adapter.image2image;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.annotations.ConverterIcon;
import de.lanritro.integration.adapter.core.Adapter;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;
import de.lanritro.integration.adapter.core.Status;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
		displayName = "Image to Image Converter", 
		category = "File Processing",
		description = "Converts and scales an image into another graphic format. " +
				"The following formats can be read or written: BMP, GIF, JPEG, JPEG 2000, PNG, RAW, TIFF, and WBPM. " +
				"The adapter outputs the graphic in the specified file format as binary data stream.",
		configurationBeanClass = ImageToImageAdapter.Configuration.class,
		version = "1.0.0"
)
@ConverterIcon
public class ImageToImageAdapter implements Adapter {
	private static final Logger LOGGER = LoggerFactory.getLogger(ImageToImageAdapter.class);
	private Status status;
	
	private final Configuration config = new Configuration();
	
	@Override
	public void cleanup() throws AdapterException {
		//nothing to do
	}

	@Override
	public Object getConfigurationBean() {
		return config;
	}

	@Override
	public void init(Status status, long actionId) throws AdapterException {
		this.status = status;
	}

	@AdapterOperation(name = "Transformation")
	public X4Document doTransformation(X4Document input) {
		// Defaults that stay in force when the configuration yields null for the algorithm or the
		// format.
		Integer scaleAlgorithm = Image.SCALE_DEFAULT;
		OutputFormat outputFormat = OutputFormat.PNG;
		ByteArrayOutputStream baos = null;
		BufferedImage bi = null; 
		Integer originalWidth = null;
		Integer originalHeight = null;
		
		try {

			Integer scaleAlgorithmAsInteger = this.config.getScaleAlgorithmAsInteger();
			if(scaleAlgorithmAsInteger!=null) {
				scaleAlgorithm = scaleAlgorithmAsInteger;
			}
			
			OutputFormat configuredFormat = this.config.getOutputFormat();
			if (configuredFormat!=null) {
				outputFormat = configuredFormat;
			}
			
			// ImageIO.read returns null when no registered reader recognizes the data; the next
			// line then throws and the catch turns that into the error result.
			Image image = ImageIO.read(input.getAsInputStream());
			originalWidth = image.getWidth(null);
			originalHeight = image.getHeight(null);
			Integer width = 0;
			Integer height = 0;
			
			// Without maxSize, width and height fall back to the original independently, so
			// setting only one stretches the image: 800x600 with width 400 becomes 400x600.
			if (this.config.getMaxSizeAsInteger() == null) {
				width  = this.config.getWidthAsInteger()  == null ? originalWidth  : this.config.getWidthAsInteger(); 
				height = this.config.getHeightAsInteger() == null ? originalHeight : this.config.getHeightAsInteger();
			}
			else if (originalWidth > originalHeight) {
				Float ratioOld = (Float.valueOf(originalHeight) / Float.valueOf(originalWidth));
				width = this.config.getMaxSizeAsInteger();
				height = Math.round(width * ratioOld);
			}
			else {
				Float ratioOld = (Float.valueOf(originalWidth) / Float.valueOf(originalHeight));
				height = this.config.getMaxSizeAsInteger();
				width = Math.round(height * ratioOld);
			}
			
			// The BufferedImage below takes its size from this scaled image, not from the computed
			// numbers.
			image = image.getScaledInstance(width, height, scaleAlgorithm);
			// TYPE_INT_RGB has no alpha channel, so transparency is dropped and transparent areas
			// come out black. WBMP is a one-bit format, so it is drawn into a binary image.
			bi = new BufferedImage(image.getWidth(null), image.getHeight(null),
					outputFormat == OutputFormat.WBMP ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
			// Drawing the scaled image into the new buffer converts its pixels to the buffer's
			// type; dispose releases the graphics context.
			Graphics g = bi.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			RenderedImage rendImage = bi;
			
			baos = new ByteArrayOutputStream();
			ImageOutputStream ios = new MemoryCacheImageOutputStream(baos);
			// The enum's name is the ImageIO format name. Which formats can actually be written
			// depends on the writers registered in the JVM; without one the call is an error.
			if (!ImageIO.write(rendImage, outputFormat.name, ios)) {
				throw new IOException("No image writer for the format " + outputFormat.name);
			}
		}
		catch(Exception e) {
			LOGGER.error("Some Problems during transformation:", e);
			status.setError();
			return X4DocumentFactory.createX4Document(e.toString(), "UTF-8",
					"text/plain");
		}
		
		// Success returns the encoded bytes with no character encoding and the MIME type of the
		// format actually used, which is PNG when none matched.
		return X4DocumentFactory.createX4Document(baos.toByteArray(), null, outputFormat.mimeType);
	}
	/**
	 * Maps configuration text to an ImageIO format name and MIME type. Each constant lists
	 * lowercase aliases that accepts compares case-insensitively, and getMatching returns the
	 * first constant in declaration order that accepts the text, or null: JPG and jpg both give
	 * JPG, jpg 2000 gives JPEG2000, and tif gives TIFF.
	 */
	public enum OutputFormat {
		
		BMP ("BMP"  , "image/bmp"           , "bmp"  ),
		GIF ("GIF"  , "image/gif"           , "gif"  ),
		JPG ("JPG"  , "image/jpeg"          , "jpeg" , "jpg"               ),
		JPEG2000 ("JPEG2000", "image/jp2"   , "jpeg2000", "jpeg 2000", "jpg2000", "jpg 2000"),
		PNG ("PNG"  , "image/png"           , "png"  ),
		RAW ("RAW"  , "application/octet-stream", "raw" ),
		TIFF("TIFF" , "image/tiff"          , "tif"  , "tiff"              ),
		WBMP("WBMP" , "image/vnd.wap.wbmp"  , "wbmp" );
		
		private final String name;
		private final String mimeType;
		private String[] acceptedFormats;
		
		private OutputFormat(String name, String mimeType, String... acceptedFormats){
			this.name = name;
			this.mimeType = mimeType;
			this.acceptedFormats = acceptedFormats;
		}
		
		
		/**
		 * A null argument never matches, since equalsIgnoreCase(null) is false, so
		 * getMatching(null) returns null and the caller keeps PNG.
		 */
		public boolean accepts(String outputFormat) {
			for(String format : this.acceptedFormats) {
				if(format.equalsIgnoreCase(outputFormat)) {
					return true;
				}
			}
			return false;
		}
		
		public static OutputFormat getMatching(String format) {
			for(OutputFormat outputFormat : values()) {
				if(outputFormat.accepts(format)) {
					return outputFormat;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Holds the parameter values as strings; the AsInteger getters and getOutputFormat parse them
	 * on each call and return null for missing or unusable values instead of throwing.
	 */
	public static class Configuration {

		@AdapterParameter(dataType = AdapterParameterDataType.INTEGER, displayName = "width", description = "Width in pixels", optional = true)
		private String width;
		@AdapterParameter(dataType = AdapterParameterDataType.INTEGER, displayName = "height", description = "Height in pixels", optional = true)
		private String height;
		/**
		 * A set maxSize takes precedence, and width and height are then not read.
		 */
		@AdapterParameter(dataType = AdapterParameterDataType.INTEGER, displayName = "maxSize", description = "If the image shall be scaled in the original aspect ratio: Maximum width or height of the created image in pixels (parameters width and height will be ignored)", optional = true)
		private String maxSize;
		/**
		 * The offered values 1 to 5 are positions in this list, not the Image constants;
		 * getScaleAlgorithmAsInteger maps them, so 3 becomes SCALE_SMOOTH, whose value is 4.
		 */
		@AdapterParameter(displayName = "scaleAlgorithm", description = "Scaling algorithm", dataType = AdapterParameterDataType.ARRAY, defaultValue = "1", optional = false)
		@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName = "SCALE_DEFAULT"        , value = "1"),
			@AllowedPropertyValue(displayName = "SCALE_FAST"           , value = "2"),
			@AllowedPropertyValue(displayName = "SCALE_SMOOTH"         , value = "3"),
			@AllowedPropertyValue(displayName = "SCALE_REPLICATE"      , value = "4"),
			@AllowedPropertyValue(displayName = "SCALE_AREA_AVERAGING" , value = "5"),
	
		})
		private String scaleAlgorithm;
		
		/**
		 * Each value has to be one of the aliases in OutputFormat, or getOutputFormat yields null.
		 */
		@AdapterParameter(displayName = "outputFormat", description= "Output format", dataType = AdapterParameterDataType.ARRAY, defaultValue = "png", optional =  false)
		@AllowedPropertiesValue({
			@AllowedPropertyValue(displayName = "BMP"     , value = "bmp" ),
			@AllowedPropertyValue(displayName = "GIF"     , value = "gif" ),
			@AllowedPropertyValue(displayName = "JPEG"    , value = "jpg" ),
			@AllowedPropertyValue(displayName = "JPEG 2000", value = "jpg2000"  ),
			@AllowedPropertyValue(displayName = "PNG"     , value = "png" ),
			@AllowedPropertyValue(displayName = "RAW"     , value = "raw" ),
			@AllowedPropertyValue(displayName = "TIFF"    , value = "tif" ),
			@AllowedPropertyValue(displayName = "WBMP"    , value = "wbmp" ),
		})
		private String outputFormat;

		private static final Logger LOGGER_CONF = LoggerFactory.getLogger(Configuration.class);
		
		/**
		 * @return the width or null if the width is not an integer
		 */
		public Integer getWidthAsInteger() {
			Integer widthInteger = null; 
			try {
				// Null and the exact text 0 both mean unset, so doTransformation keeps the
				// original width; text that is not an integer, such as 12px, also yields null
				// after a debug log.
				if(this.width == null || "0".equals(this.width)){
					return null;
				}
				widthInteger = Integer.valueOf(this.width);
				return widthInteger;
			} catch (NumberFormatException e) {
				if(LOGGER_CONF.isDebugEnabled()) {
					LOGGER_CONF.debug("width does not form a integer value >"+this.width+"<", e);
				}
				return null;
			}
		}
		
		/**
		 * @return the height or null if the height is not an integer
		 */
		public Integer getHeightAsInteger() {
			Integer heightInteger = null; 
			try {
				// Same rules as for width: null, 0 or non-numeric text leave the original height.
				if(this.height == null || "0".equals(this.height)){
					return null;
				}
				heightInteger = Integer.valueOf(this.height);
				return heightInteger;
			} catch (NumberFormatException e) {
				if(LOGGER_CONF.isDebugEnabled()) {
					LOGGER_CONF.debug("height does not form a integer value >"+this.height+"<", e);
				}
				return null;
			}
		}
		
		/**
		 * @return the maxSize or null if the max size is not an integer
		 */
		public Integer getMaxSizeAsInteger() {
			Integer maxSizeInteger = null; 
			try {
				// Here 0 or unset turns proportional scaling off, so width and height are used
				// instead.
				if(this.maxSize == null || "0".equals(this.maxSize)){
					return null;
				}
				maxSizeInteger = Integer.valueOf(this.maxSize);
				return maxSizeInteger;
			} catch (NumberFormatException e) {
				if(LOGGER_CONF.isDebugEnabled()) {
					LOGGER_CONF.debug("maxSize does not form a integer value >"+this.maxSize+"<", e);
				}
				return null;
			}
		}
		
		/**
		 * @return the scale algorithm as defined in {@link java.awt.Image} or null if the defined value is
		 * not an integer or unknown to us
		 */
		public Integer getScaleAlgorithmAsInteger() {
			Integer algorithm = null;
			try {
				// Null, non-numeric text and numbers outside 1 to 5 all give null, leaving
				// SCALE_DEFAULT in doTransformation: 7 maps to nothing.
				if (this.scaleAlgorithm == null) {
					return null;
				}
				algorithm = Integer.valueOf(this.scaleAlgorithm);
				switch (algorithm) {
				case 1:
					return Image.SCALE_DEFAULT;
				case 2:
					return Image.SCALE_FAST;
				case 3:
					return Image.SCALE_SMOOTH;
				case 4:
					return Image.SCALE_REPLICATE;
				case 5:
					return Image.SCALE_AREA_AVERAGING;
				default:
					return null;
				}
			} catch (NumberFormatException e) {
				if(LOGGER_CONF.isDebugEnabled()) {
					LOGGER_CONF.debug("scaleAlgorithm does not form a integer value >"+this.scaleAlgorithm+"<", e);
				}
				return null;
			}
		}
		
		public String getWidth() {
			return width;
		}

		public String getMaxSize() {
			return maxSize;
		}

		public void setMaxSize(String maxSize) {
			this.maxSize = maxSize;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getScaleAlgorithm() {
			return scaleAlgorithm;
		}

		public void setScaleAlgorithm(String scaleAlgorithm) {
			this.scaleAlgorithm = scaleAlgorithm;
		}
		
		/**
		 * The stored text is resolved on every call; text no constant accepts gives null, and
		 * doTransformation then writes PNG.
		 */
		public OutputFormat getOutputFormat() {
			return OutputFormat.getMatching(outputFormat);
		}

		public void setOutputFormat(String outputFormat) {
			this.outputFormat = outputFormat;
		}
	}

}
