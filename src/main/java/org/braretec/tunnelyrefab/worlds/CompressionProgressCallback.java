package org.braretec.tunnelyrefab.worlds;

/**
 * Told of a world archive's progress by the compressors.
 */
public interface CompressionProgressCallback {
    /** percentage is 0 where the total is not known, as when extracting. */
    void onProgress(int percentage, String fileName);

    void onComplete(boolean success, String message);
}
