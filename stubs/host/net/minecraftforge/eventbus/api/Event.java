// Stand-in for Forge's event base class (stubs/, not the real class).
package net.minecraftforge.eventbus.api;

public class Event {}
