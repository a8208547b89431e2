// Stand-in for Thaumcraft 4's research table tile (stubs/legacy).
package thaumcraft.common.tiles;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.Thaumcraft;
import thaumcraft.common.items.ItemInkwell;
import thaumcraft.common.items.ItemResearchNotes;
import thaumcraft.common.lib.network.PacketHandler;
import thaumcraft.common.lib.network.playerdata.PacketAspectPool;
import thaumcraft.common.lib.research.PlayerKnowledge;
import thaumcraft.common.lib.research.ResearchManager;
import thaumcraft.common.lib.research.ResearchNoteData;

public class TileResearchTable extends TileEntity {
    public ItemStack[] contents = new ItemStack[2];
    public AspectList bonusAspects = new AspectList();
    public ResearchNoteData data;

    public void func_70299_a(int slot, ItemStack stack) { contents[slot] = stack; }

    public boolean func_94041_b(int slot, ItemStack stack) {
        return stack != null && (slot == 0 ? stack.item instanceof ItemInkwell
                : slot == 1 && stack.item instanceof ItemResearchNotes);
    }

    public void gatherResults() { data = ResearchManager.getData(contents[1]); }

    public void placeAspect(int q, int r, Aspect aspect, EntityPlayer player) {
        gatherResults();
        ItemStack tools = contents[0], note = contents[1];
        if (data == null || data.complete || tools == null || tools.damage >= tools.func_77958_k()) return;
        ResearchNoteData.HexEntry hex = data.hexEntries.get(q + ":" + r);
        if (hex == null) return;
        if (aspect == null) {
            if (hex.type != 2) return;
            hex.type = 0;
            hex.aspect = null;
        } else {
            if (hex.type != 0) return;
            PlayerKnowledge knowledge = Thaumcraft.proxy.playerKnowledge;
            if (knowledge.getAspectPoolFor(player.name, aspect) > 0) {
                knowledge.addAspectPool(player.name, aspect, (short) -1);
                if (player instanceof EntityPlayerMP mp) PacketHandler.INSTANCE.sendTo(new PacketAspectPool(
                        aspect.getTag(), (short) 0, knowledge.getAspectPoolFor(player.name, aspect)), mp);
            } else if (!bonusAspects.remove(aspect, 1)) {
                return;
            }
            tools.damage++;
            hex.type = 2;
            hex.aspect = aspect;
        }
        if (ResearchManager.isLinked(data)) {
            data.complete = true;
            note.damage = 64;
        }
        ResearchManager.updateData(note, data);
        // In this stub func_70296_d only sets the dirty flag, unlike Minecraft's TileEntity, which
        // also marks the containing chunk as modified so the change gets saved.
        func_70296_d();
    }
}
