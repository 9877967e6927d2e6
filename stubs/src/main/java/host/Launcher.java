// Stand-in host launcher: starts the mod as Forge and Minecraft would and plays one player from standard input.
package host;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Loads the @Mod class, starts the integrated server with the overworld and each dimension the mod
 * ships, logs one operator in, sets the client up for that player, then runs input lines: a line
 * starting with '/' is that player's command; the others stand for a player's mouse and keyboard
 * (see {@link #line}). Each line is followed by one tick; what the player would see is printed.
 */
public final class Launcher {
    public static final String MOD_CLASS = "dev.lanterns.space.SpaceMod";
    public final MinecraftServer server;
    /** The player; a new one after a respawn, as on the server. */
    public ServerPlayer player;
    public final Minecraft minecraft = Minecraft.m_91087_();
    private Screen shown;
    private AbstractContainerMenu shownMenu;

    public static void main(String[] args) throws IOException {
        Launcher launcher = new Launcher(new File(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) launcher.line(line);
        launcher.stop();
    }

    public Launcher(File directory) {
        try {
            ModLoader.load(Class.forName(MOD_CLASS), Dist.CLIENT);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        minecraft.registerClient();
        server = new MinecraftServer(directory);
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_, 0x5EEDL);
        server.f_129762_.put(Level.f_46428_, overworld);
        for (ResourceKey<Level> dimension : dimensions()) server.f_129762_.put(dimension, new ServerLevel(server, dimension, 0x5EEDL));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        ServerLifecycleHooks.handleServerStarted(server);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, overworld, profile);
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + .5, spawn.m_123342_(), spawn.m_123343_() + .5, 0, 0);
        server.m_6846_().m_5749_(profile);
        SimpleChannel.localPlayer = () -> player;
        ClientLevel clientLevel = new ClientLevel(overworld);
        // The client's commands go straight to the server's dispatcher here, with no network
        // between them.
        LocalPlayer local = new LocalPlayer(minecraft, clientLevel, new ClientPacketListener(profile, command -> command("/" + command)));
        player.connection.clientPlayer = local;
        minecraft.join(clientLevel, local);
        server.m_6846_().m_11261_(player);
        tick();
        say("[start] Dev joined " + where());
    }

    /**
     * Runs one input line, then ticks once. The lines (README's Start section says the same):
     * <ul>
     * <li>"/command": the player's command;</li>
     * <li>"key NAME": a key press (a letter, Backspace, Left Alt...); "keydown NAME" / "keyup NAME":
     * a key, or Left Button / Right Button of the mouse, pressed and kept down / let go;</li>
     * <li>"sneak on|off" (the sneak key held down, the server hearing it at once); "slot N" (hotbar
     * slot 1-9); "use" (the held item); "release" (lets go of a held use); "drop" (one of the
     * selected stack, the Q key); "swap" (main hand and offhand, the F key);</li>
     * <li>"look X Y Z [FACE]": turns to that block, as the mouse does (held movement keys then walk
     * that way); "useon X Y Z [FACE]": looks at it and right-clicks it (uses it, or the held item on
     * it, placing a held block on the face); "attack X Y Z [FACE]": left-clicks it; "mine X Y Z
     * [FACE]": holds attack until it breaks;</li>
     * <li>"interact" / "hit": right-clicks / left-clicks the entity in the crosshair within reach,
     * or else the nearest one within reach, as if turned to it;</li>
     * <li>"click LABEL": a button of the open screen, or else text drawn on it, clicked at its left
     * end; "type TEXT": into the open screen; "close": the open screen, or else the open container
     * menu; "clickslot N": left-clicks slot N of the open container menu (the player's inventory
     * when none is open);</li>
     * <li>"clickat X Y": a left click at that point of the screen (GUI pixels, as the frame is drawn);
     * "drag X1 Y1 X2 Y2": the left button pressed at the first point, moved pixel by pixel to the
     * second and let go there; "scroll N": the mouse wheel turned N notches (negative: toward the player);</li>
     * <li>"say TEXT": chat, as typed in the chat box; "give ITEM [COUNT]"; "wait N" (ticks);
     * "respawn": Respawn on the death screen;</li>
     * <li>"where", "held", "screen", "hud" (draws a frame and prints its text): what the player
     * sees.</li>
     * </ul>
     */
    public void line(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        String[] words = text.split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        switch (text.startsWith("/") ? "/" : words[0].toLowerCase(Locale.ROOT)) {
            case "/" -> command(text);
            case "key" -> key(rest);
            case "sneak" -> { player.m_20260_(rest.equals("on")); minecraft.f_91066_.f_92090_.m_7249_(rest.equals("on")); }
            case "use" -> use();
            case "release" -> player.m_21253_();
            case "slot" -> player.m_150109_().f_35977_ = Integer.parseInt(rest) - 1;
            case "useon" -> useOn(rest);
            case "attack" -> { BlockHitResult hit = aim(rest); if (hit != null) player.f_8941_.startDestroyBlock(hit.m_82425_(), hit.m_82434_()); }
            case "mine" -> mine(rest);
            case "look" -> look(rest);
            case "keydown", "keyup" -> {
                int action = words[0].equalsIgnoreCase("keydown") ? 1 : 0, button = Keys.button(rest), code = Keys.code(rest);
                if (button >= 0) minecraft.f_91067_.m_91530_(0L, button, action, 0);
                else if (code >= 0) minecraft.f_91068_.m_90893_(0L, code, 0, action, 0);
                else say("[launcher] unknown key: " + rest);
            }
            case "interact" -> interact();
            case "hit" -> hit();
            case "click" -> click(rest);
            case "clickat", "drag" -> drag(rest.split(" "));
            case "scroll" -> minecraft.f_91067_.onScroll(0L, Double.parseDouble(rest));
            case "type" -> rest.chars().forEach(c -> minecraft.f_91068_.m_90889_(0L, c, 0));
            case "close" -> {
                if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7379_();
                else if (player.f_36096_ != player.f_36095_) player.connection.handleContainerClose(player.f_36096_.f_38840_);
            }
            case "clickslot" -> {
                player.connection.handleContainerClick(player.f_36096_.f_38840_, Integer.parseInt(rest), 0, ClickType.PICKUP);
                say("[menu] " + describe(player.f_36096_));
            }
            case "give" -> give(rest);
            case "say" -> player.connection.handleChat(rest);
            case "drop" -> player.m_182294_(false);
            case "swap" -> player.connection.swapHands();
            case "wait" -> { for (int i = Integer.parseInt(rest); i > 1; i--) tick(); }
            case "respawn" -> respawn();
            case "where" -> say("[where] " + where());
            case "held" -> say("[held] main " + describe(player.m_21205_()) + ", offhand " + describe(player.m_21206_()));
            case "screen" -> { shown = null; }
            case "hud" -> { minecraft.f_91063_.m_109093_(1F, System.nanoTime(), true); say("[hud] " + String.join("  |  ", GuiGraphics.TEXT)); }
            default -> say("[launcher] unknown input: " + text);
        }
        tick();
    }

    private void command(String text) {
        server.m_129892_().m_230957_(player.m_20203_(), text.startsWith("/") ? text.substring(1) : text);
    }

    /** A key press as GLFW delivers it: press, one client tick, release. */
    private void key(String name) {
        int code = Keys.code(name);
        if (code < 0) { say("[launcher] unknown key: " + name); return; }
        minecraft.f_91068_.m_90893_(0L, code, 0, 1, 0);
        minecraft.m_91398_();
        minecraft.f_91068_.m_90893_(0L, code, 0, 0, 0);
    }

    private void use() {
        InteractionHand hand = player.m_21205_().m_41619_() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        player.f_8941_.m_6261_(player, player.m_284548_(), player.m_21120_(hand), hand);
    }

    /** A right click on an entity, main hand first, as the client sends it and the server runs it. */
    private void interact() {
        Entity target = target();
        if (target == null) return;
        for (InteractionHand hand : InteractionHand.values())
            if (player.m_36157_(target, hand).m_19077_()) return;
    }

    /** A left click on an entity: the server runs the player's attack on it, and the arm swings. */
    private void hit() {
        Entity target = target();
        if (target == null) return;
        player.m_5706_(target);
        player.m_6674_(InteractionHand.MAIN_HAND);
    }

    /** The entity in the crosshair within reach, else the nearest one within reach (as if turned to it). */
    private Entity target() {
        double reach = 3.0;
        Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.m_20154_().m_82490_(reach));
        Entity target = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(reach + 2), Entity::m_6087_)) {
            var box = entity.m_20191_();
            var hit = box.m_82371_(eye, end);
            Vec3 near = new Vec3(Math.max(box.f_82288_, Math.min(box.f_82291_, eye.f_82479_)),
                    Math.max(box.f_82289_, Math.min(box.f_82292_, eye.f_82480_)), Math.max(box.f_82290_, Math.min(box.f_82293_, eye.f_82481_)));
            double distance = hit.isPresent() ? eye.m_82554_(hit.get()) - reach : eye.m_82554_(near);
            if (distance < best && distance <= reach) { best = distance; target = entity; }
        }
        if (target == null) say("[launcher] no entity within reach");
        return target;
    }

    /**
     * Holding attack on a block, as the client digs it: each tick adds the block's dig progress for
     * the held tool; when that reaches 1 the client tells the server it finished (at most 30 s).
     */
    private void mine(String rest) {
        BlockHitResult hit = aim(rest);
        if (hit == null) return;
        BlockPos pos = hit.m_82425_();
        ServerLevel level = player.m_284548_();
        player.f_8941_.startDestroyBlock(pos, hit.m_82434_());
        float progress = level.m_8055_(pos).m_60625_(player, level, pos);
        for (int i = 0; i < 600 && !level.m_8055_(pos).m_60795_(); i++) {
            tick();
            progress += level.m_8055_(pos).m_60625_(player, level, pos);
            if (progress >= 1F) { player.f_8941_.stopDestroyBlock(pos); return; }
        }
    }

    /** A right click on a block, as Minecraft tries it per hand: the block or the item on it (a refusal ends the click), then the item alone. */
    private void useOn(String rest) {
        BlockHitResult hit = aim(rest);
        if (hit == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21120_(hand), hand, hit);
            if (result.m_19077_() || result == InteractionResult.FAIL) return;
            if (!player.m_21120_(hand).m_41619_() && player.f_8941_.m_6261_(player, player.m_284548_(), player.m_21120_(hand), hand).m_19077_()) return;
        }
    }

    /**
     * Turns the player to look at block X Y Z (its centre, or the centre of FACE), as moving the mouse
     * does: the server turns at once, and the client sends the turn after its earlier moves, so that
     * those, handled at the next tick, don't turn the server's player back.
     */
    private void look(String rest) {
        String[] p = rest.split(" ");
        BlockPos pos = new BlockPos(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        Vec3 point = Vec3.m_82512_(pos);
        if (p.length > 3) point = point.m_82549_(Vec3.m_82528_(Direction.valueOf(p[3].toUpperCase(Locale.ROOT)).m_122436_()).m_82490_(.5));
        Vec3 eye = minecraft.f_91074_.m_146892_(), d = point.m_82546_(eye);
        float yRot = (float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90F;
        float xRot = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        for (Entity turned : new Entity[]{minecraft.f_91074_, player}) { turned.m_146922_(yRot); turned.m_146926_(xRot); }
        minecraft.f_91074_.f_108617_.sendPosition(minecraft.f_91074_);
    }

    /** Turns the player to look at block X Y Z (its centre, or the centre of FACE) and returns what the crosshair then rests on within reach. */
    private BlockHitResult aim(String rest) {
        look(rest);
        Vec3 eye = player.m_146892_();
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.BLOCK) return hit;
        say("[launcher] no block within reach at " + rest);
        return null;
    }

    private void click(String label) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) { say("[launcher] no screen is open"); return; }
        // The player clicks what the last frame showed: the button where it was drawn.
        List<GuiGraphics.Drawn> frame = GuiGraphics.placed(g -> screen.m_88315_(g, -1, -1, 0));
        for (var child : screen.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.f_93624_ && widget.m_6035_().getString().equalsIgnoreCase(label)) {
                double x = widget.m_252754_() + widget.m_5711_() / 2.0, y = widget.m_252907_() + widget.m_93694_() / 2.0;
                if (widget.drawnCentre != null) { x = widget.drawnCentre[0]; y = widget.drawnCentre[1]; }
                screen.m_6375_(x, y, 0);
                screen.m_6348_(x, y, 0);
                return;
            }
        }
        // Otherwise the text with that label drawn on the screen (a list or chart entry), clicked at its left end.
        for (GuiGraphics.Drawn drawn : frame) {
            if (drawn.text().strip().equalsIgnoreCase(label)) {
                screen.m_6375_(drawn.x(), drawn.y(), 0);
                screen.m_6348_(drawn.x(), drawn.y(), 0);
                return;
            }
        }
        say("[launcher] no button or text \"" + label + "\" on the screen");
    }

    /** The left button pressed at the first GUI point, moved a pixel at a time to the last (if any), and let go. */
    private void drag(String[] at) {
        double x = Double.parseDouble(at[0]), y = Double.parseDouble(at[1]);
        double toX = at.length > 3 ? Double.parseDouble(at[2]) : x, toY = at.length > 3 ? Double.parseDouble(at[3]) : y;
        mouseTo(x, y);
        minecraft.f_91067_.m_91530_(0L, 0, 1, 0);
        int steps = (int) Math.ceil(Math.max(Math.abs(toX - x), Math.abs(toY - y)));
        for (int i = 1; i <= steps; i++) mouseTo(x + (toX - x) * i / steps, y + (toY - y) * i / steps);
        minecraft.f_91067_.m_91530_(0L, 0, 0, 0);
    }

    private void mouseTo(double x, double y) {
        var window = minecraft.m_91268_();
        minecraft.f_91067_.onMove(0L, x * window.m_85443_() / window.m_85445_(), y * window.m_85444_() / window.m_85446_());
    }

    /** The Respawn button of the death screen: the server makes the player anew at its respawn point. */
    private void respawn() {
        if (!player.m_21224_()) { say("[launcher] the player is alive"); return; }
        player = server.m_6846_().m_11236_(player, false);
    }

    private void give(String rest) {
        String[] parts = rest.split(" ");
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(parts[0].contains(":") ? parts[0] : "minecraft:" + parts[0]));
        ItemStack stack = new ItemStack(item, parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    /** One game tick: the server, then the client as the network would bring it up to date. */
    public void tick() {
        // Server and client tick in lockstep on this one thread, whereas the game runs the
        // integrated server on a thread of its own.
        server.m_5705_(() -> true);
        minecraft.follow(player);
        minecraft.m_91398_();
        AbstractContainerMenu menu = player.f_36096_ == player.f_36095_ ? null : player.f_36096_;
        if (menu != shownMenu) {
            shownMenu = menu;
            say(menu == null ? "[menu] closed" : "[menu] " + describe(menu));
        }
        Screen screen = minecraft.f_91080_;
        if (screen != shown) {
            shown = screen;
            if (screen == null) say("[screen] closed");
            else {
                say("[screen] " + screen.getClass().getSimpleName() + ": " + screen.m_96636_().getString());
                for (String drawn : GuiGraphics.capture(g -> screen.m_88315_(g, -1, -1, 0))) say("  " + drawn);
            }
        }
    }

    /** The end of input: the client logs out as on quitting, then the server stops. */
    public void stop() {
        minecraft.disconnect();
        SimpleChannel.localPlayer = () -> null;
        server.m_7041_();
    }

    private String where() {
        return player.m_9236_().m_46472_().m_135782_() + String.format(Locale.ROOT, " %.1f %.1f %.1f", player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    /** What a container screen shows: the menu's filled slots by number, the carried stack, a merchant's offers. */
    private static String describe(AbstractContainerMenu menu) {
        StringBuilder out = new StringBuilder(menu.getClass().getSimpleName() + ": slots");
        int filled = 0;
        for (Slot slot : menu.f_38839_) {
            if (slot.m_7993_().m_41619_()) continue;
            filled++;
            out.append(" ").append(slot.f_40219_).append("=").append(describe(slot.m_7993_()));
        }
        if (filled == 0) out.append(" empty");
        if (!menu.m_142621_().m_41619_()) out.append("; carried ").append(describe(menu.m_142621_()));
        if (menu instanceof MerchantMenu merchant)
            for (MerchantOffer offer : merchant.m_40075_()) out.append("; offer ").append(describe(offer.m_45352_())).append(" -> ").append(describe(offer.m_45368_()));
        return out.toString();
    }

    private static String describe(ItemStack stack) {
        if (stack.m_41619_()) return "nothing";
        return stack.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + (stack.m_41782_() ? " " + stack.m_41783_() : "");
    }

    private static void say(String text) {
        System.out.println(text);
    }

    /** The dimensions the mod ships as data/NAMESPACE/dimension/PATH.json (each level reads its own type and layers). */
    private static List<ResourceKey<Level>> dimensions() {
        List<ResourceKey<Level>> found = new ArrayList<>();
        try {
            for (URL root : Collections.list(Launcher.class.getClassLoader().getResources("data"))) {
                if (!root.getProtocol().equals("file")) continue;
                Path data = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(p -> p.getParent().getFileName().toString().equals("dimension") && p.toString().endsWith(".json")).sorted().toList()) {
                        String namespace = data.relativize(file).getName(0).toString(), name = file.getFileName().toString().replace(".json", "");
                        found.add(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(namespace, name)));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the dimensions", e);
        }
        return found;
    }

    /** GLFW key codes for the names a player types. */
    private static final class Keys {
        static int button(String name) {
            return switch (name.toUpperCase(Locale.ROOT).replace(' ', '_')) {
                case "LEFT_BUTTON" -> 0; case "RIGHT_BUTTON" -> 1; case "MIDDLE_BUTTON" -> 2;
                default -> -1;
            };
        }

        static int code(String name) {
            String key = name.toUpperCase(Locale.ROOT).replace(' ', '_');
            if (key.length() == 1 && (Character.isLetterOrDigit(key.charAt(0)))) return key.charAt(0);
            return switch (key) {
                case "SPACE" -> 32; case "ESCAPE", "ESC" -> 256; case "ENTER" -> 257; case "TAB" -> 258;
                case "BACKSPACE" -> 259; case "LEFT_SHIFT" -> 340; case "LEFT_CONTROL" -> 341; case "LEFT_ALT" -> 342;
                case "UP" -> 265; case "DOWN" -> 264; case "LEFT" -> 263; case "RIGHT" -> 262;
                default -> -1;
            };
        }
    }
}
