// Stand-in for NeoForge's net.neoforged.neoforge.network.connection.ConnectionType.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType { OTHER, NEOFORGE }
