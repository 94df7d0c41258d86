/*
 * Client screen for the job board menu: a paged list of contracts on the left, and on the right
 * the selected contract's details, progress, description, coin rewards and actions. Every action
 * goes to the server as a numbered menu button click through send, and the screen only reads
 * state, progress, selection, page and status back from the menu. refreshActions brings button
 * labels, widths and enabled flags in line with that state on each click, each container tick and
 * each frame. Abandoning is a two-step confirmation held in confirmingAbandon, and the description
 * pane scrolls by whole lines through descriptionOffset.
 */
package com.velvodex.fritzrpgcurrency.client;

import com.velvodex.fritzrpgcurrency.CoinMath;
import com.velvodex.fritzrpgcurrency.ContractDefinition;
import com.velvodex.fritzrpgcurrency.CurrencyTransactions;
import com.velvodex.fritzrpgcurrency.JobBoardMenu;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class JobBoardScreen extends AbstractContainerScreen<JobBoardMenu> {
    private static final int INK = 0xFFEEE1C6, MUTED = 0xFFC8B892, GOLD = 0xFFFFD878;
    /**
     * lastSelection starts at -2 so that the first refreshActions sees a change and resets
     * confirmation and scroll. pendingSelection holds a clicked row that menu.selected() does not
     * yet report, or -1 when there is none.
     */
    private int listWidth, detailX, detailWidth, descriptionOffset, lastSelection = -2, pendingSelection = -1;
    private boolean confirmingAbandon;
    private Button primary, secondary;

    public JobBoardScreen(JobBoardMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The panel is capped at 444 by 286 and keeps a 4 px margin per side on small windows.
        // Example for a 480 by 300 window: imageWidth 444, imageHeight 286, listWidth min(150,
        // 412*2/5=164) = 150, detailX 172, detailWidth 444-172-12 = 260.
        imageWidth = Math.min(444, width - 8);
        imageHeight = Math.min(286, height - 8);
        listWidth = Math.min(150, (imageWidth - 32) * 2 / 5);
        detailX = listWidth + 22;
        detailWidth = imageWidth - detailX - 12;
        // super.init centres the panel from imageWidth and imageHeight, so both must be set first.
        // Every widget below depends on the leftPos and topPos it computes.
        super.init();
        // Adds one button per listed contract, spaced 24 px apart. The label is empty because
        // renderLabels draws the row content, and only narration carries the title. The entry
        // index itself is sent as the button id.
        for (int index = 0; index < menu.entries().size(); index++) {
            int i = index;
            ContractDefinition definition = menu.entries().get(index);
            addRenderableWidget(Button.builder(Component.empty(), button -> {
                confirmingAbandon = false;
                descriptionOffset = 0;
                pendingSelection = i;
                send(i);
                refreshActions();
            }).bounds(leftPos + 10, topPos + 43 + index * 24, listWidth, 23)
                    .createNarration(n -> Component.literal(definition.title()))
                    .build());
        }
        // Ids 110 and 111 turn the page back and forward. Each button is disabled at the first or
        // last page. Each page opens a new menu and screen, so these states never go stale.
        Button previous = button(Component.literal("<"), 10, imageHeight - 29, 28, () -> send(JobBoardMenu.PREVIOUS));
        previous.active = menu.page() > 0;
        Button next = button(Component.literal(">"), 10 + listWidth - 28, imageHeight - 29, 28, () -> send(JobBoardMenu.NEXT));
        next.active = menu.page() + 1 < menu.pageCount();
        // The two action buttons split the detail width around a 4 px gap; with detailWidth 260
        // each is 128 wide. refreshActions widens primary to the full width whenever secondary is
        // hidden.
        int half = (detailWidth - 4) / 2;
        primary = button(Component.empty(), detailX, imageHeight - 29, half, this::primaryAction);
        secondary = button(Component.empty(), detailX + half + 4, imageHeight - 29, detailWidth - half - 4, this::secondaryAction);
        refreshActions();
    }

    /**
     * Takes positions relative to the panel and offsets them by leftPos and topPos here. Every
     * button is 20 px high.
     */
    private Button button(Component label, int x, int y, int width, Runnable action) {
        return addRenderableWidget(Button.builder(label, button -> action.run())
                .bounds(leftPos + x, topPos + y, width, 20).build());
    }

    /**
     * Sends the id as a button click on this menu's container. It does nothing until the client
     * and its game mode exist.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    private void primaryAction() {
        // Abandoning takes two clicks. On an active contract, the first primary click only arms
        // confirmation. On a ready contract, primary claims and secondary arms it. The state is
        // checked again on confirm because it may have changed meanwhile.
        int state = menu.state(menu.selected());
        // While confirming, primary acts as the confirm button. The flag is cleared whether or not
        // the abandon is sent, so the next click starts over.
        if (confirmingAbandon) {
            if (state == JobBoardMenu.ACTIVE || state == JobBoardMenu.READY) send(JobBoardMenu.ABANDON);
            confirmingAbandon = false;
        } else if (state == JobBoardMenu.AVAILABLE) send(JobBoardMenu.ACCEPT);
        else if (state == JobBoardMenu.READY) send(JobBoardMenu.CLAIM);
        else if (state == JobBoardMenu.ACTIVE) {
            confirmingAbandon = true;
            descriptionOffset = 0;
        }
        refreshActions();
    }

    private void secondaryAction() {
        // During confirmation secondary reads "keep" and only cancels. Otherwise it is the abandon
        // button shown for ready contracts.
        if (confirmingAbandon) {
            confirmingAbandon = false;
        } else if (menu.state(menu.selected()) == JobBoardMenu.READY) {
            confirmingAbandon = true;
            descriptionOffset = 0;
        }
        refreshActions();
    }

    /**
     * Derives every button property from the menu's current selection and state, so calling it
     * repeatedly gives the same result.
     */
    private void refreshActions() {
        int selected = menu.selected();
        int state = menu.state(selected);
        // A pending row click is settled once the menu reports that same row as selected.
        if (pendingSelection == selected) pendingSelection = -1;
        // A different selection drops any armed confirmation and scrolls the description back to
        // the top.
        if (lastSelection != selected) {
            lastSelection = selected;
            confirmingAbandon = false;
            descriptionOffset = 0;
        }
        // If the contract is no longer active or ready, for example after a claim or an abandon,
        // there is nothing left to confirm.
        if (state != JobBoardMenu.ACTIVE && state != JobBoardMenu.READY) confirmingAbandon = false;
        // Before init has built the action buttons, only the bookkeeping above runs.
        if (primary == null) return;
        secondary.visible = confirmingAbandon || state == JobBoardMenu.READY;
        // While a row click is pending, neither button can be pressed, so an action cannot reach
        // the previously selected contract.
        secondary.active = secondary.visible && pendingSelection < 0;
        primary.setWidth(secondary.visible ? (detailWidth - 4) / 2 : detailWidth);
        primary.active = pendingSelection < 0 && menu.selectedDefinition() != null
                && (state == JobBoardMenu.AVAILABLE || state == JobBoardMenu.ACTIVE || state == JobBoardMenu.READY);
        // Example: a ready contract shows "claim" on primary and "abandon" on secondary, and after
        // arming it shows "confirm" and "keep". Cooldown, done and other states only supply a
        // label, because primary is inactive for them.
        String action = confirmingAbandon ? "confirm" : switch (state) {
            case JobBoardMenu.AVAILABLE -> "accept";
            case JobBoardMenu.READY -> "claim";
            case JobBoardMenu.ACTIVE -> "abandon";
            case JobBoardMenu.COOLDOWN -> "cooldown";
            case JobBoardMenu.DONE -> "completed";
            default -> "unavailable";
        };
        primary.setMessage(tr(action));
        secondary.setMessage(tr(confirmingAbandon ? "keep" : "abandon"));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        refreshActions();
    }

    /**
     * Every string on this screen is a translation key under one prefix; for example, tr("claim")
     * looks up screen.new_coins.jobs.claim.
     */
    private static Component tr(String key, Object... args) {
        return Component.translatable("screen.new_coins.jobs." + key, args);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Nested fills form the frame: the outer edge, a band inset by 2 px, the body inset by 4
        // px, a header strip from y 6 to 22, and a separate panel behind the detail column.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF1B1712);
        graphics.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFFB38A43);
        graphics.fill(leftPos + 4, topPos + 4, leftPos + imageWidth - 4, topPos + imageHeight - 4, 0xFF302821);
        graphics.fill(leftPos + 6, topPos + 6, leftPos + imageWidth - 6, topPos + 22, 0xFF713336);
        graphics.fill(leftPos + detailX - 5, topPos + 40, leftPos + imageWidth - 8, topPos + imageHeight - 35, 0xFF211D19);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's corner, whereas inside() adds leftPos and
        // topPos itself for mouse checks.
        drawTrimmed(g, title, 12, 10, imageWidth - 24, GOLD);
        drawTrimmed(g, tr("team_rules"), 12, 27, imageWidth - 24, MUTED);

        for (int i = 0; i < menu.entries().size(); i++) {
            ContractDefinition definition = menu.entries().get(i);
            int y = 43 + i * 24;
            // A 2 px strip at the row's left edge marks the selected contract.
            if (i == menu.selected()) g.fill(10, y, 12, y + 23, GOLD);
            g.renderItem(icon(definition), 14, y + 3);
            drawTrimmed(g, Component.literal(definition.title()), 33, y + 3, listWidth - 28, INK);
            drawTrimmed(g, stateLabel(i), 33, y + 13, listWidth - 28, stateColor(menu.state(i)));
        }

        // The page counter is shown 1-based, for example "1/3" on the first page.
        g.drawCenteredString(font, (menu.page() + 1) + "/" + menu.pageCount(),
                10 + listWidth / 2, imageHeight - 23, MUTED);

        ContractDefinition contract = menu.selectedDefinition();
        // With no selected definition, only the empty message is drawn and nothing after this
        // point runs.
        if (contract == null) {
            drawTrimmed(g, tr("empty"), detailX, 49, detailWidth, INK);
            return;
        }

        drawTrimmed(g, Component.literal(contract.title()), detailX, 44, detailWidth, GOLD);
        drawTrimmed(g, Component.literal(contract.category()), detailX, 56, detailWidth, MUTED);
        drawTrimmed(g, target(contract), detailX, 69, detailWidth, INK);

        int progress = menu.progress(menu.selected());
        g.fill(detailX, 82, detailX + detailWidth, 94, 0xFF504638);
        // The bar width is the progress fraction clamped at 1. With a 260 px bar, 5 of 10 fills
        // 130 px, and 15 of 10 fills all 260.
        int width = (int) (detailWidth * Math.min(1.0, progress / (double) contract.required()));
        g.fill(detailX, 82, detailX + width, 94, 0xFF476244);
        // During cooldown the bar text shows the remaining time instead of the count.
        String progressText = menu.state(menu.selected()) == JobBoardMenu.COOLDOWN
                ? formatTime(menu.remainingSeconds(menu.selected()))
                : progress + " / " + contract.required();
        g.drawCenteredString(font, progressText, detailX + detailWidth / 2, 84, INK);

        renderDescription(g, contract);

        // The reward grid has two columns and 17 px rows, starting 96 px above the bottom; tier 3
        // lands in column 1, row 1. render() repeats this layout for tooltips, so the two must
        // change together.
        int y = imageHeight - 96;
        g.fill(detailX, y - 2, detailX + detailWidth, y - 1, 0xFF685234);
        for (int tier = 0; tier < CoinMath.TIERS; tier++) {
            int x = detailX + (tier % 2) * (detailWidth / 2);
            int rewardY = y + (tier / 2) * 17;
            g.renderItem(new ItemStack(CurrencyTransactions.item(tier)), x, rewardY);
            g.drawString(font, Integer.toString(contract.reward().get(tier)), x + 18, rewardY + 4, INK, false);
        }
        drawTrimmed(g, tr("xp_reward", contract.xp()), detailX, imageHeight - 59, detailWidth, MUTED);

        // Priority order: armed confirmation, then a non-zero menu status, then the cooldown of a
        // repeatable contract, then the one-time note. render() uses the same order for its
        // tooltip.
        Component feedback = confirmingAbandon ? tr("confirm_short")
                : menu.status() != 0 ? tr("status." + menu.status())
                : contract.repeatable() ? tr("repeat_after", formatTime(contract.cooldownSeconds()))
                : tr("once");
        drawTrimmed(g, feedback, detailX, imageHeight - 44, detailWidth,
                confirmingAbandon ? 0xFFFFA58B : GOLD);
    }

    private int descriptionLines() {
        // Counts the 10 px lines that fit between y 101 and 105 px above the bottom, with a
        // minimum of one; imageHeight 286 gives (286-206)/10 = 8.
        return Math.max(1, (imageHeight - 105 - 101) / 10);
    }

    private List<FormattedCharSequence> description(ContractDefinition contract) {
        // While confirming, the pane shows the abandon warning instead of the contract's
        // description. The wrap width never drops below 20 px.
        Component text = confirmingAbandon ? tr("confirm_detail")
                : Component.literal(contract.description());
        return font.split(text, Math.max(20, detailWidth - 10));
    }

    private void renderDescription(GuiGraphics g, ContractDefinition contract) {
        List<FormattedCharSequence> lines = description(contract);
        int visible = descriptionLines();
        int max = Math.max(0, lines.size() - visible);
        // Scrolling only adds to or subtracts from descriptionOffset, so it is clamped here every
        // frame, which also covers changes of text or selection.
        descriptionOffset = Math.clamp(descriptionOffset, 0, max);
        for (int i = 0; i < visible && descriptionOffset + i < lines.size(); i++) {
            g.drawString(font, lines.get(descriptionOffset + i), detailX, 101 + i * 10,
                    confirmingAbandon ? 0xFFFFB49D : MUTED, false);
        }
        // The scrollbar appears only when the text overflows. Example: with 20 lines and 8
        // visible, the track is 80 px and the thumb max(4, 80*8/20) = 32 px; at offset 6 of max 12
        // the thumb sits (80-32)*6/12 = 24 px down.
        if (max > 0) {
            int trackX = detailX + detailWidth - 3;
            int trackHeight = visible * 10;
            g.fill(trackX, 101, trackX + 2, 101 + trackHeight, 0xFF504638);
            int thumb = Math.max(4, trackHeight * visible / lines.size());
            int thumbY = (trackHeight - thumb) * descriptionOffset / max;
            g.fill(trackX, 101 + thumbY, trackX + 2, 101 + thumbY + thumb, GOLD);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Over the description area, scrolling up moves one line back and scrolling down one line
        // on, whatever the amount, and the event is consumed.
        if (inside(mouseX, mouseY, detailX, 98, detailWidth, imageHeight - 201)) {
            descriptionOffset += scrollY > 0 ? -1 : scrollY < 0 ? 1 : 0;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Draws the plain string, so any styling in the Component is dropped. An overlong string is
     * cut so that it fits within maxWidth together with the appended ellipsis.
     */
    private void drawTrimmed(GuiGraphics g, Component text, int x, int y, int maxWidth, int color) {
        String raw = text.getString();
        String trimmed = font.width(raw) <= maxWidth ? raw
                : font.plainSubstrByWidth(raw, Math.max(0, maxWidth - font.width("..."))) + "...";
        g.drawString(font, trimmed, x, y, color, false);
    }

    private ItemStack icon(ContractDefinition definition) {
        // An icon id missing from the item registry falls back to paper.
        return new ItemStack(BuiltInRegistries.ITEM.getOptional(definition.icon()).orElse(Items.PAPER));
    }

    private Component target(ContractDefinition definition) {
        // A tag target is shown as "#id"; otherwise it uses the entity type's name, or the raw id
        // if no such type is registered.
        Component name = definition.entityTag()
                ? Component.literal("#" + definition.entity())
                : BuiltInRegistries.ENTITY_TYPE.getOptional(definition.entity())
                .map(type -> type.getDescription())
                .orElse(Component.literal(definition.entity().toString()));
        return tr("target", name);
    }

    private Component stateLabel(int contract) {
        // Cooldown rows show the countdown; every other state uses a translation key ending in the
        // numeric state.
        return menu.state(contract) == JobBoardMenu.COOLDOWN
                ? Component.literal(formatTime(menu.remainingSeconds(contract)))
                : tr("state." + menu.state(contract));
    }

    private int stateColor(int state) {
        return switch (state) {
            case JobBoardMenu.AVAILABLE -> MUTED;
            case JobBoardMenu.ACTIVE -> GOLD;
            case JobBoardMenu.READY -> 0xFFC6ED9C;
            // Cooldown and done share one colour, and unknown states fall back to the muted
            // colour.
            case JobBoardMenu.COOLDOWN, JobBoardMenu.DONE -> 0xFFBDC4CC;
            default -> MUTED;
        };
    }

    private static String formatTime(int seconds) {
        // Negative input shows as zero. Durations of an hour or more show hours and minutes (3725
        // gives "1h 02m"); shorter ones show minutes and seconds (125 gives "2m 05s").
        seconds = Math.max(0, seconds);
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.ROOT, "%dh %02dm", hours, seconds % 3600 / 60)
                : String.format(Locale.ROOT, "%dm %02ds", seconds / 60, seconds % 60);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Takes panel-relative bounds; the right and bottom edges are exclusive.
        return mouseX >= leftPos + x && mouseX < leftPos + x + width
                && mouseY >= topPos + y && mouseY < topPos + y + height;
    }

    private void tooltip(GuiGraphics g, Component text, int mouseX, int mouseY) {
        // Wraps tooltip text at 300 px or at the window width minus 24, whichever is smaller.
        g.renderTooltip(font, font.split(text, Math.min(300, width - 24)), mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Updates the buttons before drawing so that this frame's buttons match the menu.
        refreshActions();
        super.render(graphics, mouseX, mouseY, partialTick);
        // Item tooltips come first. Then the first region below that contains the mouse draws its
        // own tooltip and returns, checking the rules line, then list rows, then the details.
        renderTooltip(graphics, mouseX, mouseY);
        if (inside(mouseX, mouseY, 10, 24, imageWidth - 20, 13)) {
            tooltip(graphics, tr("rules_detail"), mouseX, mouseY);
            return;
        }
        for (int i = 0; i < menu.entries().size(); i++) {
            if (inside(mouseX, mouseY, 10, 43 + i * 24, listWidth, 23)) {
                tooltip(graphics, Component.literal(menu.entries().get(i).title()).append("\n")
                        .append(stateLabel(i)), mouseX, mouseY);
                return;
            }
        }

        ContractDefinition contract = menu.selectedDefinition();
        if (contract == null) return;
        if (inside(mouseX, mouseY, detailX, 43, detailWidth, 12)) {
            tooltip(graphics, Component.literal(contract.title()), mouseX, mouseY);
        } else if (inside(mouseX, mouseY, detailX, 68, detailWidth, 12)) {
            tooltip(graphics, target(contract), mouseX, mouseY);
        } else if (inside(mouseX, mouseY, detailX, imageHeight - 48, detailWidth, 16)) {
            tooltip(graphics, confirmingAbandon ? tr("confirm_detail")
                    : menu.status() != 0 ? tr("status." + menu.status())
                    : contract.repeatable() ? tr("repeat_detail", formatTime(contract.cooldownSeconds()))
                    : tr("once_detail"), mouseX, mouseY);
        } else {
            // These hit boxes repeat the reward grid from renderLabels, each half the detail width
            // by 17 px.
            int y = imageHeight - 96;
            for (int tier = 0; tier < CoinMath.TIERS; tier++) {
                int x = detailX + (tier % 2) * (detailWidth / 2);
                int rewardY = y + (tier / 2) * 17;
                if (inside(mouseX, mouseY, x, rewardY, detailWidth / 2, 17)) {
                    tooltip(graphics, Component.literal(contract.reward().get(tier) + " ")
                            .append(CurrencyTransactions.item(tier).getDescription()), mouseX, mouseY);
                    return;
                }
            }
        }
    }
}
