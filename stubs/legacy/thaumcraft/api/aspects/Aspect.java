// Stand-in for Thaumcraft 4's Aspect (stubs/legacy).
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;

/**
 * Defines only fourteen aspects, fewer than Thaumcraft's full set.
 */
public class Aspect {
    public static final LinkedHashMap<String, Aspect> aspects = new LinkedHashMap<>();
    public static final Aspect AER = new Aspect("aer", 0xE8E070), TERRA = new Aspect("terra", 0x5A9A2C),
            IGNIS = new Aspect("ignis", 0xE8501A), AQUA = new Aspect("aqua", 0x2E9EE0),
            ORDO = new Aspect("ordo", 0xDCDCF0), PERDITIO = new Aspect("perditio", 0x4A4A4A),
            LUX = new Aspect("lux", 0xF8F0A0, AER, IGNIS), VICTUS = new Aspect("victus", 0xC02030, AQUA, TERRA),
            MOTUS = new Aspect("motus", 0xA8B0D8, AER, ORDO), POTENTIA = new Aspect("potentia", 0x70D0D0, ORDO, IGNIS),
            VACUOS = new Aspect("vacuos", 0x8A8A8A, AER, PERDITIO), GELUM = new Aspect("gelum", 0xC8F0FF, IGNIS, PERDITIO),
            VITREUS = new Aspect("vitreus", 0x90E0D0, TERRA, ORDO),
            PERMUTATIO = new Aspect("permutatio", 0x5C7A3C, MOTUS, AQUA);

    private final String tag;
    private final int color;
    private final Aspect[] components;

    private Aspect(String tag, int color, Aspect... components) {
        this.tag = tag;
        this.color = color;
        this.components = components.length == 0 ? null : components;
        aspects.put(tag, this);
    }

    public static Aspect getAspect(String tag) { return aspects.get(tag); }
    public String getTag() { return tag; }
    public int getColor() { return color; }
    public Aspect[] getComponents() { return components; }
    public String getImage() { return "thaumcraft:textures/aspects/" + tag + ".png"; }
}
