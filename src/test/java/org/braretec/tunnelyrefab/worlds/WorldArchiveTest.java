/*
 * Builds a small world with a random region file, level.dat and session.lock, and archives it with
 * WorldCompressorLZMA or WorldCompressorParallel. Each archive is extracted with
 * WorldCompressorLZMA's reader, and the files must come back byte for byte without the lock.
 * Further tests cover progress reporting, a world file vanishing during compression, an archive
 * entry that climbs out of the target folder, and a missing world.
 */
package org.braretec.tunnelyrefab.worlds;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

class WorldArchiveTest {
    /**
     * JUnit gives each test a fresh temporary folder here.
     */
    @TempDir
    Path dir;

    private Path world() throws IOException {
        Path world = dir.resolve("world");
        byte[] region = new byte[100_000];
        // A fixed seed makes the 100,000 bytes the same in every run.
        new Random(1).nextBytes(region);
        Files.createDirectories(world.resolve("region"));
        Files.write(world.resolve("region/r.0.0.mca"), region);
        Files.writeString(world.resolve("level.dat"), "level data");
        Files.writeString(world.resolve("session.lock"), "lock");
        return world;
    }

    private static void assertSameWorld(Path world, Path extracted) throws IOException {
        assertArrayEquals(Files.readAllBytes(world.resolve("level.dat")), Files.readAllBytes(extracted.resolve("level.dat")));
        assertArrayEquals(Files.readAllBytes(world.resolve("region/r.0.0.mca")), Files.readAllBytes(extracted.resolve("region/r.0.0.mca")));
        // The lock is left out, so it must not appear after extraction.
        assertFalse(Files.exists(extracted.resolve("session.lock")));
    }

    @Test
    void lzmaArchiveExtractsToTheSameWorldWithoutTheLock() throws IOException {
        Path world = world();
        // One-element arrays let the anonymous callback record values the test reads afterwards.
        int[] progress = {0};
        boolean[] completed = {false};
        CompressionProgressCallback callback = new CompressionProgressCallback() {
            public void onProgress(int percentage, String fileName) {
                progress[0] = Math.max(progress[0], percentage);
            }

            public void onComplete(boolean success, String message) {
                completed[0] = success;
            }
        };
        assertTrue(WorldCompressorLZMA.compress(world, dir.resolve("world.tar.xz"), callback).isSuccess());
        // The highest percentage reported must reach 100, and onComplete must report success.
        assertEquals(100, progress[0]);
        assertTrue(completed[0]);

        WorldCompressorLZMA.DecompressResult result = WorldCompressorLZMA.decompress(dir.resolve("world.tar.xz"), dir.resolve("out"));
        // Two files come out, level.dat and the region file, with the lock not among them.
        assertEquals(2, result.getFilesExtracted());
        assertSameWorld(world, dir.resolve("out"));
    }

    @Test
    void parallelArchiveExtractsWithTheLzmaReader() throws IOException {
        Path world = world();
        // The parallel compressor takes a null callback.
        assertTrue(WorldCompressorParallel.compress(world, dir.resolve("fast.tar.xz"), null).isSuccess());
        // The LZMA reader extracts what the parallel compressor writes.
        assertTrue(WorldCompressorLZMA.decompress(dir.resolve("fast.tar.xz"), dir.resolve("out")).isSuccess());
        assertSameWorld(world, dir.resolve("out"));
    }

    @Test
    void parallelArchiveFailsWhenAWorldFileCannotBeRead() throws IOException {
        Path world = world();
        CompressionProgressCallback deleteTheOther = new CompressionProgressCallback() {
            public void onProgress(int percentage, String fileName) {
                try {
                    // Whichever file is reported first, the other is deleted, so one world file
                    // goes missing while compression runs and the result must be a failure.
                    Files.deleteIfExists(world.resolve(fileName.equals("level.dat") ? "region/r.0.0.mca" : "level.dat"));
                } catch (IOException e) {
                    // onProgress declares no checked exception, so the IOException is wrapped.
                    throw new UncheckedIOException(e);
                }
            }

            public void onComplete(boolean success, String message) {
            }
        };
        assertFalse(WorldCompressorParallel.compress(world, dir.resolve("fast.tar.xz"), deleteTheOther).isSuccess());
    }

    @Test
    void entryNamedWithDotsIsNotWritten() throws IOException {
        Path archive = dir.resolve("evil.tar.xz");
        try (OutputStream file = Files.newOutputStream(archive);
             TarArchiveOutputStream tar = new TarArchiveOutputStream(new XZOutputStream(file, new LZMA2Options()))) {
            // The entry named with .. would land in the temporary folder itself, outside out, if
            // it were written.
            for (String name : new String[] {"../escaped.txt", "kept.txt"}) {
                TarArchiveEntry entry = new TarArchiveEntry(name);
                entry.setSize(2);
                tar.putArchiveEntry(entry);
                tar.write("hi".getBytes(StandardCharsets.UTF_8));
                tar.closeArchiveEntry();
            }
        }
        // Only kept.txt counts as extracted, and nothing appears beside out.
        assertEquals(1, WorldCompressorLZMA.decompress(archive, dir.resolve("out")).getFilesExtracted());
        assertTrue(Files.exists(dir.resolve("out/kept.txt")));
        assertFalse(Files.exists(dir.resolve("escaped.txt")));
    }

    @Test
    void missingWorldFails() {
        // The LZMA compressor is also called here without a callback.
        assertFalse(WorldCompressorLZMA.compress(dir.resolve("none"), dir.resolve("a.tar.xz")).isSuccess());
        assertFalse(WorldCompressorParallel.compress(dir.resolve("none"), dir.resolve("b.tar.xz"), null).isSuccess());
    }
}
