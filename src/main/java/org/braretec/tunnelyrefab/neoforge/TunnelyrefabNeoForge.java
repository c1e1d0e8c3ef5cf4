/*
 * Hooks the mod into NeoForge by running the shared init and then registering static listeners.
 * Key-mapping and client-setup listeners go on the mod event bus; the command, server start/stop,
 * client-tick and GUI-render listeners go on the NeoForge game bus. Each listener hands the
 * event's dispatcher, server or graphics to a mod class. The tick listener polls the menu keybind
 * and opens the main screen.
 */
package org.braretec.tunnelyrefab.neoforge;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.braretec.tunnelyrefab.Tunnelyrefab;
import org.braretec.tunnelyrefab.commands.TunnelCommand;
import org.braretec.tunnelyrefab.events.ServerEvents;
import org.braretec.tunnelyrefab.ui.TunnelyKeybinds;
import org.braretec.tunnelyrefab.ui.screens.TunnelyMainScreen;

@Mod("tunnelyrefab")
public final class TunnelyrefabNeoForge
{
    public TunnelyrefabNeoForge(final IEventBus modEventBus)
    {
        // Runs before any listener is added, so shared setup is done before these handlers can
        // fire.
        Tunnelyrefab.init();

        // Client setup and key-mapping registration are mod-bus lifecycle events, so they go on
        // modEventBus rather than NeoForge.EVENT_BUS.
        modEventBus.addListener(TunnelyrefabNeoForge::onClientSetup);
        modEventBus.addListener(TunnelyrefabNeoForge::onKeyRegister);

        NeoForge.EVENT_BUS.addListener(TunnelyrefabNeoForge::onCommandRegister);
        NeoForge.EVENT_BUS.addListener(TunnelyrefabNeoForge::onServerStarting);
        NeoForge.EVENT_BUS.addListener(TunnelyrefabNeoForge::onServerStopping);
        NeoForge.EVENT_BUS.addListener(TunnelyrefabNeoForge::onClientTick);
        NeoForge.EVENT_BUS.addListener(ToastRenderEventHandler::onRenderGuiLayerPost);
    }

    private static void onCommandRegister(final RegisterCommandsEvent event)
    {
        TunnelCommand.register(event.getDispatcher());
    }

    private static void onServerStarting(final ServerStartingEvent event)
    {
        ServerEvents.onServerStarting(event.getServer());
    }

    private static void onServerStopping(final ServerStoppingEvent event)
    {
        ServerEvents.onServerStopping(event.getServer());
    }

    private static void onKeyRegister(final RegisterKeyMappingsEvent event)
    {
        event.register(TunnelyKeybinds.OPEN_MENU);
    }

    private static void onClientSetup(final FMLClientSetupEvent event)
    {
    }

    private static void onClientTick(final ClientTickEvent.Post event)
    {
        Minecraft mc = Minecraft.getInstance();
        // Loops until consumeClick returns false, draining every press buffered since the last
        // tick so none carry over to later ticks.
        while (TunnelyKeybinds.OPEN_MENU.consumeClick())
        {
            // Presses made while any screen is open are still consumed here but open nothing.
            if (mc.screen == null)
            {
                mc.setScreen(new TunnelyMainScreen(null));
            }
        }
    }
}
