package org.braretec.tunnelyrefab.worlds;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * What a world archive holds, and how big a world is.
 */
public final class WorldScannerUtil {

    private WorldScannerUtil() {
    }

    /**
     * The game holds session.lock open while the world runs, so archives leave it out.
     */
    public static boolean shouldExclude(String fileName) {
        return "session.lock".equals(fileName);
    }

    /**
     * Bytes of all regular files under the folder.
     */
    public static long calculateWorldSize(Path worldPath) throws IOException {
        try (Stream<Path> files = Files.walk(worldPath)) {
            return files.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
        }
    }

    /**
     * A readable size: bytes as they are, larger sizes in KB, MB or GB with one decimal.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format("%.1f %s", size, units[unit]);
    }
}
