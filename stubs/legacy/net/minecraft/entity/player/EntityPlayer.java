// Stand-in for Minecraft 1.7.10's EntityPlayer (stubs/legacy).
package net.minecraft.entity.player;

import net.minecraft.entity.EntityLivingBase;

public class EntityPlayer extends EntityLivingBase {
    public final String name;

    public EntityPlayer(String name) { this.name = name; }
}
