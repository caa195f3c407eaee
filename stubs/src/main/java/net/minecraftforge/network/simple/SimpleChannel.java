// Stand-in for Minecraft Forge 47 (SimpleChannel), not the library: written for Cynemex's build and example.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * In one process: every message is written into a fresh buffer, read back as a new message and
 * handled on the receiving side.
 */
public class SimpleChannel {
    private record Codec<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Codec<?>> byId = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    /** Glue: how many message types are registered. */
    public int packetCount() { return byType.size(); }

    private void add(Codec<?> codec) {
        if (byId.containsKey(codec.id())) throw new IllegalStateException("Duplicate message id " + codec.id() + " on channel " + name);
        if (byType.containsKey(codec.type())) throw new IllegalStateException("Duplicate message type " + codec.type().getName());
        if (codec.encoder() == null || codec.decoder() == null || codec.consumer() == null)
            throw new IllegalStateException("Message " + codec.type().getName() + " needs an encoder, a decoder and a consumer");
        byId.put(codec.id(), codec);
        byType.put(codec.type(), codec);
    }

    /** Server -> client: handled on the client side (no sender). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Forge sends to the named player; here only a null target is checked.
        if (target.target() == null) return;
        deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    /** Client -> server: handled with the logged-in player as sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = null;
        // Forge takes the sender from the sending connection; this stub picks the first listed
        // player, or null.
        if (server != null && !server.m_6846_().m_11314_().isEmpty()) sender = server.m_6846_().m_11314_().get(0);
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /**
     * Unlike Forge, which sends over a connection, this encodes, decodes and handles the message
     * on the calling thread before send returns.
     */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.id());
        codec.encoder().accept(message, buf);
        Codec<?> read = byId.get(buf.m_130242_());
        Object decoded = read.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        ((Codec<Object>) read).consumer().accept(decoded, () -> ctx);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }

        /** The handler, called on the receiving side's main thread. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            // Forge wraps this to enqueue the handler on the main thread and mark the packet
            // handled; this stub stores it unwrapped.
            this.consumer = consumer;
            return this;
        }

        public void add() { channel.add(new Codec<>(id, type, encoder, decoder, consumer)); }
    }
}
