// Stand-in for Minecraft 1.20.1's Player (stubs/, not the real class): name, hands, equipment, carried stack, sneaking.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The block position is fixed at 0, 64, 0. A player built with a mirror shares that player's
 * inventory, menu, equipment and sneaking flag, while each of the game's players owns its own.
 */
public abstract class Player {
    private final Level level;
    private final GameProfile profile;
    private final Inventory inventory;
    private final Map<EquipmentSlot, ItemStack> equipment;
    private final boolean[] sneaking;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    private final BlockPos position = new BlockPos(0, 64, 0);

    /** A player; one made with a mirror shares the mirror's inventory, menu, equipment and sneaking. */
    protected Player(Level level, GameProfile profile, Player mirror) {
        this.level = level;
        this.profile = profile;
        inventory = mirror == null ? new Inventory() : mirror.inventory;
        equipment = mirror == null ? new EnumMap<>(EquipmentSlot.class) : mirror.equipment;
        sneaking = mirror == null ? new boolean[1] : mirror.sneaking;
        f_36095_ = mirror == null ? new InventoryMenu() : mirror.f_36095_;
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    /** level */
    public Level m_9236_() { return level; }

    /** blockPosition */
    public BlockPos m_20183_() { return position; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return sneaking[0]; }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) { sneaking[0] = down; }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.f_35974_.get(inventory.f_35977_)
                : equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else equipment.put(slot, stack);
    }
}
