// Stand-in for the lockpattern library (com.star.lockpattern, not served): a pattern is stored as
// the SHA-1 hash of its cells' indexes (row * 3 + column) in drawing order.
package com.star.lockpattern.util;

import com.star.lockpattern.widget.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

public class LockPatternUtil {

    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return null;
        }
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            return bytes;
        }
    }

    /** True when the pattern hashes to the saved hash; false when nothing is saved. */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, byte[] saved) {
        return pattern != null && saved != null && Arrays.equals(patternToHash(pattern), saved);
    }
}
