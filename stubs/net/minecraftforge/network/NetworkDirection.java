// Stand-in for Forge's NetworkDirection (host, not rebuilt).
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_CLIENT, PLAY_TO_SERVER }
