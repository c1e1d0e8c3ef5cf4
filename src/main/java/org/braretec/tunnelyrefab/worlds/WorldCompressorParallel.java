package org.braretec.tunnelyrefab.worlds;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZOutputStream;

/**
 * World compression using LZMA2 (XZ format) with fast settings
 * 
 * Features:
 * - Fast LZMA2 settings (preset 3)
 * - Streaming output (minimal memory footprint)
 * - Real-time progress via callback
 */
public class WorldCompressorParallel {
    
    private static final int BUFFER_SIZE = 65536; // 64KB buffer
    private static final int THREAD_COUNT = Math.max(2, Runtime.getRuntime().availableProcessors() - 1);
    
    /**
     * Compresses a world folder to .xz
     * 
     * @param worldPath Path to world folder
     * @param outputFile Path to output .xz file
     * @param callback Progress callback
     * @return CompressResult with success status
     */
    public static WorldCompressorLZMA.CompressResult compress(
            Path worldPath, 
            Path outputFile, 
            CompressionProgressCallback callback) {
        
        if (!Files.exists(worldPath) || !Files.isDirectory(worldPath)) {
            return new WorldCompressorLZMA.CompressResult(false, "World path does not exist", 0, 0);
        }
        
        long startTime = System.currentTimeMillis();
        AtomicInteger filesCompressed = new AtomicInteger(0);
        
        try {
            // Collect all files to compress
            List<Path> filesToCompress = new ArrayList<>();
            // Collecting the list first gives an exact total, so the percentage reaches 100 when
            // every listed file is written.
            try (Stream<Path> walk = Files.walk(worldPath)) {
                walk.forEach(path -> {
                    if (Files.isRegularFile(path)) {
                        String filename = path.getFileName().toString();
                        if (!WorldScannerUtil.shouldExclude(filename)) {
                            filesToCompress.add(path);
                        }
                    }
                });
            }
            
            int totalFiles = filesToCompress.size();
            Files.createDirectories(outputFile.getParent());
            
            // Create XZ output stream
            try (FileOutputStream fos = new FileOutputStream(outputFile.toFile());
                 BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                 XZOutputStream xzos = createFastXZOutputStream(bos)) {
                
                // Write tar header for each file
                TarOutputStream tos = new TarOutputStream(xzos);
                
                // Process files and write to compressed stream
                for (Path sourcePath : filesToCompress) {
                    String filename = sourcePath.getFileName().toString();
                    
                    try {
                        // Get relative path for tar entry
                        Path relativePath = worldPath.relativize(sourcePath);
                        String entryName = relativePath.toString().replace('\\', '/');
                        
                        // Get file size
                        long fileSize = Files.size(sourcePath);
                        
                        // Write tar header
                        TarEntry entry = new TarEntry(entryName);
                        // closeEntry pads from this value, so it must equal the bytes Files.copy
                        // writes. A file that changes size in between fails the compress, as it
                        // would shift every later header off its 512-byte boundary.
                        entry.setSize(fileSize);
                        // Kept in milliseconds; the header stores whole seconds.
                        entry.setModTime(Files.getLastModifiedTime(sourcePath).toMillis());
                        tos.putNextEntry(entry);
                        
                        // Copy file content to tar
                        if (Files.copy(sourcePath, tos) != fileSize) {
                            throw new IOException("File changed size while compressing: " + entryName);
                        }
                        tos.closeEntry();
                        
                        // Update progress
                        int currentCount = filesCompressed.incrementAndGet();
                        
                        if (callback != null && totalFiles > 0) {
                            // Integer percent, rounded down: 3 of 7 gives 42.
                            int percentage = (currentCount * 100) / totalFiles;
                            callback.onProgress(percentage, filename);
                        }
                        
                    } catch (IOException e) {
                        System.err.println("[WorldCompressorParallel] Failed to compress: " + filename);
                        throw e;
                    }
                }
                
                // Writes the 1024-byte end marker before try-with-resources finishes the XZ
                // stream. Closing tos also closes xzos.
                tos.close();
            }
            
            // Calculate results
            long originalSize = WorldScannerUtil.calculateWorldSize(worldPath);
            long compressedSize = Files.size(outputFile);
            long duration = System.currentTimeMillis() - startTime;
            double compressionRatio = originalSize > 0 ? (100.0 * compressedSize / originalSize) : 0;
            
            String message = String.format(
                "Compressed %d files from %s to %s (%.1f%%) in %.1f seconds using Fast LZMA2",
                filesCompressed.get(),
                WorldScannerUtil.formatSize(originalSize),
                WorldScannerUtil.formatSize(compressedSize),
                compressionRatio,
                duration / 1000.0
            );
            
            if (callback != null) {
                callback.onComplete(true, message);
            }
            
            System.out.println("[WorldCompressorParallel] " + message);
            
            return new WorldCompressorLZMA.CompressResult(true, message, compressedSize, originalSize);
            
        } catch (Exception e) {
            String errorMsg = "Compression failed: " + e.getMessage();
            System.err.println("[WorldCompressorParallel] " + errorMsg);
            e.printStackTrace();
            
            if (callback != null) {
                callback.onComplete(false, errorMsg);
            }
            
            return new WorldCompressorLZMA.CompressResult(false, errorMsg, 0, 0);
        }
    }
    
