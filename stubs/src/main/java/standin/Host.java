// Stand-in for the game itself: loads the mod as NeoForge would, runs a server with players, and turns typed verbs into their actions.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    /** The mod is loaded once a process, as the game does; servers come and go. */
    private static Path modRoot;
    private static String modId;
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();

    private final Path datapack, world;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> teams = new HashMap<>();
    private MinecraftServer server;
    private ServerPlayer player;

    public Host(Path datapack, boolean ftbTeams, Path world) throws Exception {
        load();
        this.datapack = datapack;
        this.world = world;
        // The loaded-mod set can change after loading here, so one process can run with and
        // without FTB Teams; the game fixes it at startup.
        if (ftbTeams) ModList.get().loaded.add("ftbteams");
        else ModList.get().loaded.remove("ftbteams");
        FTBTeamsAPI.setApi(ftbTeams ? new TeamsApi() : null);
        server = new MinecraftServer(world);
        reload();
        join("Player");
    }

    private static synchronized void load() throws Exception {
        if (modId != null) return;
        // Vanilla content registers first, as the game's bootstrap does.
        List.of(Items.AIR, Blocks.AIR, EntityType.PLAYER).size();
        modRoot = root(Path.of(Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI()).getParent().getParent());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(modRoot)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = modRoot.relativize(file).toString().replace('/', '.').replace('\\', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
            }
        }
        IEventBus modBus = BusBuilder.builder().build();
        // Only the first class carrying @Mod is constructed, and only through an IEventBus
        // constructor; NeoForge constructs each @Mod class and can also pass a ModContainer or
        // Dist.
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst().orElseThrow();
        modId = modClass.getAnnotation(Mod.class).value();
        ModList.get().loaded.add(modId);
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        // One process plays both sides, so client subscribers are registered too.
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null) (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        for (ResourceKey<?> key : BuiltInRegistries.ALL.keySet()) modBus.post(new RegisterEvent(key));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // Tab contents are built once per process here, where the game rebuilds them when the
        // creative inventory needs them.
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.ALL)
            TABS.put(tab, modBus.post(new BuildCreativeModeTabContentsEvent(tab)).contents);
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        EntityRenderers.createEntityRenderers();
        Language.load("minecraft");
        Language.load(modId);
    }

    /** The mod's resources: a classes folder, or the root of its jar. */
    private static Path root(Path path) throws IOException {
        if (Files.isDirectory(path)) return path;
        return FileSystems.newFileSystem(URI.create("jar:" + path.toUri()), Map.of()).getPath("/");
    }

    public ServerPlayer player() { return player; }
    public Minecraft client() { return player.client.minecraft; }

    /** Runs one typed line and returns what happened, as the launcher prints it. */
    public String command(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        String out = switch (a[0]) {
            case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "select" -> { player.getInventory().selected = Integer.parseInt(a[1]); yield "Selected slot " + a[1]; }
            case "use" -> use(a.length > 1 && a[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            case "useon" -> useOn(pos(a, 1));
            case "block" -> {
                BlockPos pos = pos(a, 1);
                // Calls the block directly, with no RightClickBlock event first as NeoForge would
                // post.
                yield "Block " + player.level().getBlockState(pos).useWithoutItem(player.level(), player, new BlockHitResult(pos));
            }
            case "spawn" -> spawn(a);
            // Calls interact directly; NeoForge would first post an EntityInteract event that can
            // cancel it.
            case "interact" -> "Interact " + entity(a[1]).interact(player, InteractionHand.MAIN_HAND);
            case "kill" -> {
                Entity target = entity(a[1]);
                ((LivingEntity) target).die(new DamageSource(player));
                yield "Killed #" + target.getId() + (target.isAlive() ? " (it lives)" : "");
            }
            case "tp" -> { player.setPos(d(a[1]), d(a[2]), d(a[3])); player.client.setPos(d(a[1]), d(a[2]), d(a[3])); yield "Teleported"; }
            case "dim" -> dimension(ResourceLocation.parse(a[1]));
            case "advance" -> {
                AdvancementHolder holder = server.getAdvancements().get(ResourceLocation.parse(a[1]));
                if (holder == null) yield "Unknown advancement " + a[1];
                player.getAdvancements().award(holder, "done");
                yield "Advancement made: " + a[1];
            }
            case "screen" -> String.join("\n", screen(-1, -1));
            case "press" -> press(line.trim().substring(5).trim());
            case "hover" -> String.join("\n", screen(Integer.parseInt(a[1]), Integer.parseInt(a[2])).stream().filter(l -> l.startsWith("tooltip")).toList());
            case "scroll" -> "Scrolled " + requireScreen().mouseScrolled(d(a[1]), d(a[2]), 0, d(a[3]));
            case "close" -> { player.client.closeContainer(); yield "Closed"; }
            case "tick" -> { tick(a.length > 1 ? Integer.parseInt(a[1]) : 1); yield "Ticked"; }
            case "inv" -> inventory();
            case "tooltip" -> String.join(" | ", player.getInventory().getItem(Integer.parseInt(a[1]))
                    .getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
            case "tabs" -> tabs();
            case "reload" -> { reload(); yield "Reloaded"; }
            case "restart" -> { restart(); yield "Restarted"; }
            case "join" -> join(a[1]);
            case "team" -> team(a.length > 1 ? a[1] : null);
            default -> "Unknown command " + a[0];
        };
        StringBuilder result = new StringBuilder(out);
        for (ServerPlayer p : players.values()) {
            for (String message : p.messages) result.append("\n[").append(p.getName().getString()).append("] ").append(message);
            p.messages.clear();
        }
        return result.toString();
    }

    private static double d(String s) { return Double.parseDouble(s); }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private String give(String id, int count) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack);
        player.inventoryMenu.broadcastChanges();
        return "Gave " + (count - stack.getCount()) + " " + id;
    }

    private String use(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        // No cooldown check comes first, and the stack that use returns is dropped, where the game
        // checks the cooldown and puts a changed stack back in the hand.
        InteractionResult result = event.isCanceled() ? event.getCancellationResult()
                : player.getItemInHand(hand).getItem().use(player.level(), player, hand).getResult();
        return "Use " + result + screenOpened();
    }

    private String useOn(BlockPos pos) {
        Set<Integer> before = new HashSet<>();
        player.serverLevel().getAllEntities().forEach(e -> before.add(e.getId()));
        // No RightClickBlock event is posted first, unlike NeoForge's handling of a right click on
        // a block.
        StringBuilder out = new StringBuilder("Use on block " + player.getItemInHand(InteractionHand.MAIN_HAND).getItem()
                .useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos))));
        for (Entity e : player.serverLevel().getAllEntities())
            if (!before.contains(e.getId())) out.append("\nSpawned ").append(describe(e));
        return out.toString();
    }

    private String spawn(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(a[1])).orElseThrow(() -> new IllegalArgumentException("Unknown entity " + a[1]));
        Entity entity = type.create(player.level());
        if (a.length > 4) entity.setPos(d(a[2]), d(a[3]), d(a[4]));
        else entity.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.level().addFreshEntity(entity);
        return "Spawned " + describe(entity);
    }

    private static String describe(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()) + " #" + e.getId()
                + String.format(" at %.1f %.1f %.1f", e.getX(), e.getY(), e.getZ());
    }

    private Entity entity(String number) {
        Entity entity = player.level().getEntity(Integer.parseInt(number.replace("#", "")));
        if (entity == null) throw new IllegalArgumentException("No entity #" + number);
        return entity;
    }

    private String dimension(ResourceLocation id) {
        ResourceKey<Level> from = player.level().dimension(), to = ResourceKey.create(net.minecraft.core.registries.Registries.DIMENSION, id);
        ServerLevel level = server.getLevel(to);
        if (level == null) throw new IllegalArgumentException("Unknown dimension " + id);
        player.setLevel(level);
        player.client.setLevel(new ClientLevel(level));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
        return "Now in " + id;
    }

    private String screenOpened() {
        return client().screen == null ? "" : "\nOpened screen: " + client().screen.getTitle().getString();
    }

    private net.minecraft.client.gui.screens.Screen requireScreen() {
        if (client().screen == null) throw new IllegalStateException("No screen is open");
        return client().screen;
    }

    /** Renders the open screen with the mouse at (x, y) and lists what the frame shows, then its widgets by number. */
    public List<String> screen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        requireScreen().render(graphics, mouseX, mouseY, 0);
        List<String> lines = new ArrayList<>();
        lines.add("Screen: " + client().screen.getTitle().getString());
        // Buttons are listed below with their numbers instead.
        graphics.lines().stream().filter(line -> !line.startsWith("button")).forEach(lines::add);
        List<AbstractWidget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            if (w.visible) lines.add("#" + i + " \"" + w.getMessage().getString() + "\"" + (w.active ? "" : " (disabled)")
                    + " @" + w.getX() + "," + w.getY());
        }
        return lines;
    }

    private List<AbstractWidget> widgets() {
        return requireScreen().children().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
    }

    /** Clicks a widget, by its number in the frame or by its label (an active one first), as the mouse would. */
    private String press(String which) {
        // The game draws a frame before any click, and screens update their widgets as they draw.
        requireScreen().render(new GuiGraphics(), -1, -1, 0);
        List<AbstractWidget> widgets = widgets();
        AbstractWidget target = which.matches("\\d+") ? widgets.get(Integer.parseInt(which))
                : widgets.stream().filter(w -> w.visible && w.getMessage().getString().equalsIgnoreCase(which))
                .min((x, y) -> Boolean.compare(y.active, x.active)).orElseThrow(() -> new IllegalArgumentException("No widget labelled " + which));
        double x = target.getX() + target.getWidth() / 2.0, y = target.getY() + target.getHeight() / 2.0;
        boolean clicked = requireScreen().mouseClicked(x, y, 0);
        if (client().screen != null) client().screen.mouseReleased(x, y, 0);
        return (clicked ? "Pressed " : "Not pressed ") + "\"" + target.getMessage().getString() + "\"";
    }

    /** Runs n game ticks: the server, then each client and its open screen. */
    public void tick(int n) {
        // Server and clients advance in lockstep here, one client tick per server tick; in the
        // game they run on separate clocks.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            for (ServerPlayer p : players.values()) {
                p.client.tickCount++;
                if (p.client.minecraft.screen != null) p.client.minecraft.screen.tick();
            }
        }
    }

    private String inventory() {
        StringBuilder out = new StringBuilder(player.getName().getString() + ": xp " + player.totalExperience);
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) out.append("\n").append(slot).append(": ").append(ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow());
        }
        return out.toString();
    }

    private static String tabs() {
        StringBuilder out = new StringBuilder();
        TABS.forEach((tab, items) -> out.append(tab.location()).append(": ")
                .append(String.join(", ", items.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).toList())).append("\n"));
        return out.toString().trim();
    }

    /** Runs the reload listeners over the mod's data and the datapack folder, then reads entity tags and advancements. */
    public void reload() {
        ResourceManager resources = new ResourceManager(datapack == null ? List.of(modRoot) : List.of(modRoot, datapack));
        for (PreparableReloadListener listener : NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).listeners) listener.reload(resources);
        BuiltInRegistries.ENTITY_TYPE.tags.clear();
        // Entries must be plain strings here; the game also accepts objects with "id" and
        // "required" and expands "#" entries naming other tags, which this does not.
        resources.listJson("tags/entity_type").forEach((id, json) -> {
            Set<ResourceLocation> members = new HashSet<>();
            for (JsonElement value : json.getAsJsonObject().getAsJsonArray("values")) members.add(ResourceLocation.parse(value.getAsString()));
            BuiltInRegistries.ENTITY_TYPE.tags.put(id, members);
        });
        server.getAdvancements().advancements.clear();
        // Only ids are kept; unlike the game's loader, criteria, rewards and parents are not read.
        resources.listJson("advancement").keySet().forEach(id -> server.getAdvancements().advancements.put(id, new AdvancementHolder(id)));
    }

    public String join(String name) throws IOException {
        ServerPlayer existing = players.get(name);
        if (existing == null) {
            // The UUID hashes the bare name, while the game's offline UUIDs hash "OfflinePlayer:"
            // plus the name.
            existing = new ServerPlayer(server, server.overworld(), name, UUID.nameUUIDFromBytes(name.getBytes()));
            existing.setPos(0.5, 1, 0.5);
            Minecraft minecraft = new Minecraft();
            minecraft.player = existing.client = new LocalPlayer(minecraft, new ClientLevel(server.overworld()), existing);
            existing.client.setPos(0.5, 1, 0.5);
            loadPlayer(existing);
            // No PlayerLoggedInEvent is posted for a new player, unlike NeoForge on login.
            players.put(name, existing);
            server.getPlayerList().getPlayers().add(existing);
            teams.putIfAbsent(existing.getUUID(), name);
        }
        player = existing;
        Minecraft.setInstance(player.client.minecraft);
        return "Playing as " + name;
    }

    private String team(String name) {
        if (name == null) teams.remove(player.getUUID());
        else teams.put(player.getUUID(), name);
        return name == null ? "Left the team" : "Joined team " + name;
    }

    /** Saves the saved data and every player, stops the server, and starts a fresh one over the same world. */
    public void restart() throws IOException {
        for (ServerLevel level : server.getAllLevels()) level.getDataStorage().save();
        Files.createDirectories(world.resolve("playerdata"));
        for (ServerPlayer p : players.values()) {
            // Only xp and slotted items are saved, as JSON; the game's player file also holds
            // position, dimension, health and more, and here join puts everyone back at 0.5, 1,
            // 0.5 in the overworld.
            JsonObject json = new JsonObject();
            json.addProperty("xp", p.totalExperience);
            JsonArray items = new JsonArray();
            for (int slot = 0; slot < p.getInventory().getContainerSize(); slot++) {
                ItemStack stack = p.getInventory().getItem(slot);
                if (stack.isEmpty()) continue;
                JsonObject item = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow().getAsJsonObject();
                item.addProperty("slot", slot);
                items.add(item);
            }
            json.add("items", items);
            Files.writeString(world.resolve("playerdata").resolve(p.getUUID() + ".json"), json.toString());
        }
        // Only ServerStoppedEvent is posted; NeoForge also posts ServerStoppingEvent, logs each
        // player out first, and posts the starting events for the new server, which this skips.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        String current = player.getName().getString();
        List<String> names = new ArrayList<>(players.keySet());
        players.clear();
        server = new MinecraftServer(world);
        reload();
        for (String name : names) join(name);
        join(current);
    }

    private void loadPlayer(ServerPlayer p) throws IOException {
        Path file = world.resolve("playerdata").resolve(p.getUUID() + ".json");
        if (!Files.exists(file)) return;
        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        p.totalExperience = json.get("xp").getAsInt();
        for (JsonElement item : json.getAsJsonArray("items"))
            p.getInventory().setItem(item.getAsJsonObject().get("slot").getAsInt(),
                    ItemStack.CODEC.parse(JsonOps.INSTANCE, item).getOrThrow());
        p.inventoryMenu.broadcastChanges();
    }

    /** The FTB Teams stand-in: a player is in the team named in teams, or in none. */
    private final class TeamsApi implements FTBTeamsAPI.API, TeamManager {
        private record TeamImpl(UUID getId) implements Team {
            @Override public boolean isValid() { return true; }
        }

        @Override public boolean isManagerLoaded() { return true; }
        @Override public TeamManager getManager() { return this; }
        @Override public MinecraftServer getServer() { return server; }

        /**
         * A player without a named team gets empty here, whereas FTB Teams gives every known
         * player at least a personal team.
         */
        @Override public Optional<Team> getTeamForPlayer(ServerPlayer p) {
            return Optional.ofNullable(teams.get(p.getUUID())).map(name -> new TeamImpl(UUID.nameUUIDFromBytes(("team/" + name).getBytes())));
        }
    }
}
