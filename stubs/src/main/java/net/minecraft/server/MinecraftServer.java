// Stand-in for Minecraft's net.minecraft.server.MinecraftServer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The integrated server: its levels by dimension (the launcher fills {@link #f_129762_}), players,
 * commands, data resources from the classpath's data/ folder, tick count and a task queue.
 */
public class MinecraftServer implements Executor {
    /** levels, by dimension, in creation order (the overworld first) */
    public final Map<ResourceKey<Level>, ServerLevel> f_129762_ = new LinkedHashMap<>();
    private final File serverDirectory;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ResourceManager resources = new MultiPackResourceManager("data");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean running = true;

    /** The server's folder (saves and evidence go under it); it becomes Forge's current server. */
    public MinecraftServer(File serverDirectory) {
        this.serverDirectory = serverDirectory;
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    /** getServerDirectory */
    public File m_6237_() { return serverDirectory; }

    /** overworld */
    public ServerLevel m_129783_() { return f_129762_.get(Level.f_46428_); }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return f_129762_.get(dimension); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return f_129762_.values(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** getResourceManager */
    public ResourceManager m_177941_() { return resources; }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** isPvpAllowed */
    public boolean m_129799_() { return true; }

    /** isUnderSpawnProtection: a single-player world has none. */
    public boolean m_7762_(ServerLevel level, BlockPos pos, Player player) { return false; }

    /** getProfilePermissions: operators get level 4, others 0. */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    /** isSameThread */
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    /** Runs the task now on the server thread, otherwise queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    /** tell: queues the task for the start of the next tick, as packets from a client are. */
    public void m_6937_(Runnable task) { tasks.add(task); }

    /** tickServer: queued tasks run, ServerTickEvent START, the tick count rises, every level ticks, ServerTickEvent END. */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        serverThread = Thread.currentThread();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : f_129762_.values().toArray(new ServerLevel[0])) level.m_8793_(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** stopServer: ServerStoppingEvent, players log out, saved data is written, ServerStoppedEvent. */
    public void m_7041_() {
        if (!running) return;
        ServerLifecycleHooks.handleServerStopping(this);
        for (ServerPlayer player : playerList.m_11314_().toArray(new ServerPlayer[0])) playerList.m_11286_(player);
        // Only saved data is written here; Minecraft also saves each level's chunks and the
        // players.
        for (ServerLevel level : f_129762_.values()) level.m_8895_().m_78151_();
        running = false;
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
