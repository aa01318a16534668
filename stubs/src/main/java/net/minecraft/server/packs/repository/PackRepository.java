/* Stand-in for the client's resource pack order: the selected packs' ids, bottom to top. No resources are loaded. */
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackRepository {
    /** Where an added pack goes: above every selected pack, or below them all. */
    public enum Position { TOP, BOTTOM }

    private final List<String> selected = new ArrayList<>();

    public void setSelected(Collection<String> ids) {
        selected.clear();
        selected.addAll(ids);
    }

    public List<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    /** A pack already selected moves to the new place. */
    public void addPack(String id, Position position) {
        selected.remove(id);
        if (position == Position.TOP) selected.add(id);
        else selected.add(0, id);
    }
}
