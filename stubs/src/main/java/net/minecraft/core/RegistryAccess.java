/* Stand-in for a level's registries. */
package net.minecraft.core;

public class RegistryAccess implements HolderLookup.Provider {
}
