/*
 * Exposes two adapter operations: one turns the input document's text into a QR code image, the
 * other reads a barcode image back into text. Width, height and image format come from the
 * configuration bean, which is held by the instance and returned through getConfigurationBean.
 * Generate passes the text through encodeQRCode, and Consume passes the image stream through
 * decodeQRCode. Both operations catch their failures, mark the adapter status, and return a
 * plain-text document instead of throwing.
 */
package de.lanritro.integration.adapter.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import de.lanritro.integration.adapter.annotations.AdapterDescription;
import de.lanritro.integration.adapter.annotations.AdapterIcon;
import de.lanritro.integration.adapter.annotations.AdapterOperation;
import de.lanritro.integration.adapter.core.AdapterException;
import de.lanritro.integration.adapter.core.BaseAdapter;
import de.lanritro.integration.server.license.Reaction;
import de.lanritro.integration.server.license.RequiresLicense;
import de.lanritro.integration.util.x4documents.X4Document;
import de.lanritro.integration.util.x4documents.X4DocumentFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresLicense(violationReaction = Reaction.Log)
@AdapterDescription(
        category = "File Processing",
        description = "Generates and consumes QR-Codes.",
        displayName = "QR Code Generator",
        version = "1.0.0",
        configurationBeanClass = QRCodeGeneratorConfiguration.class
)

@AdapterIcon(
        icon16 = "/qrcodeIcons/QRCodeAdapter-16.png",
        icon24 = "/qrcodeIcons/QRCodeAdapter-24.png",
        icon32 = "/qrcodeIcons/QRCodeAdapter-32.png",
        icon48 = "/qrcodeIcons/QRCodeAdapter-48.png"
)
public class QRCodeGenerator extends BaseAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(QRCodeGenerator.class);

    /**
     * One bean per adapter instance; generate reads the format and size from it on every call, so
     * changes apply to the next call.
     */
    private final QRCodeGeneratorConfiguration configuration = new QRCodeGeneratorConfiguration();

    @AdapterOperation(name = "Generate")
    public X4Document generate(X4Document input){
        try {
            // getName supplies the writer's format name (for example "PNG"), and getMimeType
            // labels the output document (for example "image/png").
            OutputFormat outputFormat = configuration.getImageFormat();
            byte[] qrCode = encodeQRCode(input.getAsString(), outputFormat.getName());
            // The encoding argument is null because the result is binary image data, not text.
            return X4DocumentFactory.createX4Document(qrCode, null, outputFormat.getMimeType());
        } catch (Exception e) {
            // Any failure (unknown format, encoder or writer error) is logged, the status is set
            // to error, and the exception text becomes the output so the flow still receives a
            // document.
            LOGGER.error(e.getMessage(), e);
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), "text/plain");
        }
    }

    @AdapterOperation(name = "Consume")
    public X4Document consume(X4Document input){
        try {
            // The input is read as a raw byte stream, so its declared MIME type plays no part;
            // only the bytes decide whether it parses as an image.
            String outputText = decodeQRCode(input.getAsInputStream());
            return X4DocumentFactory.createX4Document(outputText, StandardCharsets.UTF_8.name(), "text/plain");
        } catch (NotFoundException e) {
            getStatus().setStatus(0); //when qr code does not exist, we want to set the status to 0
            return X4DocumentFactory.createX4Document("", StandardCharsets.UTF_8.name(), "text/plain");
        } catch (Exception e){
            LOGGER.error(e.getMessage(), e);
            getStatus().setError();
            return X4DocumentFactory.createX4Document(e.toString(), StandardCharsets.UTF_8.name(), "text/plain");
        }
    }

    // ##### implementation

    private byte[] encodeQRCode(String inputText, String imageFormat) throws IOException, WriterException {

        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        // Width and height in pixels come straight from the configuration; the text is encoded
        // as UTF-8, so characters outside ISO-8859-1 survive.
        BitMatrix bitMatrix = qrCodeWriter.encode(
                inputText, BarcodeFormat.QR_CODE, configuration.getImageWidth(), configuration.getImageHeight(),
                Map.of(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name())
        );

        // The image is assembled in memory and returned as a byte array, so the whole picture is
        // held in memory at once.
        ByteArrayOutputStream imageOutputStream = new ByteArrayOutputStream();
        // Any exception this writer raises propagates to generate's catch block.
        MatrixToImageWriter.writeToStream(bitMatrix, imageFormat, imageOutputStream);

        return imageOutputStream.toByteArray();
    }

    private String decodeQRCode(InputStream inputImage) throws IOException, NotFoundException {

        // ImageIO.read returns null when no installed reader recognises the bytes, so the null
        // check turns non-image input into an error.
        BufferedImage qrCodeImage = ImageIO.read(inputImage);
        if(qrCodeImage == null) {
            throw new IllegalArgumentException("The input must be an image! ");
        }
        LuminanceSource source = new BufferedImageLuminanceSource(qrCodeImage);
        // HybridBinarizer converts the luminance values into black and white using local
        // thresholds, which the reader needs before it can locate the code.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // MultiFormatReader tries all the barcode formats it supports, so other barcode types are
        // decoded as well as QR codes.
        Result result = new MultiFormatReader().decode(bitmap);
        return result.getText();
    }

    @Override
    public QRCodeGeneratorConfiguration getConfigurationBean() {
        return configuration;
    }

    /**
     * Nothing is released here; the adapter keeps no open resources between calls.
     */
    public void cleanup() throws AdapterException {

    }

}
