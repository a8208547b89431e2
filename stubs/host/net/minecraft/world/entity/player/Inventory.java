// Stand-in for Minecraft 1.20.1's player Inventory (stubs/, not the real class): 36 slots, the first selected.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items */
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    /** selected */
    public int f_35977_;

    /** add: fills matching stacks, then empty slots; shrinks the given stack by what went in. */
    public boolean m_36054_(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
                ItemStack held = f_35974_.get(slot);
                if (pass == 0 ? held.m_41619_() || !ItemStack.m_150942_(held, stack) : !held.m_41619_()) continue;
                int room = stack.m_41720_().m_41459_() - held.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved <= 0) continue;
                f_35974_.set(slot, stack.m_255036_(held.m_41613_() + moved));
                stack.m_41764_(stack.m_41613_() - moved);
            }
        }
        return stack.m_41619_();
    }

    /** countItem */
    public int m_18947_(Item item) {
        return f_35974_.stream().filter(stack -> stack.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }
}
