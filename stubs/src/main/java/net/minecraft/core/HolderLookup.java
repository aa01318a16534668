/* Stand-in for the game's registry lookup. */
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface HolderLookup {
    interface Provider {
        /**
         * Attaches no registries, unlike the game.
         */
        default <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) {
            return new RegistryOps<>(ops);
        }
    }
}
