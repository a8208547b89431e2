// Stand-in for the legacy bridge's LegacyBlockEntity (stubs/): a modern block entity around one legacy tile.
package github.com.gengyoubo.mfcl.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LegacyBlockEntity extends BlockEntity {
    private final Object legacy;

    public LegacyBlockEntity(BlockPos pos, BlockState state, Object legacy) {
        super(pos, state);
        this.legacy = legacy;
    }

    /** The legacy tile. */
    public Object legacy() { return legacy; }

    /** The legacy tile changed: the block entity is saved and sent again. */
    public void markLegacyDirty() { m_6596_(); }
}
