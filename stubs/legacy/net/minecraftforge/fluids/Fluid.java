// Stand-in for Forge 1.7.10's Fluid (stubs/legacy).
package net.minecraftforge.fluids;

public class Fluid {
    public final String name;

    public Fluid(String name) { this.name = name; }
}
