/*
 * JUnit builds a new instance, and so a new StandInGame, for each test. The tests check that a
 * warning toast is drawn on a GUI layer event and is gone DURATION_MS later. They also check that
 * the menu key opens TunnelyMainScreen only when no screen is up, and that the Direct Connect
 * field takes an endpoint.
 */
package org.braretec.tunnelyrefab.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.class_332;
import net.minecraft.class_420;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.braretec.tunnelyrefab.ui.screens.TunnelyMainScreen;
import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The client jobs, with the mod constructed by the stand-in game as the loader does. */
class ClientScreensTest {
    private final StandInGame game;
    private final Minecraft client = Minecraft.getInstance();

    ClientScreensTest() throws Exception {
        game = StandInGame.start();
    }

    @Test
    void warningToastIsDrawnAfterGuiLayersUntilItExpires() {
        ToastNotificationManager.getInstance().showWarning("Toast title", "toast message");
        ByteArrayOutputStream drawn = new ByteArrayOutputStream();
        // The drawing context writes to the captured stream, so drawn text can be searched as a
        // string.
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(new class_332(new PrintStream(drawn, true))));
        assertTrue(drawn.toString().contains("Toast title"));
        assertTrue(drawn.toString().contains("toast message"));

        // Expiry uses >=, so a toast added before this line is at or past DURATION_MS old by this
        // later time and must be dropped.
        long later = System.currentTimeMillis() + ToastNotificationManager.DURATION_MS;
        assertFalse(ToastNotificationManager.getInstance().getActiveToasts(later).stream().anyMatch(t -> t.title().equals("Toast title")));
    }

    @Test
    void menuKeyOpensTheMenuOnlyWhenNoScreenShows() throws Exception {
        client.setScreen(null);
        game.handle("key");
        assertInstanceOf(TunnelyMainScreen.class, client.screen);

        // With the screen that direct opens showing, the key leaves it in place.
        game.handle("direct");
        game.handle("key");
        assertInstanceOf(class_420.class, client.screen);
    }

    @Test
    void directConnectTakesAnEndpointAndNormalizesIt() throws Exception {
        game.handle("direct");
        // Leading blanks, a trailing blank and a trailing slash are trimmed from the field, and
        // the button's label becomes Join via Tunnely with field_22763 set.
        game.handle("type  relay.test:7000/abc/ ");
        class_420 screen = (class_420) client.screen;
        assertEquals("Join via Tunnely", screen.field_2462.method_25369().getString());
        assertTrue(screen.field_2462.field_22763);
        assertEquals("relay.test:7000/abc", screen.field_2463.method_1882());

        // A plain address gives the button its usual label back.
        game.handle("type localhost:25565");
        assertEquals("selectServer.select", screen.field_2462.method_25369().getString());
    }
}
