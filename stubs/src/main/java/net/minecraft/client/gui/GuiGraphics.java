// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records a frame's text, items and tooltips as lines instead of painting.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    private final List<String> lines = new ArrayList<>();
    private int dx, dy;

    public List<String> lines() { return lines; }

    // Shifts later draws, as the game's pose translation does.
    public void translate(int x, int y) {
        dx += x;
        dy += y;
    }

    public void record(String kind, String text, int x, int y) {
        lines.add(kind + " \"" + text + "\" @" + (x + dx) + "," + (y + dy));
    }

    /**
     * Fills, sprites, textures and outlines leave no record here, unlike the game, which paints
     * them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}

    public void renderOutline(int x, int y, int width, int height, int color) {}

    /**
     * Color and shadow are ignored; only the text and its shifted position are recorded.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) { record("text", text, x, y); }

    public void drawString(Font font, String text, int x, int y, int color) { drawString(font, text, x, y, color, true); }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty())
            lines.add("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()
                    + " @" + (x + dx) + "," + (y + dy));
    }

    // The count is part of the item line; only an explicit count text is recorded here.
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {
        if (!stack.isEmpty() && text != null) record("count", text, x, y);
    }

    /**
     * The tooltip's position is not recorded; the game places the box near the mouse.
     */
    public void renderTooltip(Font font, List<FormattedCharSequence> tooltip, int x, int y) {
        lines.add("tooltip: " + String.join(" | ", tooltip.stream().map(FormattedCharSequence::text).toList()));
    }

    // getTooltipLines starts with the hover name, as in the game.
    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        lines.add("tooltip: " + String.join(" | ", stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList()));
    }
}
