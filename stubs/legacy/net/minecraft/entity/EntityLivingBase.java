// Stand-in for Minecraft 1.7.10's EntityLivingBase (stubs/legacy).
package net.minecraft.entity;

public class EntityLivingBase {
}
