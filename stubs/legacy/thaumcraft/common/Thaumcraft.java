// Stand-in for Thaumcraft 4's mod class and its proxy (stubs/legacy).
package thaumcraft.common;

import thaumcraft.common.lib.research.PlayerKnowledge;

public class Thaumcraft {
    public static CommonProxy proxy = new CommonProxy();

    public static class CommonProxy {
        public final PlayerKnowledge playerKnowledge = new PlayerKnowledge();
    }
}
