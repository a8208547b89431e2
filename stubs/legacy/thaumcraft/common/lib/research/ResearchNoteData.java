// Stand-in for Thaumcraft 4's ResearchNoteData (stubs/legacy).
package thaumcraft.common.lib.research;

import java.util.HashMap;
import java.util.LinkedHashMap;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.lib.utils.HexUtils;

public class ResearchNoteData {
    public String key;
    public int color;
    public boolean complete;
    public HashMap<String, HexUtils.Hex> hexes = new LinkedHashMap<>();
    public HashMap<String, HexEntry> hexEntries = new LinkedHashMap<>();

    public static class HexEntry {
        public Aspect aspect;
        public int type;

        public HexEntry(Aspect aspect, int type) {
            this.aspect = aspect;
            this.type = type;
        }
    }
}
