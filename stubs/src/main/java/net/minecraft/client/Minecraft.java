// Stand-in for Minecraft's client: one per joined player; getInstance() is the one being played.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

/**
 * Screens open at a fixed 640×360 here; the game uses the scaled window size.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static Minecraft instance;
    public final Font font = new Font();
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    public LocalPlayer player;
    public Screen screen;

    public static Minecraft getInstance() { return instance; }

    public static void setInstance(Minecraft minecraft) { instance = minecraft; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
