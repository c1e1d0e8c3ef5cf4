package org.braretec.tunnelyrefab.worlds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

/**
 * Compresses and decompresses world archives using LZMA2 (XZ format)
 * 
 * Features:
 * - Real-time progress reporting
 * - Supports files larger than 4GB
 * - Streaming decompression (doesn't need full archive)
 */
public class WorldCompressorLZMA {
    
    /**
     * Shared by the file streams and by the copy buffer used during extraction.
     */
    private static final int BUFFER_SIZE = 65536; // 64KB buffer
    
    /**
     * Compresses a world folder to an .xz file with progress reporting
     * 
     * @param worldPath Path to world folder
     * @param outputFile Path to output .xz file
     * @param callback Progress callback (can be null)
     * @return CompressResult with success status
     */
    public static CompressResult compress(Path worldPath, Path outputFile, CompressionProgressCallback callback) {
        // Returns before touching outputFile or calling the callback, with both sizes 0.
        if (!Files.exists(worldPath) || !Files.isDirectory(worldPath)) {
            return new CompressResult(false, "World path does not exist or is not a directory", 0, 0);
        }
        
        long startTime = System.currentTimeMillis();
        long originalSize = 0;
        long compressedSize = 0;
        AtomicInteger filesCompressed = new AtomicInteger(0);
        
        // The count applies the same exclusion filter as the archive walk below, so the percentage
        // reaches 100 once every counted file is archived. Files added or removed between the two
        // walks skew it.
        try {
            // Calculate total files for progress reporting
            long totalFiles;
            try (Stream<Path> walk = Files.walk(worldPath)) {
                totalFiles = walk
                    .filter(Files::isRegularFile)
                    .filter(path -> !WorldScannerUtil.shouldExclude(path.getFileName().toString()))
                    .count();
            }
            
            // Create output directory if needed
            Files.createDirectories(outputFile.getParent());
            
            // Create XZ output stream with LZMA2 compression
            try (FileOutputStream fos = new FileOutputStream(outputFile.toFile());
                 BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                 XZOutputStream xzos = createXZOutputStream(bos);
                 TarArchiveOutputStream tos = new TarArchiveOutputStream(xzos);
                 Stream<Path> walk = Files.walk(worldPath)) {
                
                // Enable long file name support
                tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
                // POSIX modes write PAX extended headers for names over 100 characters and for
                // values too large for the octal fields, so entries can exceed the classic tar
                // limits, such as files over 8 GiB.
                tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
                
                // Walk world files and add to archive
                walk.forEach(sourcePath -> {
                    // Files.walk yields the root first. Directories are never written as entries;
                    // extraction recreates them from each file's parent path.
                    if (Files.isDirectory(sourcePath)) {
                        return; // Skip directories
                    }
                    
                    String filename = sourcePath.getFileName().toString();
                    
                    // Skip excluded files
                    if (WorldScannerUtil.shouldExclude(filename)) {
                        return;
                    }
                    
                    // IOException is caught per file because the forEach lambda cannot throw
                    // checked exceptions. The failing file is logged and rethrown unchecked, so the
                    // walk stops and compress reports failure.
                    try {
                        // Calculate relative path for archive structure
                        Path relativePath = worldPath.relativize(sourcePath);
                        // Tar names use forward slashes on every platform, e.g. a\b.dat becomes
                        // a/b.dat.
                        String entryName = relativePath.toString().replace('\\', '/');
                        
                        // Get file size
                        long fileSize = Files.size(sourcePath);
                        
                        // Create tar entry
                        TarArchiveEntry entry = new TarArchiveEntry(sourcePath.toFile(), entryName);
                        // The header size must match the bytes Files.copy then writes. If a file
                        // grows or shrinks in between, the tar stream rejects the entry and compress
                        // fails.
                        entry.setSize(fileSize);
                        tos.putArchiveEntry(entry);
                        
                        // Copy file content
                        Files.copy(sourcePath, tos);
                        tos.closeArchiveEntry();
                        
                        // Update progress
                        int currentCount = filesCompressed.incrementAndGet();
                        if (callback != null && totalFiles > 0) {
                            // Integer percent, rounded down: 3 of 7 files gives 300 / 7 = 42.
                            int percentage = (int) ((currentCount * 100) / totalFiles);
                            callback.onProgress(percentage, filename);
                        }
                        
                    } catch (IOException e) {
                        System.err.println("[WorldCompressorLZMA] Failed to compress file " + filename + ": " + e.getMessage());
                        throw new UncheckedIOException(e);
                    }
                });
            }
            
            // Calculate sizes
            originalSize = WorldScannerUtil.calculateWorldSize(worldPath);
            // Read after the try block has closed the streams, so the tar and XZ trailers are
            // already on disk.
            compressedSize = Files.size(outputFile);
            
            long duration = System.currentTimeMillis() - startTime;
            // Compressed size as a percent of the original, e.g. 30 MB from 100 MB gives 30.0. An
            // empty world reports 0 instead of dividing by zero.
            double compressionRatio = originalSize > 0 ? (100.0 * compressedSize / originalSize) : 0;
            
            String message = String.format(
                "Compressed %d files from %s to %s (%.1f%%) in %.1f seconds using LZMA2",
                filesCompressed.get(),
                WorldScannerUtil.formatSize(originalSize),
                WorldScannerUtil.formatSize(compressedSize),
                compressionRatio,
                duration / 1000.0
            );
            
            if (callback != null) {
                callback.onComplete(true, message);
            }
            
            System.out.println("[WorldCompressorLZMA] " + message);
            
            return new CompressResult(true, message, compressedSize, originalSize);
            
        } catch (Exception e) {
            // Any failure reports false with sizes 0, including an exception thrown by the
            // callback. A partly written outputFile is left where it is.
            String errorMsg = "Compression failed: " + e.getMessage();
            System.err.println("[WorldCompressorLZMA] " + errorMsg);
            e.printStackTrace();
            
            if (callback != null) {
                callback.onComplete(false, errorMsg);
            }
            
            return new CompressResult(false, errorMsg, 0, 0);
        }
    }
    
