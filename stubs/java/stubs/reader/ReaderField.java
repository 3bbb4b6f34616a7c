package stubs.reader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in support, no library: what the reader stand-ins under stubs/java "see". Tags are the
 * EPCs listed one a line in the file named by the system property stubs.reader.tags; a barcode
 * reader returns the next line of the file named by stubs.reader.barcodes at each trigger. No
 * property (or no such file), nothing is seen.
 */
public final class ReaderField {

    private static String barcodeFile;
    private static int    nextBarcodeLine;

    private ReaderField() {
    }

    /** The EPCs in the reader's field now. */
    public static List<String> tags() {
        return lines(System.getProperty("stubs.reader.tags"));
    }

    /** The barcode under the imager at this trigger, or null when there is none. */
    public static synchronized String nextBarcode() {
        String file = System.getProperty("stubs.reader.barcodes");
        if (!Objects.equals(file, barcodeFile)) {
            barcodeFile = file;
            nextBarcodeLine = 0;
        }
        List<String> lines = lines(file);
        return nextBarcodeLine < lines.size() ? lines.get(nextBarcodeLine++) : null;
    }

    private static List<String> lines(String file) {
        List<String> lines = new ArrayList<>();
        if (file == null) return lines;
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        } catch (IOException e) {
            // no such file: nothing in the field
        }
        return lines;
    }
}
