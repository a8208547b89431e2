// Stand-in for Minecraft 1.20.1's EquipmentSlot (stubs/, not the real enum).
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
