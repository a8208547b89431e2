// Stand-in for Thaumcraft 4's HexUtils (stubs/legacy).
package thaumcraft.common.lib.utils;

import java.util.ArrayList;
import java.util.List;

public class HexUtils {
    private static final int[][] SIDES = {{1, 0}, {1, -1}, {0, -1}, {-1, 0}, {-1, 1}, {0, 1}};

    public static List<Hex> grid(int radius) {
        List<Hex> hexes = new ArrayList<>();
        for (int q = -radius; q <= radius; q++)
            for (int r = Math.max(-radius, -q - radius); r <= Math.min(radius, -q + radius); r++) hexes.add(new Hex(q, r));
        return hexes;
    }

    public static class Hex {
        public int q, r;

        public Hex(int q, int r) {
            this.q = q;
            this.r = r;
        }

        public String key() { return q + ":" + r; }

        public List<Hex> neighbours() {
            List<Hex> near = new ArrayList<>();
            for (int[] side : SIDES) near.add(new Hex(q + side[0], r + side[1]));
            return near;
        }
    }
}
