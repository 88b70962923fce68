// Stand-in for Fabric API's PacketSender: passed to JOIN listeners, no members needed.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
