/*
 * Computes a file's digest by streaming its bytes through MessageDigest and writing the result as
 * hex.
 */
package galnofen.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Conversion {

    /** The digest of the file's bytes by the given algorithm ("MD5"), in lower-case hex. */
    public static String hash(File file, String algorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of file; the buffer always has room, so a
            // read never returns 0 before that.
            for (int n; (n = in.read(buffer)) > 0;) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte becomes exactly two digits: 10 gives "0a", and -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
