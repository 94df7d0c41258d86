// Stand-in for Minecraft's net.minecraft.client.gui.Font: every character is 6 px wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Text styles are dropped: only plain strings are measured and split, while the game measures and
 * keeps each styled part.
 */
public class Font {
    public int width(String text) { return text.length() * 6; }

    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / 6, 0, text.length()));
    }

    // Wraps at spaces and "\n"; a word wider than a line is cut by characters.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (width(next) > maxWidth && !line.isEmpty()) {
                    lines.add(new FormattedCharSequence(line));
                    next = word;
                }
                for (int n = Math.max(1, maxWidth / 6); width(next) > maxWidth; next = next.substring(n))
                    lines.add(new FormattedCharSequence(next.substring(0, n)));
                line = next;
            }
            lines.add(new FormattedCharSequence(line));
        }
        return lines;
    }
}
