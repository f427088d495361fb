// Stand-in for Minecraft's data component type: a key, by identity, for values of type T.
package net.minecraft;

public final class ComponentType<T> {}
