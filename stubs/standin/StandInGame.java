// Stand-in for the game and its loader, doing their part and no more: builds the mod bus, constructs the
// mod's @Mod entry as the loader does, posts the setup events, starts a stand-in integrated server, then
// runs typed lines. Each line is followed by one client tick and one printed frame.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.class_2168;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_420;
import net.minecraft.class_437;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.braretec.tunnelyrefab.neoforge.TunnelyrefabNeoForge;

public final class StandInGame {
    static {
        // The bus logs through log4j-api; the game would bring log4j-core.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private static StandInGame instance;
    private final Minecraft client = Minecraft.getInstance();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Relay relay;
    private final MinecraftServer server;

    private StandInGame() throws IOException {
        relay = System.getProperty("tunnelyrefab.relay") == null ? new Relay() : null;
        if (relay != null) {
            System.setProperty("tunnelyrefab.relay", relay.address());
        }
        IEventBus modBus = BusBuilder.builder().build();
        new TunnelyrefabNeoForge(modBus);
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** The game starts once in a process; later calls give the running one. */
    public static synchronized StandInGame start() throws IOException {
        if (instance == null) {
            instance = new StandInGame();
        }
        return instance;
    }

    /** Runs one typed line, then one client tick and one frame, and gives back what they printed. */
    public String handle(String line) throws ReflectiveOperationException, IOException {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
        class_437 screen = client.field_1755;
        if (line.equals("key")) {
            keyMappings.forEach(KeyMapping::click);
        } else if (line.equals("direct")) {
            client.method_1507(MixinLoader.create(class_420.class, screen));
        } else if (line.startsWith("/")) {
            try {
                dispatcher.execute(line.substring(1), new class_2168(server, out::println));
            } catch (IllegalArgumentException e) {
                out.println(e.getMessage());
            }
        } else if (line.startsWith("type ") && widget(screen, class_342.class, null) != null) {
            widget(screen, class_342.class, null).method_1852(line.substring(5));
        } else if (line.startsWith("click ") && widget(screen, class_4185.class, line.substring(6)) != null) {
            widget(screen, class_4185.class, line.substring(6)).method_25306();
        } else if (!line.isEmpty()) {
            out.println("Nothing to do for: " + line);
        }
        // Only the Post half of the client tick is posted here, once per typed line, unlike
        // NeoForge, which posts ClientTickEvent.Pre and then Post on every client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        client.runTasks();
        out.println("--- frame: " + (client.field_1755 == null ? "no screen" : client.field_1755.field_22785.getString()));
        // This graphics object only prints to the returned text. The game's GuiGraphics is built
        // from the client and a buffer source, and draws to the screen.
        class_332 graphics = new class_332(out);
        if (client.field_1755 != null) {
            client.field_1755.method_25394(graphics, 0, 0, 0);
        }
        // A single Post event is posted here, for no named layer, unlike NeoForge, which posts
        // RenderGuiLayerEvent.Pre and Post around each GUI layer it renders.
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics));
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** The current screen's text field, or its button with that label. */
    private static <T extends class_339> T widget(class_437 screen, Class<T> type, String label) {
        if (screen == null) {
            return null;
        }
        return screen.method_25396().stream().filter(type::isInstance).map(type::cast)
            .filter(w -> label == null || ((class_4185) w).method_25369().getString().equals(label))
            .findFirst().orElse(null);
    }

    public void stop() throws IOException {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.close();
        if (relay != null) {
            relay.close();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInGame game = start();
        System.out.println("Type key, direct, type <text>, click <label>, /<command>, or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            System.out.print(game.handle(line.strip()));
        }
        game.stop();
    }
}
