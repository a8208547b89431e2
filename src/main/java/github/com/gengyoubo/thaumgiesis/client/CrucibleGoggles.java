/*
 * Decides whether the local player's head item reveals crucible details, caching the answer
 * against the last checked stack so the costlier check reruns only when that stack changes. A
 * stack whose registry key equals the bridge id for the goggles item reveals at once. Otherwise
 * the stack is materialized as a legacy object through the content bridge, and if its item
 * implements the goggles interface, that interface's popup method is invoked by reflection with
 * the legacy player. Any failure is logged at debug level and counts as not revealing.
 */
package github.com.gengyoubo.thaumgiesis.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyObjects;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class CrucibleGoggles {
    private ItemStack checked = ItemStack.f_41583_;
    private boolean revealed;

    boolean reveals(LocalPlayer player) {
        ItemStack worn = player.m_6844_(EquipmentSlot.HEAD);
        // Recomputes only when m_41728_ reports a difference from the cached stack; otherwise the
        // previous answer is returned.
        if (!ItemStack.m_41728_(worn, checked)) {
            checked = worn.m_41777_();
            revealed = hasGoggles(worn);
        }
        return revealed;
    }

    private static boolean hasGoggles(ItemStack worn) {
        if (worn.m_41619_()) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(worn.m_41720_());
        if (ModernContentBridge.id("Thaumcraft:ItemGoggles").equals(key)) {
            return true;
        }
        try {
            ModernContentBridge bridge = ModernContentBridge.active();
            LegacyServices services = bridge.services();
            // The check runs inside inLegacy; a null container stack, or an item outside the
            // goggles interface, yields false.
            return services.items().inLegacy(() -> {
                LegacyClientData.Stack data = bridge.containerStack(worn);
                if (data == null) {
                    return false;
                }
                Object legacy = services.items().materialize(data);
                Object item = LegacyObjects.item(legacy);
                ClassLoader loader = services.loader();
                Class<?> goggles = loader.loadClass("thaumcraft.api.IGoggles");
                if (!goggles.isInstance(item)) {
                    return false;
                }
                // preparePlayer runs before the legacy client and its player field are looked up
                // by reflection; a null player means no popups.
                services.containers().preparePlayer();
                Class<?> client = loader.loadClass("net.minecraft.client.Minecraft");
                Object minecraft = client.getMethod("func_71410_x").invoke(null);
                Object wearer = client.getField("field_71439_g").get(minecraft);
                return wearer != null && (Boolean) goggles.getMethod("showIngamePopups",
                        loader.loadClass("net.minecraft.item.ItemStack"),
                        loader.loadClass("net.minecraft.entity.EntityLivingBase"))
                        .invoke(item, legacy, wearer);
            });
        } catch (Exception | LinkageError failure) {
            LogUtils.getLogger().debug("Could not check the equipped Thaumcraft goggles", failure);
            return false;
        }
    }
}
