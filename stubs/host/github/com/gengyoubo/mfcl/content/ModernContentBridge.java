// Stand-in for the legacy bridge's ModernContentBridge (stubs/): brings the legacy runtime up, puts its blocks and
// items into the Forge registries, converts stacks both ways and runs legacy logic for modern players.
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModernContentBridge {
    /** The legacy metadata of a bridged block. */
    public static final IntegerProperty METADATA = IntegerProperty.m_61631_("metadata", 0, 15);
    private static ModernContentBridge active;

    private final LegacyServices services = new LegacyServices();
    /** Modern item id -> legacy item name. */
    private final Map<ResourceLocation, String> legacyNames = new HashMap<>();

    private ModernContentBridge() throws ReflectiveOperationException {
        for (Object name : ((Map<?, ?>) services.type("net.minecraft.item.Item").getField("REGISTRY").get(null)).keySet()) {
            ResourceLocation id = id((String) name);
            if (!ForgeRegistries.ITEMS.containsKey(id)) ForgeRegistries.ITEMS.register(id, new Item(1, null));
            legacyNames.put(id, (String) name);
        }
        for (Object name : ((Map<?, ?>) services.type("net.minecraft.block.Block").getField("REGISTRY").get(null)).keySet()) {
            ForgeRegistries.BLOCKS.register(id((String) name), new Block(METADATA));
        }
        Minecraft.getInstance().getBlockEntityRenderDispatcher().register(LegacyBlockEntity.class, new LegacyBlockEntityRenderer());
    }

    /** The running bridge; the first call brings the legacy runtime up. */
    public static synchronized ModernContentBridge active() {
        if (active == null) {
            try {
                active = new ModernContentBridge();
            } catch (ReflectiveOperationException failure) {
                throw new IllegalStateException("The legacy runtime did not start", failure);
            }
        }
        return active;
    }

    /** The modern id of a legacy block or item name: "Thaumcraft:blockTable" is thaumcraft:blocktable. */
    public static ResourceLocation id(String legacyName) {
        return new ResourceLocation(legacyName.toLowerCase(Locale.ROOT));
    }

    public LegacyServices services() { return services; }

    /** Host side: places a legacy block with its metadata, and its legacy tile where the block makes one. */
    public void place(Level level, BlockPos pos, String legacyBlock, int meta) throws ReflectiveOperationException {
        Block block = ForgeRegistries.BLOCKS.getValue(id(legacyBlock));
        var state = block.m_49966_().m_61124_(METADATA, meta);
        level.setBlock(pos, state);
        Object legacy = ((Map<?, ?>) services.type("net.minecraft.block.Block").getField("REGISTRY").get(null)).get(legacyBlock);
        Object tile = legacy.getClass().getMethod("createTileEntity", int.class).invoke(legacy, meta);
        if (tile != null) level.setBlockEntity(new LegacyBlockEntity(pos, state, tile));
    }

    /** The legacy data of a modern stack; null when it is empty or has no legacy form. The "Damage" tag is the metadata. */
    @Nullable
    public LegacyClientData.Stack containerStack(ItemStack stack) {
        String key = stack.m_41619_() ? null : legacyNames.get(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        if (key == null) return null;
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_6426_();
        int meta = tag.m_128451_("Damage");
        tag.remove("Damage");
        return new LegacyClientData.Stack(key, meta, stack.m_41613_(), stack.m_41786_().getString(),
                tag.m_128431_().isEmpty() ? "" : tag.toString());
    }

    /** The modern stack for legacy data; empty when no modern item stands for it. */
    public ItemStack gameplayStack(@Nullable LegacyClientData.Stack data) {
        Item item = data == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(id(data.key()));
        if (item == Items.f_41852_ || data.count() <= 0) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, data.count());
        if (!data.snbt().isBlank()) stack.m_41751_(TagParser.m_129359_(data.snbt()));
        if (data.meta() != 0) stack.m_41784_().m_128405_("Damage", data.meta());
        return stack;
    }

    /** Runs one piece of legacy logic at a position, one at a time; a synced one marks the block entity changed. */
    public synchronized <T> T logicTransaction(Level level, BlockPos pos, Callable<T> action, boolean sync) throws Exception {
        T result = action.call();
        if (sync && level.m_7702_(pos) != null) level.m_7702_(pos).m_6596_();
        return result;
    }

    /** Runs legacy code as the legacy player standing for this modern one, in legacy item context. */
    public <T> T withApiPlayer(ServerPlayer player, Function<Object, T> action) throws Exception {
        Object legacy = services.player(player.m_36316_().getName());
        return services.items().inLegacy(() -> action.apply(legacy));
    }
}
