/*
 * Carries each wound recorded on the server to clients that see the wounded entity. syncWound
 * packs the wound into a WoundMsg and sends it on one channel, encode and decode move its fields
 * through the buffer, and handle rebuilds a BulletWound for WoundGallery. register must run before
 * any send so the message has an id on the channel.
 */
package com.jalnevia.taczgore.net;

import com.jalnevia.taczgore.client.WoundGallery;
import com.jalnevia.taczgore.gore.BodyRegion;
import com.jalnevia.taczgore.gore.BulletWound;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Server -> client wounds.
 *
 * <p>One packet per hit, routed to the players tracking the wounded entity.</p>
 */
public final class GoreWire {

    private static final String PROTOCOL = "3";

    /**
     * Both the client and server checks accept only the exact string PROTOCOL, so a peer with a
     * different version is refused on this channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("taczgore", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private static int nextId;

    private GoreWire() {
    }

    /**
     * Each call takes the next id from the counter, so the first registered message gets id 0; ids
     * depend on registration order, which must match on both sides.
     */
    public static void register() {
        CHANNEL.messageBuilder(WoundMsg.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(WoundMsg::decode)
                .encoder(WoundMsg::encode)
                .consumerMainThread(WoundMsg::handle)
                .add();
    }

    /**
     * Sends a newly recorded wound to every player tracking {@code victim}.
     */
    public static void syncWound(ServerLevel level,
                                 LivingEntity victim,
                                 BodyRegion region,
                                 float severity,
                                 Vec3 local) {
        // The offset and body yaw are taken as given, so the client gets the same entity-relative
        // position WoundBook stored rather than world coordinates.
        WoundMsg msg = new WoundMsg(victim.m_19879_(), region, severity,
                level.m_46467_(),
                (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_, victim.f_20883_);
        // TRACKING_ENTITY reaches players tracking the victim; it does not include the victim
        // itself when the victim is a player.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> victim), msg);
    }

    private static int nextId() {
        return nextId++;
    }

    /** A wound on the entity with {@code entityId}, as an offset from that entity's position. */
    public record WoundMsg(int entityId, BodyRegion region,
                           float severity, long gameTime,
                           float lx, float ly, float lz, float shotYaw) {

        public static WoundMsg decode(FriendlyByteBuf buf) {
            // Fields must be read in exactly the order and widths encode writes them. The region
            // comes back as an ordinal index into BodyRegion.values(), so both sides need the same
            // constant order; a byte outside 0 to 2 would throw here.
            return new WoundMsg(buf.m_130242_(),
                    BodyRegion.values()[buf.readByte()],
                    buf.readFloat(), buf.m_130258_(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
        }

        public static void encode(WoundMsg msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.entityId);
            buf.writeByte((byte) msg.region.ordinal());
            buf.writeFloat(msg.severity);
            buf.m_130103_(msg.gameTime);
            buf.writeFloat(msg.lx);
            buf.writeFloat(msg.ly);
            buf.writeFloat(msg.lz);
            buf.writeFloat(msg.shotYaw);
        }

        public static void handle(WoundMsg msg, Supplier<NetworkEvent.Context> ctx) {
            // The message fields are copied unchanged into a new BulletWound, keeping the offset
            // relative to the entity with entityId.
            ctx.get().enqueueWork(() -> WoundGallery
                    .note(msg.entityId,
                            new BulletWound(msg.region, msg.severity,
                                    msg.gameTime, msg.lx, msg.ly, msg.lz, msg.shotYaw)));
            ctx.get().setPacketHandled(true);
        }
    }
}
