package Decoder;

import java.io.IOException;
import java.util.Base64;

/**
 * Stand-in for the BASE64Decoder library class (not served): hands on to java.util.Base64. Like
 * the original it skips line breaks and other characters outside the Base64 alphabet.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
