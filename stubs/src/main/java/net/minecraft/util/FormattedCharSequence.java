// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one line of plain text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {}
