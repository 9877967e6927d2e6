// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** One SavedData instance per name for a level; written out (when dirty) on save. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        // Loader ignored: a miss always calls factory; Minecraft first loads the file.
        if (data == null) {
            data = factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    @SuppressWarnings("unchecked")

    /** save: every dirty entry is written to its file (when the level has a folder). */
    public void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (dataFolder != null) e.getValue().m_77757_(new File(dataFolder, e.getKey() + ".dat"));
            else e.getValue().m_77760_(false);
        }
    }
}
