// Stand-in for Diegesis's Visual (stubs/, not the real class): what a scene node shows.
package com.pockyl.diegesis.api.scene;

import net.minecraft.world.item.Item;

import org.joml.Vector3f;

public record Visual(Item item, Vector3f anchor) {
    public static Visual ofItem(Item item) { return new Visual(item, new Vector3f()); }

    public Visual withAnchor(Vector3f anchor) { return new Visual(item, new Vector3f(anchor)); }
}
