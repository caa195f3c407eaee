/*
 * Reads lines from standard input until end of input or a line reading quit, echoes each one, and
 * hands it to run. Lines starting with a slash go to the host's command dispatcher as the player.
 * Other lines are split on whitespace and chosen by their first word. Entities are addressed by
 * small numbers that shortIds hands out in the order the entities listing first shows them. Screen
 * verbs act on whatever screen the client currently shows. A RuntimeException from a verb is
 * printed and the loop goes on, so one bad line does not end the session.
 */
package example;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The start: loads the mod into the stand-in host and reads the player's input line by line.
 * Each verb only does the host's part: it turns the input into the game's call.
 */
public final class Main {

    private final Host host;
    /**
     * The index in this list is the number shown as #n. Ids are only appended, never removed, so a
     * number stays tied to one entity for the whole session.
     */
    private final List<UUID> shortIds = new ArrayList<>();

    public Main(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws Exception {
        // The first argument, if given, is the run folder; otherwise a folder named run relative
        // to the working directory is used.
        Host host = Host.start(Path.of(args.length > 0 ? args[0] : "run"));
        Main main = new Main(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // The trimmed line is compared, so quit with spaces around it also ends the loop. End of
        // input ends it as well, and either way host.stop saves afterwards.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.println("> " + line);
            main.run(line.trim());
        }
        host.stop();
    }

    /** One line of the player's input. */
    public void run(String line) {
        if (line.isEmpty()) return;
        var player = host.player;
        if (line.startsWith("/")) {
            // The leading slash is dropped and the rest is run with the player as the command
            // source.
            Commands.runGlue(host.dispatcher, CommandSourceStack.forPlayer(player), line.substring(1));
            return;
        }
        // A missing word raises ArrayIndexOutOfBoundsException and a bad number raises
        // NumberFormatException. Both are RuntimeExceptions, so the catch below reports them.
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "wait" -> {
                    // wait 3 runs three server ticks, and each tick is followed by the animation
                    // pass over the entities.
                    for (int i = 0; i < Integer.parseInt(w[1]); i++) {
                        host.server.tickServer();
                        // the client's tick of each animated entity: GeckoLib evaluates its controllers
                        for (Entity e : new ArrayList<>(player.m_9236_().entities().values()))
                            if (e instanceof GeoEntity geo) geo.geoTickGlue();
                    }
                }
                case "hold" -> {
                    var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[1]));
                    // Takes a registry id and an optional count that defaults to 1; hold
                    // minecraft:air gives an empty stack, which the tests use to clear the hand.
                    player.m_21008_(InteractionHand.MAIN_HAND,
                            new ItemStack(item, w.length > 2 ? Integer.parseInt(w[2]) : 1));
                }
                case "inv" -> {
                    var inv = player.m_150109_();
                    for (int i = 0; i < inv.m_6643_(); i++) {
                        ItemStack stack = inv.m_8020_(i);
                        if (!stack.m_41619_()) System.out.println("  slot " + i + ": " + describe(stack));
                    }
                }
                case "use" -> {
                    InteractionResult result;
                    // With three coordinates the held item is used on that block from its top
                    // face. With fewer words it is used in the air, and the result is printed
                    // either way.
                    if (w.length >= 4) {
                        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                        result = player.m_21205_().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
                    } else {
                        result = player.m_21205_().m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND).getResult();
                    }
                    System.out.println("  " + result);
                }
                // One case serves both words; the flag passed is true only for sneak.
                case "sneak", "stand" -> player.m_20260_(w[0].equals("sneak"));
                case "creative", "survival" -> player.setGameModeGlue(w[0]);
                case "tp" -> player.m_6021_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "entities" -> {
                    for (Entity e : new ArrayList<>(player.m_9236_().entities().values())) {
                        // The player is skipped, so it never receives a short number.
                        if (e == player) continue;
                        // Only living entities show health, as current over maximum with one
                        // decimal, for example health 24.0/30.0.
                        String health = e instanceof LivingEntity l ? String.format(" health %.1f/%.1f", l.m_21223_(), l.m_21233_()) : "";
                        System.out.printf("  #%d %s at %.1f %.1f %.1f%s%n", shortId(e), ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()),
                                e.m_20185_(), e.m_20186_(), e.m_20189_(), health);
                    }
                }
                case "interact" -> {
                    Entity target = entity(w[1]);
                    var event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
                    // post returns true when a listener cancels the event. In that case the
                    // entity's own interaction is skipped and nothing is printed.
                    if (!MinecraftForge.EVENT_BUS.post(event)) System.out.println("  " + target.m_6096_(player, InteractionHand.MAIN_HAND));
                }
                case "attack" -> {
                    Entity target = entity(w[1]);
                    // The damage defaults to 1. The damage source is a player attack, so the
                    // target and its listeners see the player as attacker.
                    float amount = w.length > 2 ? Float.parseFloat(w[2]) : 1f;
                    target.m_6469_(player.m_9236_().m_269111_().playerAttack(player), amount);
                }
                case "screen" -> printScreen();
                case "click" -> {
                    // The widget index is the one printScreen shows. If the widget at that index
                    // is not a Button, nothing happens and nothing is printed.
                    if (widget(w[1]) instanceof Button button) button.press();
                }
                case "type" -> {
                    // A limit of 3 keeps spaces inside the typed text: type 2 hello world gives
                    // text[2] as hello world. With no text, an empty string is typed.
                    String[] text = line.split("\\s+", 3);
                    if (widget(w[1]) instanceof EditBox box) box.typeGlue(text.length > 2 ? text[2] : "");
                }
                case "slot", "shift" -> {
                    if (screen() instanceof AbstractContainerScreen<?> menu)
                        menu.slotClickedGlue(Integer.parseInt(w[1]), 0, w[0].equals("slot") ? ClickType.PICKUP : ClickType.QUICK_MOVE);
                }
                case "scroll" -> {
                    // Scrolls at the centre of the screen, with the sign flipped: scroll 3 passes
                    // a delta of -3.
                    if (screen() != null) screen().m_6050_(screen().f_96543_ / 2.0, screen().f_96544_ / 2.0, -Double.parseDouble(w[1]));
                }
                case "close" -> {
                    if (screen() != null) screen().m_7379_();
                }
                default -> System.out.println("  unknown input: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("  cannot do that: " + e);
        }
    }

    private static Screen screen() {
        // This is null when no screen is open. widget then throws, and run reports the exception.
        return Minecraft.m_91087_().f_91080_;
    }

    private AbstractWidget widget(String n) {
        // An index out of range throws, and run reports it.
        return screen().widgetsGlue().get(Integer.parseInt(n));
    }

    private void printScreen() {
        Screen screen = screen();
        if (screen == null) {
            System.out.println("  no screen open");
            return;
        }
        System.out.println("  screen: " + screen.titleGlue().getString());
        List<AbstractWidget> widgets = screen.widgetsGlue();
        // Widgets whose visible flag is false are still listed, marked hidden, so their indexes
        // stay the same for click and type.
        for (int i = 0; i < widgets.size(); i++) System.out.println("  [" + i + "] " + widgets.get(i).describeGlue() + (widgets.get(i).f_93624_ ? "" : " (hidden)"));
        if (screen instanceof AbstractContainerScreen<?> menu) {
            // Only non-empty slots are printed, but each keeps its menu index, which the slot and
            // shift verbs take.
            List<Slot> slots = menu.menuGlue().f_38839_;
            for (int i = 0; i < slots.size(); i++)
                if (!slots.get(i).m_7993_().m_41619_()) System.out.println("  slot " + i + ": " + describe(slots.get(i).m_7993_()));
        }
    }

    private int shortId(Entity e) {
        // The first time an entity is seen its UUID is appended. Three new entities become 0, 1
        // and 2, and listing again gives them the same numbers.
        if (!shortIds.contains(e.m_20148_())) shortIds.add(e.m_20148_());
        return shortIds.indexOf(e.m_20148_());
    }

    private Entity entity(String id) {
        // Both #2 and 2 are accepted. A number past the list, or an id whose entity is no longer
        // in the level, raises IllegalArgumentException with a hint.
        int n = Integer.parseInt(id.replace("#", ""));
        Entity e = n < shortIds.size() ? host.player.m_9236_().getEntityGlue(shortIds.get(n)) : null;
        if (e == null) throw new IllegalArgumentException("no entity " + id + " here; `entities` lists them");
        return e;
    }

    private static String describe(ItemStack stack) {
        // Count, item id and the tag when the stack has one, for example 3 x minecraft:bread.
        return stack.m_41613_() + " x " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + (stack.hasTag() ? " " + stack.m_41783_() : "");
    }
}
