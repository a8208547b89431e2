/*
 * Builds the world the tests run in. The static block loads the mod and runs client setup once,
 * when the class is first initialised, while each instance makes a new level and player and points
 * the client's level and player at them. The constructor first closes every view still open and
 * moves the clock forward, so state left by earlier tests is gone. The helpers place legacy blocks
 * through the bridge, open a station and fetch the focused view, and call static legacy methods by
 * reflection.
 */
package github.com.gengyoubo.thaumgiesis;

import com.mojang.authlib.GameProfile;
import com.pockyl.diegesis.api.Diegesis;
import com.pockyl.diegesis.api.client.DiegesisClient;
import com.pockyl.diegesis.api.client.StationView;
import com.pockyl.diegesis.api.station.StationContext;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/** Test helper: the stand-in host with the mod loaded once, a fresh world and player per test. */
public final class Host {
    /**
     * Counter for the profile names, so each Host's player is named differently (Player1, Player2,
     * …); the tests pass these names to legacy research and aspect-pool calls.
     */
    private static int players;

    static {
        try {
            ModLoader.load(Thaumgiesis.class);
        } catch (Exception failure) {
            // A static initializer cannot throw checked exceptions, so a load failure is wrapped
            // and surfaces when the class fails to initialise.
            throw new ExceptionInInitializerError(failure);
        }
        ModLoader.clientSetup();
    }

    public final ModernContentBridge bridge = ModernContentBridge.active();
    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "Player" + ++players));

    public Host() {
        // Closes the station of every open client view, whichever earlier Host opened it, so that
        // focusedStation() after open() returns this test's view.
        DiegesisClient.views().forEach(view -> Diegesis.close(view.player()));
        Util.advance(10_000L); // what earlier tests left on screen (notices, change labels) has gone
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(level);
        client.player = new LocalPlayer(client.level, player);
    }

    public BlockPos place(String block, int meta, BlockPos pos) throws ReflectiveOperationException {
        bridge.place(level, pos, block, meta);
        return pos;
    }

    /** A research table: the main half at pos, its partner beside it. */
    public BlockPos table(int meta, BlockPos pos) throws ReflectiveOperationException {
        place("Thaumcraft:blockTable", meta, pos);
        // The meta is read as a Direction; the partner goes one block that way, and its meta is
        // the opposite direction's value plus 4.
        Direction facing = Direction.m_122376_(meta);
        place("Thaumcraft:blockTable", facing.m_122424_().m_122411_() + 4, pos.m_121945_(facing));
        return pos;
    }

    public StationContext open(BlockPos pos) {
        return Diegesis.use(player, pos).orElseThrow();
    }

    public StationView view() {
        return DiegesisClient.focusedStation().orElseThrow();
    }

    /** Calls a static member of a legacy class through the bridge's own loader. */
    public Object legacy(String type, String method, Object... args) throws ReflectiveOperationException {
        // Loads the class through the bridge's own loader so the calls reach the same legacy
        // classes the bridge uses. The first public method with a matching name and argument count
        // is invoked; among overloads of the same arity, whichever getMethods lists first wins.
        Class<?> owner = bridge.services().loader().loadClass(type);
        for (var candidate : owner.getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) return candidate.invoke(null, args);
        }
        throw new NoSuchMethodException(type + "." + method + Arrays.toString(args));
    }
}