    /**
     * Creates XZ output stream with LZMA2 compression settings
     */
    private static XZOutputStream createXZOutputStream(OutputStream out) throws IOException {
        // LZMA2 options:
        // - preset 6 (balance between speed and compression)
        // - 8MB dictionary size
        LZMA2Options options = new LZMA2Options();
        // setPreset overwrites every LZMA2 option, so the dictionary size must be set after this
        // call. Decompression needs memory roughly the size of the dictionary.
        options.setPreset(LZMA2Options.PRESET_DEFAULT); // 0-9, 6 is good balance
        options.setDictSize(LZMA2Options.DICT_SIZE_DEFAULT); // 8MB dictionary
        
        return new XZOutputStream(out, options);
    }
    
    /**
     * Compresses without progress callback
     */
    public static CompressResult compress(Path worldPath, Path outputFile) {
        return compress(worldPath, outputFile, null);
    }
    
    /**
     * Decompresses an LZMA compressed file to world folder with progress reporting
     * 
     * @param xzFile Path to .xz file
     * @param outputDir Path to output directory
     * @param callback Progress callback (can be null)
     * @return DecompressResult with success status
     */
    public static DecompressResult decompress(Path xzFile, Path outputDir, CompressionProgressCallback callback) {
        // Checked before outputDir is created.
        if (!Files.exists(xzFile) || !Files.isRegularFile(xzFile)) {
            return new DecompressResult(false, "XZ file does not exist or is not a file", 0);
        }
        
        long startTime = System.currentTimeMillis();
        int filesExtracted = 0;
        
        try {
            // Create output directory
            Files.createDirectories(outputDir);
            
            // Extract XZ with streaming decompression
            try (FileInputStream fis = new FileInputStream(xzFile.toFile());
                 BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
                 XZInputStream xzis = new XZInputStream(bis);
                 TarArchiveInputStream tis = new TarArchiveInputStream(xzis)) {
                
                TarArchiveEntry entry;
                byte[] buffer = new byte[BUFFER_SIZE];
                
                // Returns null at the end-of-archive marker. Any unread data of the current entry
                // is skipped by the next call.
                while ((entry = tis.getNextTarEntry()) != null) {
                    String entryName = entry.getName();
                    
                    // Security: prevent path traversal attacks
                    if (entryName.contains("..") || entryName.startsWith("/") || entryName.startsWith("\\")) {
                        // A skipped entry is not counted and extraction continues. Any name
                        // containing "..", even inside a file name, is skipped.
                        System.err.println("[WorldCompressorLZMA] Blocked suspicious path: " + entryName);
                        continue;
                    }
                    
                    // An existing file at this path is truncated and overwritten.
                    Path outputPath = outputDir.resolve(entryName);
                    
                    if (entry.isDirectory()) {
                        // Create directory
                        Files.createDirectories(outputPath);
                    } else {
                        // Create parent directories
                        Files.createDirectories(outputPath.getParent());
                        
                        // Extract file
                        try (FileOutputStream fos = new FileOutputStream(outputPath.toFile());
                             BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE)) {
                            
                            int bytesRead;
                            // read returns -1 at the end of the current entry, not the archive, so
                            // this copies exactly one file.
                            while ((bytesRead = tis.read(buffer)) != -1) {
                                bos.write(buffer, 0, bytesRead);
                            }
                        }
                        
                        // Set file timestamp if available
                        if (entry.getModTime() != null) {
                            // Set after the output stream is closed, so the final buffered write
                            // cannot change the timestamp.
                            Files.setLastModifiedTime(outputPath, FileTime.fromMillis(entry.getModTime().getTime()));
                        }
                        
                        // Counts regular files only; directory entries are not counted.
                        filesExtracted++;
                        
                        if (callback != null) {
                            callback.onProgress(0, entryName); // Can't calculate percentage for streaming
                        }
                    }
                }
            }
            
            long duration = System.currentTimeMillis() - startTime;
            String message = String.format("Extracted %d files in %.1f seconds", 
                filesExtracted, duration / 1000.0);
            
            if (callback != null) {
                callback.onComplete(true, message);
            }
            
            System.out.println("[WorldCompressorLZMA] " + message);
            
            return new DecompressResult(true, message, filesExtracted);
            
        } catch (Exception e) {
            // Files extracted before the failure stay in outputDir, but the result reports 0.
            String errorMsg = "Decompression failed: " + e.getMessage();
            System.err.println("[WorldCompressorLZMA] " + errorMsg);
            e.printStackTrace();
            
            if (callback != null) {
                callback.onComplete(false, errorMsg);
            }
            
            return new DecompressResult(false, errorMsg, 0);
        }
    }
    
    /**
     * Decompresses without progress callback
     */
    public static DecompressResult decompress(Path xzFile, Path outputDir) {
        return decompress(xzFile, outputDir, null);
    }
    
    /**
     * Result class for compression operations
     */
    public static class CompressResult {
        /**
         * On failure both sizes are 0. compressedSize is the .xz file size; originalSize comes
         * from WorldScannerUtil.calculateWorldSize, not from the bytes archived.
         */
        private final boolean success;
        private final String message;
        private final long compressedSize;
        private final long originalSize;
        
        public CompressResult(boolean success, String message, long compressedSize, long originalSize) {
            this.success = success;
            this.message = message;
            this.compressedSize = compressedSize;
            this.originalSize = originalSize;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getMessage() {
            return message;
        }
        
        public long getCompressedSize() {
            return compressedSize;
        }
        
        public long getOriginalSize() {
            return originalSize;
        }
    }
    
    /**
     * Result class for decompression operations
     */
    public static class DecompressResult {
        /**
         * filesExtracted counts regular files written, and is 0 on any failure.
         */
        private final boolean success;
        private final String message;
        private final int filesExtracted;
        
        public DecompressResult(boolean success, String message, int filesExtracted) {
            this.success = success;
            this.message = message;
            this.filesExtracted = filesExtracted;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getMessage() {
            return message;
        }
        
        public int getFilesExtracted() {
            return filesExtracted;
        }
    }
}
