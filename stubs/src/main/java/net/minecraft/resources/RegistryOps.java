/* Stand-in for a serialization format that can see the registries. */
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public final class RegistryOps<T> implements DynamicOps<T> {
    public RegistryOps(DynamicOps<T> delegate) {
    }
}