    /**
     * Creates a FAST XZ output stream
     * 
     * Settings:
     * - Preset 3
     * - Dictionary: 8MB
     */
    private static XZOutputStream createFastXZOutputStream(OutputStream out) throws IOException {
        LZMA2Options options = new LZMA2Options();
        
        // Preset 3 is faster than 6
        // Range: 0 (fastest) to 9 (slowest, best compression)
        options.setPreset(3);
        
        options.setDictSize(LZMA2Options.DICT_SIZE_DEFAULT); // 8MB
        
        return new XZOutputStream(out, options);
    }
    
    // --- Tar Format Implementation (minimal, no external dependency) ---
    
    /**
     * Minimal TAR output stream
     */
    private static class TarOutputStream extends FilterOutputStream {
        /**
         * Size of the current entry, kept so closeEntry can pad its data to a 512-byte block.
         */
        private long entrySize;
        
        public TarOutputStream(OutputStream out) {
            super(out);
        }
        
        public void putNextEntry(TarEntry entry) throws IOException {
            // Write 512-byte header
            byte[] header = entry.getHeader();
            // After this, the caller must write exactly entry.getSize() bytes and then call
            // closeEntry.
            out.write(header);
            entrySize = entry.getSize();
        }
        
        public void closeEntry() throws IOException {
            // Padding to 512-byte boundary
            int remainder = (int) (entrySize % 512);
            if (remainder > 0) {
                out.write(new byte[512 - remainder]);
            }
        }
        
        @Override
        public void close() throws IOException {
            // Write two 512-byte zero blocks (TAR end marker)
            byte[] endMarker = new byte[1024];
            out.write(endMarker);
            super.close();
        }
    }
    
    /**
     * Minimal TAR entry
     */
    private static class TarEntry {
        private String name;
        private long size;
        private long modTime;
        
        public TarEntry(String name) {
            this.name = name;
        }
        
        public byte[] getHeader() {
            // Only name, mode, uid, gid, size, mtime, checksum and type are set. Every other byte,
            // including the ustar magic, stays zero.
            byte[] header = new byte[512];
            
            // File name (100 chars)
            writeString(header, 0, name, 100);
            
            // Mode (8 chars) - 644 in octal
            writeOctal(header, 100, 0644, 8);
            
            // UID (8 chars)
            writeOctal(header, 108, 0, 8);
            
            // GID (8 chars)
            writeOctal(header, 116, 0, 8);
            
            // Size (12 chars)
            writeOctal(header, 124, size, 12);
            
            // Modification time (12 chars)
            writeOctal(header, 136, modTime / 1000, 12);
            
            // Checksum placeholder (8 chars)
            for (int i = 148; i < 156; i++) {
                // The checksum is summed with its own field counted as eight spaces, the way tar
                // readers verify it.
                header[i] = ' ';
            }
            
            // Type flag (1 char) - '0' for regular file
            header[156] = '0';
            
            // Calculate checksum
            long checksum = 0;
            for (byte b : header) {
                // Bytes are summed unsigned; the eight placeholder spaces alone add 8 × 32 = 256.
                checksum += (b & 0xFF);
            }
            writeOctal(header, 148, checksum, 8);
            
            return header;
        }
        
        public long getSize() {
            return size;
        }
        
        public void setSize(long size) {
            this.size = size;
        }
        
        public void setModTime(long modTime) {
            this.modTime = modTime;
        }
        
        private static void writeString(byte[] buffer, int offset, String str, int length) {
            // Uses the platform default charset. Names longer than 99 bytes are cut so the field's
            // last byte stays NUL.
            byte[] bytes = str.getBytes();
            int toCopy = Math.min(bytes.length, length - 1);
            System.arraycopy(bytes, 0, buffer, offset, toCopy);
        }
        
        private static void writeOctal(byte[] buffer, int offset, long value, int length) {
            // Right-aligns up to length − 1 octal digits, zero-padded, leaving the last byte NUL.
            // For 0644 in 8 bytes, "644" gets four leading '0's: "0000644" then NUL. A 12-byte
            // field holds 11 digits, so sizes up to 8^11 − 1 bytes, just under 8 GiB.
            String octalStr = Long.toOctalString(value);
            byte[] bytes = octalStr.getBytes();
            int toCopy = Math.min(bytes.length, length - 1);
            int start = offset + length - 1 - toCopy;
            // Pad with leading '0' digits
            Arrays.fill(buffer, offset, start, (byte) '0');
            System.arraycopy(bytes, 0, buffer, start, toCopy);
        }
    }
}
