// Stand-in for Minecraft's CompoundTag (host, not rebuilt).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return values.containsKey(key); }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public float m_128457_(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }
    /**
     * Only a stored boolean reads true here; Minecraft also accepts numbers with a nonzero byte.
     */
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }
    public void m_128405_(String key, int v) { values.put(key, v); }
    public void m_128350_(String key, float v) { values.put(key, v); }
    public void m_128379_(String key, boolean v) { values.put(key, v); }
    public void put(String key, Object v) { values.put(key, v); }
    public Object get(String key) { return values.get(key); }
    @Override public String toString() { return values.toString(); }
}
