// Stand-in for Forge's Event (host, not rebuilt): every event is a net.neoforged.bus event.
package net.minecraftforge.eventbus.api;

public abstract class Event extends net.neoforged.bus.api.Event {
}
