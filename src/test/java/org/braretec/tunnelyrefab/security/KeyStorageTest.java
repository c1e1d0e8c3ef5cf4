/*
 * Checks KeyStorage with user.home pointed at a temporary folder: there are no keys at first,
 * saved keys load back unchanged, and after saving an empty private key keysExist is false again.
 */
package org.braretec.tunnelyrefab.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStorageTest {
    @Test
    void savedKeysLoadBackAndEmptyOnesDoNotCount(@TempDir Path home) {
        // Skipped where APPDATA is set, since by the assumption's message the keys would not
        // follow the redirected user.home there.
        assumeTrue(System.getenv("APPDATA") == null, "keys go under APPDATA where it is set");
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            assertFalse(KeyStorage.keysExist());
            assertTrue(KeyStorage.saveKeys("private-key", "public-key"));
            KeyStorage.Keys keys = KeyStorage.loadKeys();
            assertEquals("private-key", keys.privateKey);
            assertEquals("public-key", keys.publicKey);
            assertTrue(KeyStorage.keysExist());

            assertTrue(KeyStorage.saveKeys("", "public-key"));
            assertFalse(KeyStorage.keysExist());
        } finally {
            // Restored in finally so later tests see the real home even after a failed assertion.
            System.setProperty("user.home", userHome);
        }
    }
}
