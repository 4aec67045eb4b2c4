package net.velbeza.android.utilities.json;

/**
 * the pool, available string are stored in here.
 */
final class StringPool {

    /**
     * the default pool.
     */
    private final String[] pool = new String[512];

    /**
     * checks if the {@literal existing} string contents are the same as the {@literal provided} char[].
     *
     * @param existing String
     * @param provided char[]
     * @param offset   int
     * @param length   int
     * @return true if the both are the same
     */
    private static boolean contentEquals(final String existing, final char[] provided, final int offset, final int length) {
        // cheap length test before comparing characters.
        if (existing.length() != length) {
            return false;
        }
        for (int i = 0 ; i < length ; i++) {
            if (provided[offset + i] != existing.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * returns the string representation of the provided string contents.
     *
     * @param provided char[]
     * @param offset   int
     * @param length   int
     * @return the pooled string with the provided contents
     */
    public String get(final char[] provided, final int offset, final int length) {
        // same 31-multiplier hash as String.hashCode, over only the given range.
        int hash = 0;
        for (int i = offset ; i < offset + length ; i++) {
            hash = hash * 31 + provided[i];
        }

        // mixes high bits into the low bits, since only the low 9 bits (512 slots) pick the slot.
        // This needs pool.length to stay a power of two.
        hash ^= (hash >>> 20) ^ (hash >>> 12);
        hash ^= (hash >>> 7) ^ (hash >>> 4);
        hash &= (pool.length - 1);
        String result = pool[hash];
        // on a collision the slot is overwritten, so equal contents may yield different String
        // instances.
        if (result == null || !contentEquals(result, provided, offset, length)) {
            result = new String(provided, offset, length);
            pool[hash] = result;
        }
        return result;
    }

}
