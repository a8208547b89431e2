// Stand-in for Minecraft 1.7.10's Item and its registry (stubs/legacy).
package net.minecraft.item;

import java.util.LinkedHashMap;
import java.util.Map;
import thaumcraft.common.items.ItemInkwell;
import thaumcraft.common.items.ItemResearchNotes;
import thaumcraft.common.items.armor.ItemGoggles;
import thaumcraft.common.items.armor.ItemHelmetFortress;

/**
 * Registers only eleven vanilla items and the Thaumcraft items built here, not Minecraft's full
 * set; byName returns null for any other name.
 */
public class Item {
    public static final Map<String, Item> REGISTRY = new LinkedHashMap<>();
    public final String name;
    public int maxDamage;

    static {
        for (String name : "coal redstone glowstone_dust stone cobblestone feather stick sugar string bucket water_bucket".split(" "))
            new Item("minecraft:" + name, 0);
        new ItemInkwell();
        new ItemResearchNotes();
        new ItemGoggles();
        new ItemHelmetFortress();
    }

    public Item(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
        REGISTRY.put(name, this);
    }

    public static Item byName(String name) { return REGISTRY.get(name); }
}
