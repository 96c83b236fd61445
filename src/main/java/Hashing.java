/**
 * The key that goes with a score: a 32-bit FNV-1a hash of the UTF-8
 * bytes, as 8 hex digits.
 */
public final class Hashing {

    public static String hash(String text) {
        int h = 0x811C9DC5;
        byte[] bytes;
        try {
            bytes = text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            h ^= bytes[i] & 0xFF;
            h *= 0x01000193;
        }
        String hex = Integer.toHexString(h);
        while (hex.length() < 8) {
            hex = "0" + hex;
        }
        return hex;
    }
}
