/* Stand-in for named stored data: strings, ints and string lists by key. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putStringList(String key, List<String> value) { values.put(key, List.copyOf(value)); }
    public boolean contains(String key) { return values.containsKey(key); }
    /**
     * Missing keys give null here and make getInt throw; the game's tag does neither.
     */
    public String getString(String key) { return (String) values.get(key); }
    public int getInt(String key) { return ((Number) values.get(key)).intValue(); }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) { return (List<String>) values.get(key); }

    @Override
    public String toString() { return values.toString(); }
}
