/*
 * Holds the QR code adapter's settings, declared through parameter annotations with defaults and
 * allowed values. Width and height are stored as integers and returned unchanged. The format is
 * stored as the raw selected string and converted to an OutputFormat constant each time it is
 * read.
 */
package de.lanritro.integration.adapter.qrcode;

import de.lanritro.integration.adapter.annotations.AdapterParameter;
import de.lanritro.integration.adapter.annotations.AllowedPropertiesValue;
import de.lanritro.integration.adapter.annotations.AllowedPropertyValue;
import de.lanritro.integration.adapter.core.AdapterParameterDataType;

public class QRCodeGeneratorConfiguration {

    /**
     * Width in pixels passed directly to the QR encoder; 350 is the declared default.
     */
    @AdapterParameter(
            dataType = AdapterParameterDataType.INTEGER,
            displayName = "QRCodeWidth",
            description = "Output QR-Code image width",
            optional = false,
            defaultValue = "350")
    private int imageWidth;

    /**
     * Height in pixels passed directly to the QR encoder; it can differ from the width.
     */
    @AdapterParameter(
            dataType = AdapterParameterDataType.INTEGER,
            displayName = "QRCodeHeight",
            description = "Output QR-Code image height",
            optional = false,
            defaultValue = "350")
    private int imageHeight;

    // Kept as a string and resolved to an OutputFormat on access
    @AdapterParameter(
            dataType = AdapterParameterDataType.ARRAY,
            displayName = "imageFormat",
            description = "Output QR-Code image format",
            optional = false,
            defaultValue = "png")
    @AllowedPropertiesValue({
            // Each allowed value is one of the aliases of an OutputFormat constant, so getMatching
            // resolves every choice, for example "tif" to TIFF.
            @AllowedPropertyValue(displayName = "BMP", value = "bmp"),
            @AllowedPropertyValue(displayName = "GIF", value = "gif"),
            @AllowedPropertyValue(displayName = "JPEG", value = "jpg"),
            @AllowedPropertyValue(displayName = "JPEG 2000", value = "jpg2000"),
            @AllowedPropertyValue(displayName = "PNG", value = "png"),
            @AllowedPropertyValue(displayName = "RAW", value = "raw"),
            @AllowedPropertyValue(displayName = "TIFF", value = "tif"),
            @AllowedPropertyValue(displayName = "WBMP", value = "wbmp")

    })
    private String imageFormat;

    /**
     * Resolves on each call; a string that is not an alias of any constant returns null.
     */
    public OutputFormat getImageFormat() {
        return OutputFormat.getMatching(imageFormat);
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

}
