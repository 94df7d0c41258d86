/*
 * Draws and drives the client screen for the coin menu in two layouts chosen by `menu.isPouch()`:
 * a pouch view with deposit and withdraw buttons, and a merchant view with Shop, Sell and Exchange
 * tabs. `buttons()` rebuilds every widget from the mode fields `shop` and `selling`, and each tab
 * calls it again after switching mode. Player actions reach the server as numbered button clicks
 * through `send`; shop purchases go through `menu.purchaseShopOffer`. Each tick re-reads coin
 * counts, affordability and the shop revision, and the render methods read the same menu state to
 * draw rows, prices, status text and tooltips.
 */
package com.velvodex.fritzrpgcurrency.client;

import com.velvodex.fritzrpgcurrency.CoinMath;
import com.velvodex.fritzrpgcurrency.CurrencyMenu;
import com.velvodex.fritzrpgcurrency.CurrencyTransactions;
import com.velvodex.fritzrpgcurrency.MerchantService;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CurrencyScreen extends AbstractContainerScreen<CurrencyMenu> {
    public static final int MERCHANT_WIDTH = 276, MERCHANT_HEIGHT = 236;
    /**
     * List rows are 20 pixels high and seven are visible, so the list spans 140 pixels, matching
     * the scroll track height that starts at the same y.
     */
    public static final int LIST_X = 8, LIST_Y = 43, LIST_ROW_HEIGHT = 20, VISIBLE_ROWS = 7;
    public static final int SCROLL_X = 98, SCROLL_Y = 43, SCROLL_WIDTH = 6, SCROLL_HEIGHT = 140, SCROLL_HANDLE_HEIGHT = 27;
    public static final int RESULT_X = 230, RESULT_Y = 57, RESULT_WIDTH = 24, RESULT_HEIGHT = 24;

    private static final ResourceLocation TRADE_ARROW =
            ResourceLocation.withDefaultNamespace("container/villager/trade_arrow");
    private static final ResourceLocation BLOCKED_ARROW =
            ResourceLocation.withDefaultNamespace("container/villager/trade_arrow_out_of_stock");
    private static final ResourceLocation SCROLLER =
            ResourceLocation.withDefaultNamespace("container/villager/scroller");
    private static final ResourceLocation SCROLLER_DISABLED =
            ResourceLocation.withDefaultNamespace("container/villager/scroller_disabled");
    private static final ResourceLocation ROW_NORMAL =
            ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation ROW_HOVERED =
            ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    private static final int TEXT = 0xFF404040, MUTED = 0xFF606060;

    /**
     * Kept so that `shopAffordable` can count sellable items in the player's own slots rather than
     * in the menu slots.
     */
    private final Inventory playerInventory;

    /**
     * `shop` is false only on the Exchange tab; `selling` separates the Sell tab from the Shop tab
     * and is only meaningful while `shop` is true.
     */
    private boolean shop = true, selling;
    /**
     * `selectedOffer` is an exchange offer from 0 to 5, `selectedShop` is an index into the full
     * `menu.shopOffers()` list or -1 when nothing is listed, and `shopOffset` is how many visible
     * rows are scrolled past.
     */
    private int selectedOffer, selectedShop, shopOffset;
    private boolean draggingTradeScroll;
    /**
     * Starts null, so the first tick after opening always sees a change, resets the shop selection
     * and rebuilds the widgets.
     */
    private UUID lastShopRevision;
    /**
     * These references are cleared and reassigned on every rebuild; the update methods check them
     * for null because the pouch layout creates none of them.
     */
    private Button exchangeButton, buyButton, activeTab;

    public CurrencyScreen(CurrencyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.playerInventory = inventory;
        // The pouch layout is wider than the merchant layout and as high.
        this.imageWidth = menu.isPouch() ? 306 : MERCHANT_WIDTH;
        this.imageHeight = MERCHANT_HEIGHT;
    }

    /**
     * Does nothing until the client has a game mode, so clicks made while the connection is not
     * ready are dropped rather than failing.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Positions are relative to the screen panel and every button is 20 pixels high; the widget is
     * registered, so it is drawn and receives input.
     */
    private Button button(Component label, int x, int y, int width, Runnable action) {
        return addRenderableWidget(Button.builder(label, b -> action.run())
                .bounds(leftPos + x, topPos + y, width, 20).build());
    }

    @Override
    protected void init() {
        super.init();
        buttons();
    }

    /**
     * Drops the focus first, because focus on a widget that is about to be removed would be left
     * pointing at a stale button.
     */
    private void buttons() {
        clearFocus();
        clearWidgets();
        exchangeButton = null;
        buyButton = null;
        activeTab = null;
        if (menu.isPouch()) {
            button(Component.translatable("screen.new_coins.deposit"), 12, 28, 282, () -> send(0));
            for (int i = 0; i < CoinMath.TIERS; i++)
                for (int j = 0; j < 3; j++) {
                    // The click id packs tier and amount: 1 + tier * 3 + column, with columns 0, 1
                    // and 2 for 1, 10 and 64 coins. For example, taking 64 coins of tier 2 sends 1
                    // + 6 + 2 = 9; id 0 is the deposit button.
                    int id = 1 + i * 3 + j, count = new int[]{1, 10, 64}[j];
                    button(Component.literal("−" + count), 175 + j * 40, 59 + i * 31, 37, () -> send(id));
                }
            return;
        }

        // Each tab sets the mode, tells the server with id 106 and then calls `buttons()` again
        // from inside its own click handler, which is why `mouseClicked` has to repair the focus
        // afterwards.
        Button shopTab = button(Component.translatable("screen.new_coins.shop"),   8, 21, 84, () -> {
            shop = true; selling = false; resetSelection(); send(106); buttons();
        });
        Button sellTab = button(Component.translatable("screen.new_coins.sell"), 96, 21, 84, () -> {
            shop = true; selling = true; resetSelection(); send(106); buttons();
        });
        Button exchangeTab = button(Component.translatable("screen.new_coins.exchange_short"), 184, 21, 84, () -> {
            shop = false; selling = false; send(106); buttons();
        });

        // The tab for the current mode is disabled: Exchange is disabled when `shop` is false,
        // Shop when buying and Sell when selling.
        exchangeTab.active = shop;
        shopTab.active = !shop || selling;
        sellTab.active = !shop || !selling;
        // Initial focus goes to a tab that is enabled in this mode: Exchange in either shop mode
        // and Shop in exchange mode.
        activeTab = shop ? exchangeTab : shopTab;
        setInitialFocus(activeTab);
        if (!shop) {
            for (int i = 0; i < 6; i++) addRenderableWidget(new OfferButton(i));
            // The exchange button sends 100 plus the selected offer, so ids 100 to 105, which stay
            // clear of the pouch ids and of 106.
            exchangeButton = addRenderableWidget(new TradeResultButton(
                    Component.translatable("screen.new_coins.trade"), () -> send(100 + selectedOffer)));
            updateAffordability();
        } else {
            for (int row = 0; row < VISIBLE_ROWS; row++) addRenderableWidget(new ShopOfferButton(row));
            // The buy button does not check `selectedShop` itself; when it is -1,
            // `shopAffordable(null)` keeps the button inactive.
            buyButton = addRenderableWidget(new TradeResultButton(Component.translatable(selling
                    ? "screen.new_coins.shop_sell" : "screen.new_coins.shop_buy"),
                    () -> menu.purchaseShopOffer(selectedShop)));
            updateShopButtons();
        }
    }

    // Even offers trade 10 coins up one tier, odd offers trade 1 coin down one tier.
    private static int fromTier(int offer) { return offer / 2 + offer % 2; }
    private static int toTier(int offer) { return offer / 2 + 1 - offer % 2; }
    private static int cost(int offer) { return offer % 2 == 0 ? 10 : 1; }
    private static int received(int offer) { return offer % 2 == 0 ? 1 : 10; }

    /**
     * Checks only the count of the single source tier, so a player holding enough value in other
     * tiers still cannot afford the exchange.
     */
    private boolean affordable(int offer) { return menu.count(fromTier(offer)) >= cost(offer); }

    private Component offerDescription(int offer) {
        return Component.translatable("screen.new_coins.offer", cost(offer),
                CurrencyTransactions.item(fromTier(offer)).getDescription(), received(offer),
                CurrencyTransactions.item(toTier(offer)).getDescription());
    }

    private void updateAffordability() {
        if (exchangeButton != null) exchangeButton.active = affordable(selectedOffer);
    }

    /**
     * Returns positions in the full `shopOffers()` list, not positions in the filtered list, so
     * row selection and purchases refer to the server's ordering.
     */
    private List<Integer> visibleOffers() {
        return IntStream.range(0, menu.shopOffers().size())
                .filter(i -> menu.shopOffers().get(i).selling() == selling).boxed().toList();
    }

    /**
     * Selects the first offer that matches the current tab, or -1 when there is none, and scrolls
     * back to the top.
     */
    private void resetSelection() {
        List<Integer> offers = visibleOffers();
        selectedShop = offers.isEmpty() ? -1 : offers.get(0);
        shopOffset = 0;
        draggingTradeScroll = false;
    }

    /**
     * With 10 matching offers and 7 visible rows the offset can reach 3; with 7 or fewer it is 0
     * and the list does not scroll.
     */
    private int maxScroll() { return Math.max(0, visibleOffers().size() - VISIBLE_ROWS); }

    /**
     * Centres the handle on the cursor and maps the remaining 113 pixels of travel onto the offset
     * range. Example with max 3 and the cursor 70 pixels below the track top: (70 - 13.5) / 113 =
     * 0.5, times 3 is 1.5, which rounds to an offset of 2.
     */
    private void scrollTo(double mouseY) {
        int max = maxScroll();
        shopOffset = max == 0 ? 0 : (int) Math.round(Math.clamp(
                (mouseY - topPos - LIST_Y - SCROLL_HANDLE_HEIGHT / 2.0)
                        / (SCROLL_HEIGHT - SCROLL_HANDLE_HEIGHT), 0.0, 1.0) * max);
    }

    /**
     * Checks the bounds again because the offer list can shrink after a revision while the
     * selection still holds an old index.
     */
    private MerchantService.View selectedShopOffer() {
        return selectedShop >= 0 && selectedShop < menu.shopOffers().size()
                ? menu.shopOffers().get(selectedShop) : null;
    }

    /**
     * Weights tiers 0 to 3 by 1, 10, 100 and 1000 and multiplies in long, so large coin counts
     * cannot overflow; `priceGroats` is compared in this same unit.
     */
    private long carriedValue() {
        return menu.count(0) + menu.count(1) * 10L + menu.count(2) * 100L + menu.count(3) * 1000L;
    }

    /**
     * An offer with 0 remaining is never affordable, while a negative `remaining` is not rejected
     * here. Buying compares total carried value, so any mix of tiers can cover the price. Selling
     * needs enough matching items, with the same item and components, summed across the allowed
     * slots.
     */
    private boolean shopAffordable(MerchantService.View offer) {
        if (offer == null || offer.remaining() == 0) return false;
        if (!offer.selling()) return carriedValue() >= offer.priceGroats();
        ItemStack input = offer.result();
        int count = 0;
        // Main inventory and hotbar (0-35) plus offhand (40); armor slots are skipped.
        for (int slot = 0; slot < playerInventory.getContainerSize(); slot++)
            if ((slot < 36 || slot == 40)
                    && ItemStack.isSameItemSameComponents(playerInventory.getItem(slot), input))
                count += playerInventory.getItem(slot).getCount();
        return count >= input.getCount();
    }

    // Highest coin tier that divides the price evenly.
    private static int priceTier(int groats) {
        // Example: 2500 is not a multiple of 1000 but is a multiple of 100, so it is shown in tier
        // 2; 1000 goes to tier 3 and 7 stays in tier 0.
        return groats % 1000 == 0 ? 3 : groats % 100 == 0 ? 2 : groats % 10 == 0 ? 1 : 0;
    }

    /**
     * Divides by the weight of the chosen tier, so 2500 becomes 25 tier-2 coins and 1000 becomes
     * one tier-3 coin.
     */
    private static int priceCount(int groats) {
        return groats / new int[]{1, 10, 100, 1000}[priceTier(groats)];
    }

    private Component priceText(MerchantService.View offer) {
        return Component.translatable("screen.new_coins.shop_price", priceCount(offer.priceGroats()),
                CurrencyTransactions.item(priceTier(offer.priceGroats())).getDescription());
    }

    /**
     * Called every tick and after a row is picked, so the button follows changes in stock and in
     * the player's inventory.
     */
    private void updateShopButtons() {
        if (buyButton == null) return;
        buyButton.active = shopAffordable(selectedShopOffer());
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateAffordability();
        // The pouch has no shop, so only the merchant layout watches the revision. Widgets are
        // rebuilt only on the shop tabs, where the rows depend on the offer list.
        if (!menu.isPouch() && !Objects.equals(lastShopRevision, menu.shopRevision())) {
            lastShopRevision = menu.shopRevision();
            resetSelection();
            if (shop) buttons();
        }
        updateShopButtons();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The scrollbar is handled before `super`, so a left click on the track starts a drag
        // instead of reaching any widget; when the list cannot scroll, the click falls through.
        if (!menu.isPouch() && shop && button == 0 && maxScroll() > 0
                && isHovering(SCROLL_X, SCROLL_Y, SCROLL_WIDTH, SCROLL_HEIGHT, mouseX, mouseY)) {
            draggingTradeScroll = true;
            scrollTo(mouseY);
            return true;
        }

        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        // A tab handler may have rebuilt the widgets during `super.mouseClicked`, leaving focus on
        // a button that is no longer a child. Focus is then moved back to the current tab.
        if (getFocused() != null && !children().contains(getFocused())) {
            clearFocus();
            if (activeTab != null) setInitialFocus(activeTab);
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // The scroll area covers the list and the scrollbar together, from one pixel left of the
        // list to the right edge of the track.
        if (!menu.isPouch() && shop && isHovering(LIST_X - 1, LIST_Y, SCROLL_X + SCROLL_WIDTH - LIST_X + 1,
                SCROLL_HEIGHT, mouseX, mouseY)) {
            // Moves by one row per wheel event whatever its size: scrolling up lowers the offset.
            // The result is clamped to the valid range.
            shopOffset = Math.clamp(shopOffset - (int) Math.signum(vertical), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // Once a drag has started on the track, it keeps following the cursor even after it leaves
        // the track, until the left button is released.
        if (draggingTradeScroll && button == 0) {
            scrollTo(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingTradeScroll && button == 0) {
            draggingTradeScroll = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Draws a one-pixel border in dark grey, then the fill, light top and left edges and dark
     * bottom and right edges; swapping light and dark makes the box look sunken.
     */
    private static void bevel(GuiGraphics g, int x, int y, int w, int h,
                              int fill, int light, int dark) {
        g.fill(x, y, x + w, y + h, 0xFF373737);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, light);
        g.fill(x + 1, y + 1, x + 2, y + h - 1, light);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, dark);
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, dark);
    }

    /**
     * Draws an 18 by 18 dark frame, a white layer and a 16 by 16 grey face, so only the right and
     * bottom inner edges stay white.
     */
    private static void inventorySlot(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
        g.fill(x, y, x + 17, y + 17, -1);
        g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }

    private void coin(GuiGraphics g, int tier, int amount, int x, int y) {
        ItemStack stack = new ItemStack(CurrencyTransactions.item(tier), amount);
        g.renderItem(stack, x, y);
        // Passes the amount as explicit decoration text, so the number is drawn even for a single
        // coin.
        g.renderItemDecorations(font, stack, x, y, Integer.toString(amount));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        if (menu.isPouch()) {
            renderPouchBackground(g);
            return;
        }
        bevel(g, leftPos, topPos, imageWidth, imageHeight, 0xFFC6C6C6, 0xFFFFFFFF, 0xFF555555);
        // The two one-pixel lines form a grooved divider between the offer list on the left and
        // the trade area on the right.
        g.fill(leftPos + 105, topPos + 43, leftPos + 106, topPos + 229, 0xFF8B8B8B);
        g.fill(leftPos + 106, topPos + 43, leftPos + 107, topPos + 229, 0xFFFFFFFF);
        inventorySlot(g, leftPos + 128, topPos + 61);
        inventorySlot(g, leftPos + 154, topPos + 61);
        if (!shop) {
            coin(g, fromTier(selectedOffer), cost(selectedOffer), leftPos + 128, topPos + 61);
            mainTradeArrow(g, false);
        } else {
            g.fill(leftPos + SCROLL_X, topPos + SCROLL_Y, leftPos + SCROLL_X + SCROLL_WIDTH,
                    topPos + SCROLL_Y + SCROLL_HEIGHT, 0xFF8B8B8B);
            // Puts the handle at the same fraction of its 113-pixel travel as the offset is of its
            // maximum; for example, offset 2 of 3 places it 75 pixels down.
            int max = maxScroll(), handleY = topPos + SCROLL_Y + (max == 0 ? 0
                    : shopOffset * (SCROLL_HEIGHT - SCROLL_HANDLE_HEIGHT) / max);
            g.blitSprite(max == 0 ? SCROLLER_DISABLED : SCROLLER, leftPos + SCROLL_X,
                    handleY, SCROLL_WIDTH, SCROLL_HANDLE_HEIGHT);
            MerchantService.View offer = selectedShopOffer();
            if (offer != null) {
                // On the Sell tab the pay slot shows the goods handed over and the result button
                // shows the coins; on the Shop tab the two are swapped.
                if (selling) { g.renderItem(offer.result(), leftPos + 128, topPos + 61);
                    g.renderItemDecorations(font, offer.result(), leftPos + 128, topPos + 61); }
                else coin(g, priceTier(offer.priceGroats()), priceCount(offer.priceGroats()),
                        leftPos + 128, topPos + 61);
                // An offer with 0 stock gets the blocked arrow; unlimited stock is negative, so it
                // is never marked depleted.
                mainTradeArrow(g, offer.remaining() == 0);
            }
        }

        for (Slot slot : menu.slots) inventorySlot(g, leftPos + slot.x, topPos + slot.y);
        // Lays the coin icons out in two columns 49 pixels apart and rows 20 pixels apart; tier 3,
        // for example, sits in column 1 of row 1.
        for (int tier = 0; tier < CoinMath.TIERS; tier++) {
            int x = leftPos + 11 + (tier % 2) * 49, y = topPos + 197 + (tier / 2) * 20;
            g.renderItem(new ItemStack(CurrencyTransactions.item(tier)), x, y);
        }
    }

    /**
     * Copies a 24 by 18 region of the vanilla villager texture for the arrow and draws the
     * out-of-stock sprite over it when the offer is depleted.
     */
    private void mainTradeArrow(GuiGraphics g, boolean depleted) {
        g.blit(ResourceLocation.withDefaultNamespace(
                "textures/gui/container/villager.png"), leftPos + 186, topPos + 60,
                185.0F, 35.0F, 24, 18, 512, 256);
        if (depleted)
            g.blitSprite(BLOCKED_ARROW, leftPos + 188, topPos + 62, 20, 14);
    }

    private void centered(GuiGraphics g, Component text, int center, int y, int color) {
        g.drawString(font, text, center - font.width(text) / 2, y, color, false);
    }

    /**
     * Lines are 10 pixels apart, and any text beyond `maxLines` is cut off, so it cannot run into
     * the elements below.
     */
    private void wrapped(GuiGraphics g, Component text, int x, int y, int width, int color, int maxLines) {
        int line = 0;
        for (FormattedCharSequence part : font.split(text, width)) {
            if (line >= maxLines) break;
            g.drawString(font, part, x, y + line++ * 10, color, false);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        if (menu.isPouch()) {
            renderPouchLabels(g);
            return;
        }

        centered(g, title, imageWidth / 2, 8, TEXT);
        g.drawString(font, playerInventoryTitle, 108, 136, TEXT, false);
        centered(g, Component.translatable("screen.new_coins.balance"), 57, 184, TEXT);
        for (int tier = 0; tier < CoinMath.TIERS; tier++)
            g.drawString(font, compactCount(menu.count(tier)), 29 + (tier % 2) * 49, 202 + (tier / 2) * 20, TEXT, false);

        if (shop) {
            centered(g, Component.translatable("screen.new_coins.pay"), 143, 48, TEXT);
            centered(g, Component.translatable("screen.new_coins.receive"), 242, 48, TEXT);
            MerchantService.View offer = selectedShopOffer();
            centered(g, Component.translatable("screen.new_coins.result_hint"), 187,
                    86, MUTED);
            if (offer == null)
                wrapped(g, Component.translatable("screen.new_coins.shop_empty"), 110, 108, 158, MUTED, 2);
            else {
                // When status is 0 the line shows stock, or says stock is unlimited when
                // `remaining` is negative. Any other status picks a sell or shop status key by its
                // number. Statuses above 1 are drawn in red.
                Component status = Component.translatable(menu.status() == 0
                        ? offer.remaining() < 0 ? "screen.new_coins.shop_unlimited" : "screen.new_coins.shop_stock"
                        : "screen.new_coins." + (selling ? "sell_status." : "shop_status.")
                            + menu.status(), offer.remaining());
                wrapped(g, status, 110, 104, 158,
                        menu.status() > 1 ? 0xFF993333 : MUTED, 2);
            }
            // The refresh timer is shown only when buying with limited stock, since a negative
            // `remaining` means unlimited.
            if (!selling && offer != null && offer.remaining() >= 0) {
                // Converts ticks to seconds at 20 per second, rounding up, so one remaining tick
                // still reads 0:00:01 and 72000 ticks read 1:00:00.
                int seconds = Math.max(0, (menu.shopTicksRemaining() + 19) / 20);
                String clock = String.format(Locale.ROOT, "%d:%02d:%02d",
                        seconds / 3600, seconds / 60 % 60, seconds % 60);
                wrapped(g, Component.translatable("screen.new_coins.shop_refresh", clock),
                        110, 124, 158, MUTED, 1);
            }
            return;
        }

        centered(g, Component.translatable("screen.new_coins.pay"), 143, 48, TEXT);
        centered(g, Component.translatable("screen.new_coins.receive"), 242, 48, TEXT);
        centered(g, Component.translatable("screen.new_coins.result_hint"),
                187, 86, MUTED);
        Component status = Component.translatable(menu.status() == 0
                ? "screen.new_coins.trade_hint" : "screen.new_coins.trade_status." + menu.status());
        wrapped(g, status, 110, 104, 158, menu.status() > 1 ? 0xFF993333 : MUTED, 2);
    }

    /**
     * Examples: 999 stays 999, 1500 becomes 1.5k, 25000 becomes 25k (whole thousands, remainder
     * dropped) and 2500000 becomes 2.5M.
     */
    private static String compactCount(int amount) {
        if (amount < 1_000) return Integer.toString(amount);
        if (amount < 10_000) return String.format(Locale.ROOT, "%.1fk", amount / 1_000.0);
        if (amount < 1_000_000) return (amount / 1_000) + "k";
        return String.format(Locale.ROOT, "%.1fM", amount / 1_000_000.0);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        renderTooltip(g, mx, my);
        // The slot tooltip is drawn for both layouts; everything after this applies only to the
        // merchant screen.
        if (menu.isPouch()) return;
        if (isHovering(9, 183, 97, 12, mx, my))
            g.renderTooltip(font, font.split(Component.translatable("screen.new_coins.funds"), 240), mx, my);

        for (int tier = 0; tier < CoinMath.TIERS; tier++)
            if (isHovering(10 + (tier % 2) * 49, 196 + (tier / 2) * 20, 47, 19, mx, my))
                g.renderTooltip(font, font.split(Component.translatable("screen.new_coins.balance_detail",
                        menu.count(tier), CurrencyTransactions.item(tier).getDescription()), 240), mx, my);

        // The pay box is 48 pixels wide here, so it also covers the second slot next to the pay
        // slot.
        if (!shop && isHovering(126, 59, 48, 21, mx, my)) g.renderTooltip(font,
                font.split(offerDescription(selectedOffer).copy().append("\n")
                        .append(Component.translatable("screen.new_coins.trade_help")), 240), mx, my);
        // The result tooltip appends the usual hint when the offer is affordable, and the
        // insufficient-coins text with the cost and source coin otherwise.
        if (!shop && isHovering(RESULT_X, RESULT_Y, RESULT_WIDTH, RESULT_HEIGHT, mx, my))
            g.renderTooltip(font, font.split(offerDescription(selectedOffer).copy().append("\n")
                    .append(Component.translatable(affordable(selectedOffer)
                            ? "screen.new_coins.result_hint" : "screen.new_coins.trade_insufficient",
                            cost(selectedOffer), CurrencyTransactions.item(fromTier(selectedOffer)).getDescription())), 240), mx, my);
        if (!shop && isHovering(110, 104, 158, 20, mx, my))
            g.renderTooltip(font, font.split(Component.translatable(menu.status() == 0
                    ? "screen.new_coins.trade_help" : "screen.new_coins.status." + menu.status()), 240), mx, my);
        MerchantService.View offer = selectedShopOffer();
        // The goods area is the pay slot when selling and the result button when buying; the price
        // area is whichever of the two is left over.
        if (shop && offer != null && isHovering(selling ? 126 : RESULT_X,
                selling ? 59 : RESULT_Y, selling ? 21 : RESULT_WIDTH, selling ? 21 : RESULT_HEIGHT, mx, my))
            g.renderTooltip(font, offer.result(), mx, my);
        else if (shop && offer != null && isHovering(selling ? RESULT_X : 126,
                selling ? RESULT_Y : 59, selling ? RESULT_WIDTH : 48, selling ? 24 : 21, mx, my))
            g.renderTooltip(font, font.split(priceText(offer).copy().append("\n")
                    .append(Component.translatable(selling ? "screen.new_coins.shop_sell_help"
                            : "screen.new_coins.shop_buy_help")), 240), mx, my);
        if (shop && !selling && offer != null && offer.remaining() >= 0 && isHovering(110, 124, 158, 11, mx, my))
            g.renderTooltip(font, font.split(Component.translatable("screen.new_coins.shop_rules"), 260), mx, my);
        // When the status is 0 this tooltip explains the rules for the current tab; otherwise it
        // uses the same status key as the label. Stock 0 is passed when no offer is selected.
        if (shop && isHovering(110, 104, 158, 20, mx, my))
            g.renderTooltip(font, font.split(Component.translatable(menu.status() == 0
                    ? selling ? "screen.new_coins.shop_sell_help"
                        : offer != null && offer.remaining() < 0 ? "screen.new_coins.shop_unlimited"
                        : "screen.new_coins.shop_rules"
                    : "screen.new_coins." + (selling ? "sell_status." : "shop_status.")
                        + menu.status(), offer == null ? 0 : offer.remaining()), 260), mx, my);
        // A hovered row shows a tooltip for the goods icon, the coin icon or the whole row, in
        // that order of priority, using the same left and right sides as `renderWidget`.
        if (shop) for (GuiEventListener child : children())
            if (child instanceof ShopOfferButton row && row.isMouseOver(mx, my)) {
                int index = row.index();
                // Rows past the end of the filtered list report -1 and get no tooltip.
                if (index < 0 || index >= menu.shopOffers().size()) continue;
                MerchantService.View rowOffer = menu.shopOffers().get(index);
                int goodsX = row.getX() + (selling ? 5 : 66);
                int coinsX = row.getX() + (selling ? 66 : 5);
                if (mx >= goodsX && mx < goodsX + 20 && my >= row.getY() && my < row.getY() + 20)
                    g.renderTooltip(font, rowOffer.result(), mx, my);
                else if (mx >= coinsX && mx < coinsX + 22 && my >= row.getY() && my < row.getY() + 20)
                    g.renderTooltip(font, font.split(priceText(rowOffer), 240), mx, my);
                else if (row.isHoveredOrFocused())
                    g.renderTooltip(font, font.split(row.getMessage().copy().append("\n")
                            .append(Component.translatable(
                                    rowOffer.remaining() < 0 ? "screen.new_coins.shop_unlimited"
                                            : "screen.new_coins.shop_stock", rowOffer.remaining())), 240), mx, my);
            }
    }

    /**
     * Shares one square result widget between the exchange and shop tabs and reads the current
     * selection each frame, so changing the selection needs no rebuild.
     */
    private final class TradeResultButton extends Button {
        private TradeResultButton(Component label, Runnable action) {
            super(leftPos + RESULT_X, topPos + RESULT_Y, RESULT_WIDTH, RESULT_HEIGHT,
                    label, b -> action.run(), DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
            // Light and dark edges are passed swapped, so the box looks sunken; the fill is
            // lighter only while the button is active and hovered or focused.
            bevel(g, getX(), getY(), getWidth(), getHeight(),
                    active && isHoveredOrFocused() ? 0xFFAAAAAA : 0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF);
            if (isFocused()) g.renderOutline(getX(), getY(), getWidth(), getHeight(), -1);
            if (!shop) coin(g, toTier(selectedOffer), received(selectedOffer), getX() + 4, getY() + 4);
            else {
                MerchantService.View offer = selectedShopOffer();
                // With no offer selected only the empty box is drawn.
                if (offer == null) return;
                if (selling) coin(g, priceTier(offer.priceGroats()),
                        priceCount(offer.priceGroats()), getX() + 4, getY() + 4);
                else {
                    g.renderItem(offer.result(), getX() + 4, getY() + 4);
                    g.renderItemDecorations(font, offer.result(), getX() + 4, getY() + 4);
                }
            }
        }
    }

    /**
     * One fixed row per exchange offer; pressing it changes only the client-side selection, and
     * nothing is sent until the result button is used.
     */
    private final class OfferButton extends Button {
        private final int offer;

        private OfferButton(int offer) {
            super(leftPos + LIST_X, topPos + LIST_Y + offer * LIST_ROW_HEIGHT, 88, LIST_ROW_HEIGHT,
                    offerDescription(offer), b -> { selectedOffer = offer; updateAffordability(); }, DEFAULT_NARRATION);
            this.offer = offer;
            setTooltip(Tooltip.create(offerDescription(offer)));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
            boolean selected = selectedOffer == offer, highlighted = isHoveredOrFocused();
            g.blitSprite(highlighted ? ROW_HOVERED : ROW_NORMAL, getX(), getY(), getWidth(), getHeight());
            if (selected || isFocused())
                g.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFFEEEEEE);
            // Shows the coin paid on the left and the coin received on the right, matching the
            // cost and received counts of the offer.
            coin(g, fromTier(offer), cost(offer), getX() + 5, getY() + 2);
            coin(g, toTier(offer), received(offer), getX() + 66, getY() + 2);
            g.blitSprite(TRADE_ARROW, getX() + 51, getY() + 5, 10, 9);
        }
    }

    /**
     * The row slot does not change, but the offer it shows does: `index()` maps the row through
     * the scroll offset to an offer in the full list, so scrolling needs no rebuild.
     */
    private final class ShopOfferButton extends Button {
        private final int row;
        private ShopOfferButton(int row) {
            super(leftPos + LIST_X, topPos + LIST_Y + row * LIST_ROW_HEIGHT,
                    88, LIST_ROW_HEIGHT, Component.empty(), b -> {}, DEFAULT_NARRATION);
            this.row = row;
        }

        /**
         * Example: with offset 2, row 0 shows the third matching offer. A row past the end gives
         * -1.
         */
        private int index() {
            List<Integer> offers = visibleOffers();
            int i = shopOffset + row;
            return i < offers.size() ? offers.get(i) : -1;
        }

        @Override
        public void onPress() {
            if (index() >= 0 && index() < menu.shopOffers().size()) {
                selectedShop = index();
                send(106);
                updateShopButtons();
            }
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
            int index = index();
            // Rows with no offer are made inactive and draw nothing, so they can neither be
            // clicked nor show a label.
            if (index < 0 || index >= menu.shopOffers().size()) {
                active = false;
                return;
            }
            active = true;
            MerchantService.View offer = menu.shopOffers().get(index);
            // The message is refreshed every frame so that narration and the row tooltip match the
            // current offer and price.
            setMessage(Component.translatable(selling ? "screen.new_coins.sell_offer"
                    : "screen.new_coins.buy_offer", offer.result().getCount(),
                    offer.result().getHoverName(), priceText(offer)));
            boolean selected = selectedShop == index;
            g.blitSprite(isHoveredOrFocused() ? ROW_HOVERED : ROW_NORMAL,
                    getX(), getY(), getWidth(), getHeight());
            if (selected || isFocused())
                g.renderOutline(getX(), getY(), getWidth(), getHeight(), 0xFFEEEEEE);
            // Goods go on the left when selling and on the right when buying, and the coins take
            // the other side, so each row reads from what is paid to what is received.
            int goodsX = getX() + (selling ? 5 : 66), coinsX = getX() + (selling ? 66 : 5);
            coin(g, priceTier(offer.priceGroats()), priceCount(offer.priceGroats()), coinsX, getY() + 2);
            g.renderItem(offer.result(), goodsX, getY() + 2);
            g.renderItemDecorations(font, offer.result(), goodsX, getY() + 2);
            g.blitSprite(offer.remaining() == 0 ? BLOCKED_ARROW : TRADE_ARROW,
                    getX() + 51, getY() + 5, 10, 9);
        }
    }

    /**
     * Draws nested frames of decreasing size in the pouch colours, a band across the top for the
     * title, and one coin icon per tier 31 pixels apart, in line with the labels and withdraw
     * buttons.
     */
    private void renderPouchBackground(GuiGraphics g) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF2A1D1B);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFFB38A43);
        g.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, 0xFF302728);
        g.fill(x + 6, y + 6, x + imageWidth - 6, y + 24, 0xFF713336);
        for (int i = 0; i < CoinMath.TIERS; i++)
            g.renderItem(new ItemStack(CurrencyTransactions.item(i)), x + 13, y + 61 + i * 31);
    }

    private void renderPouchLabels(GuiGraphics g) {
        g.drawString(font, title, 12, 11, 0xFFF5D68B, false);
        for (int i = 0; i < CoinMath.TIERS; i++) {
            g.drawString(font, CurrencyTransactions.item(i).getDescription(), 34, 60 + i * 31, 0xFFF1E4CE, false);
            // Pouch counts are printed in full, unlike the compact merchant balance.
            g.drawString(font, Integer.toString(menu.count(i)), 34, 71 + i * 31, 0xFFD5BC87, false);
        }
        g.drawString(font, Component.translatable("screen.new_coins.withdraw"), 12, 190, 0xFFDED0B4, false);
        // Status 0 shows no line; any other value picks a status key by its number.
        if (menu.status() != 0)
            g.drawString(font, Component.translatable("screen.new_coins.status." + menu.status()),
                    12, 216, 0xFFF5D68B, false);
    }
}
