package unnamed;

import java.util.Vector;

/**
 * Stand-in for the ad SDK's ad store (the SDK itself is not available): it
 * keeps the request settings that AdLoader reads and records the adverts and
 * images it is handed. It shows none of them.
 */
final class AdRenderer {

    static String remoteBase = "http://localhost/";
    static String localBase = "http://localhost/";
    static String[] slots = { "0", "0" };
    static String[] serviceIds = { "0" };
    static boolean loading;

    /** Adverts by slot number, as AdLoader sets them. */
    final String[] ads = new String[10];
    final Vector entries = new Vector();

    /** The stand-in's payloads are plain: they pass through unchanged. */
    static byte[] decode(byte[] data, String key) {
        return data;
    }

    byte[] decodeWith(byte[] data, String key) {
        return decode(data, key);
    }

    /** Moves on to the next ad slot for a retry. */
    static void advance() {
        String first = slots[0];
        slots[0] = slots[1];
        slots[1] = first;
    }

    boolean isValid(String response, boolean strict, boolean trim) {
        return response != null && response.length() > 0;
    }

    void setAd(boolean show, String ad, int slot) {
        ads[slot] = show ? ad : null;
    }

    void addEntry(boolean show, int adIndex, boolean first, Vector images) {
        entries.addElement(images);
    }

    void setImages(Vector images, boolean show) {
        entries.addElement(images);
    }
}
