// The start: does the host's part and no more (Forge's mod construction and client setup, a world with a crucible and a
// research table placed through the bridge, a player opening each), then prints what the mod publishes.
import com.mojang.authlib.GameProfile;
import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.StationView;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.thaumgiesis.Thaumgiesis;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModLoader;

public final class ThaumgiesisExample {
    public static void main(String[] args) throws Exception {
        ModLoader.load(Thaumgiesis.class);
        ModLoader.clientSetup();
        System.out.println("Stations: " + Diegesis.stations().keySet());
        System.out.println("Client behaviours: " + DiegesisClient.behaviors());

        ModernContentBridge bridge = ModernContentBridge.active();
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Alex"));
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(level);
        client.player = new LocalPlayer(client.level, player);

        BlockPos crucible = new BlockPos(0, 64, 0);
        bridge.place(level, crucible, "Thaumcraft:blockMetalDevice", 0);
        System.out.println("Crucible opened: " + Diegesis.use(player, crucible).orElseThrow().state().data());
        StationView view = DiegesisClient.focusedStation().orElseThrow();
        view.sceneReady("broth", "mouth", "hand", "recipe_book", "book_open");
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42447_));
        view.click("mouth", 1);
        System.out.println("Water bucket poured: " + view.state().data() + ", hand holds " + player.m_21205_());
        System.out.println("Caption: " + view.caption().getString());

        BlockPos table = new BlockPos(4, 64, 0);
        bridge.place(level, table, "Thaumcraft:blockTable", 2);
        BlockPos partner = new BlockPos(4, 64, -1);
        bridge.place(level, partner, "Thaumcraft:blockTable", 7);
        var station = Diegesis.use(player, partner).orElseThrow();
        System.out.println("Research table " + station.type().id() + " at " + station.pos() + ": " + station.state().data());
    }
}
