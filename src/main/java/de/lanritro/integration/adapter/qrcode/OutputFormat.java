/*
 * Maps the user-facing image format names to a writer format name and a MIME type. accepts
 * compares a requested name against each constant's aliases, and getMatching uses it to resolve a
 * free-form string to a constant.
 */
package de.lanritro.integration.adapter.qrcode;

public enum OutputFormat {
    BMP("BMP", "image/bmp", "bmp"),
    GIF("GIF", "image/gif", "gif"),
    JPG("JPG", "image/jpeg", "jpeg", "jpg"),
    JPEG2000("JPEG2000", "image/jp2", "jpeg2000", "jpeg 2000", "jpg2000", "jpg 2000"),
    PNG("PNG", "image/png", "png"),
    RAW("RAW", "application/octet-stream", "raw"),
    TIFF("TIFF", "image/tiff", "tif", "tiff"),
    WBMP("WBMP", "image/vnd.wap.wbmp", "wbmp");

    private final String name;
    private final String mimeType;
    /**
     * Aliases for this format, matched ignoring case, so "JPG 2000" and "jpg2000" both select
     * JPEG2000.
     */
    private String[] acceptedFormats;

    OutputFormat(String name, String mimeType, String... acceptedFormats) {
        this.name = name;
        this.mimeType = mimeType;
        this.acceptedFormats = acceptedFormats;
    }
    

    /**
     * Returns false for null, because equalsIgnoreCase(null) is false for every alias.
     */
    public boolean accepts(String outputFormat) {
        for (String format : acceptedFormats) {
            if (format.equalsIgnoreCase(outputFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans constants in declaration order and returns the first whose aliases contain the string;
     * returns null for an unknown or null name.
     */
    public static OutputFormat getMatching(String format) {
        for (OutputFormat outputFormat : OutputFormat.values()) {
            if (outputFormat.accepts(format)) {
                return outputFormat;
            }
        }
        return null;
    }

    public String getName() { return name; }

    public String getMimeType() {
        return mimeType;
    }
}
