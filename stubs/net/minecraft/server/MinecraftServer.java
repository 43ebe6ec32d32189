// Stand-in for Minecraft's MinecraftServer (host, not rebuilt): its levels, and the reload listeners
// gathered through AddReloadListenerEvent when it starts, and the tasks handed to its thread.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;

public class MinecraftServer implements Executor {
    private final List<ServerLevel> levels;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private List<PreparableReloadListener> reloadListeners = List.of();

    public MinecraftServer(List<ServerLevel> levels) { this.levels = levels; }

    public Iterable<ServerLevel> m_129785_() { return levels; }

    public void start() {
        reloadListeners = MinecraftForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
        reloadResources();
    }

    /** Runs every reload listener to the end. */
    public void reloadResources() {
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            public <T> CompletableFuture<T> m_6769_(T value) { return CompletableFuture.completedFuture(value); }
        };
        for (PreparableReloadListener listener : reloadListeners)
            listener.m_5540_(barrier, Minecraft.m_91087_().m_91098_(), ProfilerFiller.INACTIVE, ProfilerFiller.INACTIVE,
                    Runnable::run, Runnable::run).join();
    }

    /** Queues a task for the server thread, as the real server does when called from another thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** What the server thread does between ticks: runs the queued tasks. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
