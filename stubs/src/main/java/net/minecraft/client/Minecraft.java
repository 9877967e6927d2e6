// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraftforge.entity.PartEntity;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RegisterTextureAtlasSpriteLoadersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client of the one process: its player, level, options, screen and input. It renders nothing.
 * The SRG fields are the real ones; the few mapped-name fields some mod files read (player, level,
 * screen, options.hideGui) follow them on every tick and screen change.
 */
public class Minecraft {
    /**
     * Always false in this stub; Minecraft sets it true only when running on macOS.
     */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    public LocalPlayer f_91074_, player;
    public ClientLevel f_91073_, level;
    public Screen f_91080_, screen;
    public final Options f_91066_ = new Options(), options = f_91066_;
    public final Font f_91062_ = new Font(), font = f_91062_;
    public HitResult f_91077_;
    public MultiPlayerGameMode f_91072_;
    public final Gui f_91065_ = new ForgeGui(this);
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final Window window = new Window();
    /**
     * Fixed at 854 by 480 here; Minecraft sizes its main render target from the window's
     * framebuffer.
     */
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, f_91002_);
    private final TextureManager textures = new TextureManager();
    private final SoundManager sounds = new SoundManager();
    private final SkinManager skins = new SkinManager();
    private final ModelManager models = new ModelManager();
    private final RenderBuffers buffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(models);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderer = new EntityRenderDispatcher(itemRenderer, entityModels, f_91062_);
    private final BlockEntityRenderDispatcher blockEntityRenderer = new BlockEntityRenderDispatcher(entityModels, f_91062_);
    private final ResourceManager resources = new MultiPackResourceManager("assets");
    private Entity cameraEntity;
    private float partialTick = 1.0F;
    private int rightClickDelay;

    /**
     * Created lazily on the first call in this stub; Minecraft sets its instance in its
     * constructor during startup.
     */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }
    public static Minecraft getInstance() { return m_91087_(); }

    private void sync() {
        player = f_91074_; level = f_91073_; screen = f_91080_; f_91066_.hideGui = f_91066_.f_92062_;
        if (cameraEntity == null || cameraEntity != f_91074_ && f_91074_ != null && cameraEntity.m_213877_()) cameraEntity = f_91074_;
    }

    public Window m_91268_() { return window; }
    public RenderTarget m_91385_() { return mainTarget; }
    public TextureManager m_91097_() { return textures; }
    public ResourceManager m_91098_() { return resources; }
    public SoundManager m_91106_() { return sounds; }
    public SkinManager m_91109_() { return skins; }
    public ModelManager m_91304_() { return models; }
    public RenderBuffers m_91269_() { return buffers; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public EntityRenderDispatcher m_91290_() { return entityRenderer; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public EntityModelSet m_167973_() { return entityModels; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderer; }
    /**
     * Always 1.0 here; Minecraft's partial tick is the fraction of a tick that has passed at each
     * frame.
     */
    public float m_91296_() { return partialTick; }
    public Entity m_91288_() { sync(); return cameraEntity; }
    public Entity getCameraEntity() { return m_91288_(); }
    /**
     * Any pausing screen pauses this stub; Minecraft pauses only with a local single-player server
     * that is not open to LAN.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    public boolean isPaused() { return m_91104_(); }

    /**
     * Forge's client registration events on the mod bus, as the client's start and first resource
     * load post them: key mappings, colours, sky effects, sprite loaders, shaders, models, entity
     * layers and renderers; then the renderers are built and their layers added.
     */
    public void registerClient() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.post(new RegisterKeyMappingsEvent(f_91066_));
        bus.post(new RegisterColorHandlersEvent.Block(new HashMap<>()));
        bus.post(new RegisterColorHandlersEvent.Item(new HashMap<>()));
        bus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.f_108857_));
        bus.post(new RegisterTextureAtlasSpriteLoadersEvent(ModLoadingContext.get().getActiveNamespace(), new HashMap<>()));
        bus.post(new RegisterShadersEvent(resources));
        bus.post(new ModelEvent.RegisterAdditional(new HashSet<>()));
        bus.post(new ModelEvent.ModifyBakingResult(new HashMap<>()));
        bus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        bus.post(new EntityRenderersEvent.RegisterRenderers());
        entityRenderer.m_6213_(resources);
        blockEntityRenderer.m_6213_(resources);
        bus.post(new EntityRenderersEvent.AddLayers(entityRenderer.f_114362_, entityRenderer.getSkinMap()));
    }

    /** The client joins a level as this player (Forge's LoggingIn is posted; the creative tabs' contents are built). */
    public void join(ClientLevel clientLevel, LocalPlayer localPlayer) {
        f_91073_ = clientLevel; f_91074_ = localPlayer;
        clientLevel.m_7967_(localPlayer);
        cameraEntity = localPlayer;
        if (f_91072_ == null) f_91072_ = new MultiPlayerGameMode(localPlayer.f_108617_);
        sync();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91072_, localPlayer));
        net.minecraft.world.item.CreativeModeTabs.tryRebuildTabContents();
    }

    /** Leaves the world as on quitting: Forge's LoggingOut is posted, the screen closes, and the client holds no level or player. */
    public void disconnect() {
        if (f_91074_ != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91072_, f_91074_));
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
        sync();
    }

    /**
     * Brings the client up to date with the server's player, as the server's packets would: its
     * dimension (a new client level when it changes), the level's blocks and (every 20 ticks) time,
     * its id, its position when the server placed it (joining, respawning, changing dimension), the
     * motion the server set and marked (hurtMarked), gravity, effects, health, abilities and
     * inventory. The client moves its player itself; the entities near it are mirrored (see mirror).
     */
    public void follow(ServerPlayer from) {
        LocalPlayer to = f_91074_;
        if (to == null) return;
        boolean moved = f_91073_ == null || !f_91073_.m_46472_().equals(from.m_9236_().m_46472_());
        boolean placed = moved || to.m_19879_() != from.m_19879_() || to.f_108617_.teleportTaken != from.connection.teleports;
        if (moved || to.m_19879_() != from.m_19879_()) {
            if (f_91073_ != null) f_91073_.removeEntityStandIn(to);
            if (moved) f_91073_ = new ClientLevel(from.m_9236_());
            to.m_20234_(from.m_19879_());
            f_91073_.m_7967_(to);
        }
        f_91073_.serverBlocks();
        if (from.m_9236_().m_46467_() % 20 == 0) f_91073_.serverTime();
        if (placed) {
            to.m_7678_(from.m_20185_(), from.m_20186_(), from.m_20189_(), from.m_146908_(), from.m_146909_());
            to.f_108617_.teleportTaken = from.connection.teleports;
        }
        if (from.f_19864_ || from.hurtMarked) {
            to.m_20256_(from.m_20184_());
            from.f_19864_ = from.hurtMarked = false;
        }
        to.m_20242_(from.m_20068_());
        to.m_21219_();
        from.activeEffects().forEach(to::m_7292_);
        to.m_21051_(Attributes.f_22276_).m_22100_(from.m_21051_(Attributes.f_22276_).m_22115_());
        to.m_21153_(from.m_21223_());
        var a = from.m_150110_(); var b = to.m_150110_();
        b.f_35934_ = a.f_35934_; b.f_35935_ = a.f_35935_; b.f_35936_ = a.f_35936_; b.f_35937_ = a.f_35937_; b.f_146793_ = a.f_146793_;
        b.m_35943_(a.m_35942_());
        from.connection.syncInventory();
        mirror(from);
        sync();
    }

    /**
     * The other entities within 128 blocks of the player, as the server's entity packets bring them:
     * a copy of each (same type, id and UUID) joins the client level, follows its position,
     * rotation, motion and synced data and what it rides, and leaves when the server's one is gone.
     */
    private void mirror(ServerPlayer from) {
        Set<Integer> seen = new HashSet<>();
        List<Entity> near = from.m_9236_().m_6249_(from, from.m_20191_().m_82400_(128), e -> !(e instanceof PartEntity<?>));
        for (Entity e : near) {
            Entity copy = f_91073_.m_6815_(e.m_19879_());
            if (copy == null || copy.m_6095_() != e.m_6095_()) {
                if (copy != null) copy.m_146870_();
                copy = e.m_6095_().m_20615_(f_91073_);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                copy.m_20088_().assignStandIn(e.m_20088_());
                copy.m_7678_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_());
                if (!f_91073_.m_7967_(copy)) continue;
            } else copy.m_20088_().assignStandIn(e.m_20088_());
            seen.add(e.m_19879_());
            copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            copy.f_19854_ = e.f_19854_; copy.f_19855_ = e.f_19855_; copy.f_19856_ = e.f_19856_;
            copy.m_146922_(e.m_146908_()); copy.m_146926_(e.m_146909_());
            copy.f_19859_ = e.f_19859_; copy.f_19860_ = e.f_19860_;
            copy.m_20256_(e.m_20184_());
        }
        for (Entity copy : f_91073_.allEntities()) if (copy != f_91074_ && !seen.contains(copy.m_19879_())) copy.m_146870_();
        near.add(from);
        for (Entity e : near) {
            Entity copy = e == from ? f_91074_ : f_91073_.m_6815_(e.m_19879_());
            Entity vehicle = e.m_20202_() == null ? null : f_91073_.m_6815_(e.m_20202_().m_19879_());
            if (copy == null || copy.m_20202_() == vehicle) continue;
            if (vehicle == null) copy.m_8127_(); else copy.m_7998_(vehicle, true);
        }
    }

    /** Opens a screen (null closes the current one): Forge's Opening event, the old one's removed(), the new one's init. */
    public void m_91152_(Screen next) {
        Screen old = f_91080_;
        // A null screen stays null here; Minecraft opens its title screen when there is no level
        // and its death screen when the player is dead.
        if (next != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, next);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            next = event.getNewScreen();
        }
        // Only removed() runs here; Forge also posts ScreenEvent.Closing for the old screen first.
        if (old != null && next != old) old.m_7861_();
        f_91080_ = next;
        sync();
        // Minecraft also releases the mouse when a screen opens and grabs it again when the screen
        // closes; this stub does neither.
        if (next != null) {
            KeyMapping.m_90847_();
            next.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /**
     * One client tick: Forge's ClientTickEvent START, the hit result, the screen's tick, key mappings,
     * then (unless paused) the client level with its entities (the local player among them), sounds, END.
     */
    public void m_91398_() {
        sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (rightClickDelay > 0) rightClickDelay--;
        f_91063_.m_109087_(1.0F);
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91065_.m_93066_();
        if (f_91080_ == null && f_91074_ != null) handleKeybinds();
        // The game mode is not ticked in this stub; Minecraft ticks it on each unpaused tick while
        // a level is loaded.
        if (f_91073_ != null && !m_91104_()) f_91073_.tickStandIn();
        sounds.m_120389_();
        sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void handleKeybinds() {
        // Only hotbar, inventory, chat and command keys are read here; Minecraft also handles
        // perspective, drop, swap hands, advancements and others, and in spectator mode sends
        // hotbar keys to the spectator menu.
        for (int i = 0; i < 9; i++) while (f_91066_.f_92056_[i].m_90859_()) f_91074_.m_150109_().f_35977_ = i;
        while (f_91066_.f_92092_.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        while (f_91066_.f_92098_.m_90859_()) m_91152_(new ChatScreen(""));
        while (f_91066_.f_92100_.m_90859_() && f_91080_ == null) m_91152_(new ChatScreen("/"));
        if (f_91080_ != null || f_91074_ == null) return;
        if (f_91074_.m_6117_()) {
            if (!f_91066_.f_92095_.m_90857_() && f_91072_ != null) f_91072_.m_105277_(f_91074_);
            while (f_91066_.f_92096_.m_90859_()) {}
            while (f_91066_.f_92095_.m_90859_()) {}
        } else {
            while (f_91066_.f_92096_.m_90859_()) startAttack();
            while (f_91066_.f_92095_.m_90859_()) startUseItem();
        }
        // A held attack key does not continue breaking a block here, and pick-block is not read;
        // Minecraft does both on each tick.
        if (f_91066_.f_92095_.m_90857_() && rightClickDelay == 0 && f_91074_ != null && !f_91074_.m_6117_()) startUseItem();
    }

    /**
     * Neither swings the arm nor, on a miss, sets the attack cooldown here; Minecraft does both,
     * and does not start breaking a block that is air.
     */
    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event) || f_91072_ == null) return;
        if (f_91077_ instanceof EntityHitResult hit) f_91072_.m_105223_(f_91074_, hit.m_82443_());
        else if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) f_91072_.m_105269_(hit.m_82425_(), hit.m_82434_());
    }

    /**
     * Minecraft returns first while a block is being broken or the hands are busy; this stub goes
     * straight on.
     */
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            if (f_91072_ == null || f_91074_ == null) return;
            ItemStack stack = f_91074_.m_21120_(hand);
            // Only the plain entity interaction is tried here; Minecraft tries interactAt first,
            // and swings the arm on a consuming result.
            if (f_91077_ instanceof EntityHitResult hit && f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand).m_19077_()) return;
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                InteractionResult result = f_91072_.m_233732_(f_91074_, hand, hit);
                if (result.m_19077_() || result == InteractionResult.FAIL) return;
            }
            if (!stack.m_41619_() && f_91072_.m_233721_(f_91074_, hand).m_19077_()) return;
        }
    }
}
