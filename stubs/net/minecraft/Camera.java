// Stand-in for Minecraft's camera: its position.
package net.minecraft;

public record Camera(class_243 method_19326) {}
