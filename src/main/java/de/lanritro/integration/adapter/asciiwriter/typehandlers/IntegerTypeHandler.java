package de.lanritro.integration.adapter.asciiwriter.typehandlers;

import de.lanritro.integration.adapter.asciiwriter.api.ASCIIWriterException;
import de.lanritro.integration.adapter.asciiwriter.api.TypeHandler;
import de.lanritro.integration.adapter.util.meta.api.Column;
import de.lanritro.integration.logging.i18n.ResourceBundle;

import java.text.MessageFormat;

public class IntegerTypeHandler implements TypeHandler {

    private static final ResourceBundle BUNDLE
            = ResourceBundle.getInstance("de/lanritro/integration/general_bundle");

    @Override
    public byte[] handleType(final byte[] data, final Column descr) throws ASCIIWriterException {
        // Three layouts: a total length without places after the dot pads to that length, pre and
        // post digit counts write the digits with an implied dot, and with neither the same data
        // array is returned unchanged.
        int n = descr.getLength().getTotalLength();
        int pre = descr.getLength().getPreDotLength();
        int post = descr.getLength().getPostDotLength();

        if (n > 0 && post == 0) {
            byte[] b = new byte[n];

            if (n > data.length) { // mehr Platz als Daten --> Nullen einfuegen!
                // Right-aligns the digits and pads on the left with '0', e.g. n=5 and "42" give
                // "00042"; longer data keeps its first n bytes.
                System.arraycopy(data, 0, b, n - data.length, data.length);
                for (int i = 0; i < (n - data.length); i++) {
                    b[i] = 48;
                }
            } else {
                // Platz reicht nicht aus -> nur bis zum Feldende
                System.arraycopy(data, 0, b, 0, n);
            }

            // test auf nur erlaubte zeichen
            for (int i = 0; i < b.length; i++) {
                // Any byte that is not a digit or '.' becomes '0', so "-7" with n=3 gives "007".
                if (b[i] != 46 && !(b[i] >= 48 && b[i] <= 57)) { // Zahl und Punkt erlaubt
                    b[i] = 48; // alles andere raus
                }
            }

            return b;
        } else if (pre > 0 && post > 0) { // flexibles float

            // The dot is not written: integer digits fill the first pre bytes and fraction digits
            // the rest, e.g. pre=3, post=2 and "4.5" give "00450".
            byte[] b = new byte[pre + post];

            int dot = -1;

            // Punkt suchen
            for (int i = 0; i < data.length; i++) {
                // Only the first '.' counts; any later one lands in the fraction and passes the
                // filter below.
                if (data[i] == 46) {
                    dot = i;
                    break;
                }
            }

            if (dot > -1) { // Punkt vorhanden

                // An integer part longer than pre fails; a fraction longer than post is cut off.
                if (pre < dot) {
                    throw new ASCIIWriterException(MessageFormat.format(
                            BUNDLE.getString("xadman_asciiwriter_integer_overflow"), new String(data)));
                }
                // vor dem Punkt
                System.arraycopy(data, 0, b, pre - dot, dot);
                for (int i = 0; i < (pre - dot); i++) {
                    b[i] = 48;
                }

                // nach dem Punkt
                int j = dot + 1;
                for (int i = pre; i < b.length; i++) {
                    if (j < data.length) {
                        b[i] = data[j];
                        j++;
                    } else {
                        b[i] = 48;
                    }
                }
            } else { // kein Punkt vorhanden
                if (pre < data.length) {
                    throw new ASCIIWriterException(MessageFormat.format(
                            BUNDLE.getString("xadman_asciiwriter_integer_overflow"), new String(data)));
                }
                // vor dem Punkt
                System.arraycopy(data, 0, b, pre - data.length, data.length);
                for (int i = 0; i < (pre - data.length); i++) {
                    b[i] = 48;
                }

                // nach dem Punkt
                for (int i = pre + 1; i < b.length; i++) {
                    // Starting at pre + 1 leaves b[pre] as byte 0; the filter below turns it into
                    // '0'.
                    b[i] = 48;
                }
            }

            // test auf nur erlaubte zeichen
            for (int i = 0; i < b.length; i++) {
                if (b[i] != 46 && !(b[i] >= 48 && b[i] <= 57)) { // Zahl und Punkt erlaubt
                    b[i] = 48; // alles andere raus
                }
            }

            return b;
            
        }
        return data;
    }

}
