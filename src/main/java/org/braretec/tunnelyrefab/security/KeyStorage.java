/*
 * Stores a private/public key pair as pretty-printed JSON in a per-user file. getKeyFilePath picks
 * the location, saveKeys writes it and creates any missing directories, and loadKeys reads it
 * back. keysExist builds on loadKeys. Failures come back as null or false rather than exceptions.
 */
package org.braretec.tunnelyrefab.security;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class KeyStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static class Keys {
        public String privateKey;
        public String publicKey;
    }

    /**
     * Uses APPDATA when it is set and non-empty, giving a TunnelyRefab folder there. Otherwise it
     * uses a hidden .tunnelyrefab folder under user.home.
     */
    public static Path getKeyFilePath() {
        String appData = System.getenv("APPDATA");
        if (appData != null && !appData.isEmpty()) {
            return Paths.get(appData, "TunnelyRefab", "keys.json");
        }
        String userHome = System.getProperty("user.home");
        return Paths.get(userHome, ".tunnelyrefab", "keys.json");
    }

    public static boolean keysExist() {
        Keys k = loadKeys();
        // Both keys must be present and non-empty; a missing, unreadable, malformed or empty file
        // gives null and counts as absent.
        return k != null && k.privateKey != null && !k.privateKey.isEmpty() &&
               k.publicKey != null && !k.publicKey.isEmpty();
    }

    /**
     * Returns null when the file is absent, unreadable or not valid JSON. Gson also yields null
     * for an empty file, and any field missing from the JSON stays null.
     */
    public static Keys loadKeys() {
        Path p = getKeyFilePath();
        if (!Files.exists(p)) return null;
        try (Reader reader = Files.newBufferedReader(p)) {
            return GSON.fromJson(reader, Keys.class);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    public static boolean saveKeys(String privateKey, String publicKey) {
        try {
            Path p = getKeyFilePath();
            Files.createDirectories(p.getParent());
            Keys k = new Keys();
            // Null keys are stored as empty strings, which keysExist still treats as absent.
            k.privateKey = privateKey != null ? privateKey : "";
            k.publicKey = publicKey != null ? publicKey : "";
            // The default open options truncate an existing file, so any previously stored pair is
            // replaced.
            try (Writer writer = Files.newBufferedWriter(p)) {
                GSON.toJson(k, writer);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
