// Stand-in for Thaumcraft 4's ResearchManager (stubs/legacy).
package thaumcraft.common.lib.research;

import java.util.*;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.ItemResearchNotes;
import thaumcraft.common.lib.utils.HexUtils;

public class ResearchManager {
    private static final Map<String, List<String>> research = new HashMap<>();
    public static final Set<String> pendingSaves = new LinkedHashSet<>();

    public static List<String> getResearchForPlayer(String player) {
        return research.computeIfAbsent(player, k -> new ArrayList<>());
    }

    public static boolean isResearchComplete(String player, String key) { return getResearchForPlayer(player).contains(key); }

    public static void completeResearch(String player, String key) {
        if (!isResearchComplete(player, key)) getResearchForPlayer(player).add(key);
    }

    public static void scheduleSave(EntityPlayer player) { pendingSaves.add(player.name); }

    public static Aspect getCombinationResult(Aspect a, Aspect b) {
        for (Aspect c : Aspect.aspects.values()) {
            Aspect[] parts = c.getComponents();
            if (parts != null && (parts[0] == a && parts[1] == b || parts[0] == b && parts[1] == a)) return c;
        }
        return null;
    }

    /**
     * Only the key ASPECT_LINKS gives a note here: a fixed radius-1 grid with AER at q=-1 and
     * IGNIS at q=1. Thaumcraft builds the grid from the research's own aspects and complexity.
     */
    public static ItemStack createNote(String key) {
        if (!key.equals("ASPECT_LINKS")) return null;
        ResearchNoteData data = new ResearchNoteData();
        data.key = key;
        data.color = 0x9966FF;
        for (HexUtils.Hex hex : HexUtils.grid(1)) {
            data.hexes.put(hex.key(), hex);
            Aspect given = hex.r != 0 ? null : hex.q == -1 ? Aspect.AER : hex.q == 1 ? Aspect.IGNIS : null;
            data.hexEntries.put(hex.key(), new ResearchNoteData.HexEntry(given, given == null ? 0 : 1));
        }
        ItemStack note = new ItemStack(Item.byName("Thaumcraft:ItemResearchNotes"), 1, 0);
        updateData(note, data);
        return note;
    }

    public static ResearchNoteData getData(ItemStack stack) {
        if (stack == null || !(stack.item instanceof ItemResearchNotes) || stack.tag == null
                || !(stack.tag.get("key") instanceof String key)) return null;
        ResearchNoteData data = new ResearchNoteData();
        data.key = key;
        data.color = stack.tag.getInt("color");
        data.complete = stack.tag.getInt("complete") != 0;
        for (Object o : (List<?>) stack.tag.getOrDefault("hexgrid", List.of())) {
            NBTTagCompound tag = (NBTTagCompound) o;
            HexUtils.Hex hex = new HexUtils.Hex(tag.getInt("q"), tag.getInt("r"));
            data.hexes.put(hex.key(), hex);
            data.hexEntries.put(hex.key(), new ResearchNoteData.HexEntry(
                    tag.get("aspect") instanceof String a ? Aspect.getAspect(a) : null, tag.getInt("type")));
        }
        return data;
    }

    public static void updateData(ItemStack stack, ResearchNoteData data) {
        if (stack.tag == null) stack.tag = new NBTTagCompound();
        stack.tag.put("key", data.key);
        stack.tag.put("color", data.color);
        stack.tag.put("complete", (byte) (data.complete ? 1 : 0));
        List<Object> grid = new ArrayList<>();
        data.hexes.forEach((key, hex) -> {
            ResearchNoteData.HexEntry entry = data.hexEntries.get(key);
            NBTTagCompound tag = new NBTTagCompound();
            tag.put("q", hex.q);
            tag.put("r", hex.r);
            tag.put("type", entry.type);
            if (entry.aspect != null) tag.put("aspect", entry.aspect.getTag());
            grid.add(tag);
        });
        stack.tag.put("hexgrid", grid);
    }

    public static boolean isLinked(ResearchNoteData data) {
        List<String> given = new ArrayList<>();
        data.hexEntries.forEach((key, entry) -> { if (entry.type == 1) given.add(key); });
        if (given.isEmpty()) return false;
        Set<String> reached = new HashSet<>(given.subList(0, 1));
        Deque<String> todo = new ArrayDeque<>(reached);
        while (!todo.isEmpty()) {
            String key = todo.poll();
            HexUtils.Hex hex = data.hexes.get(key);
            Aspect here = data.hexEntries.get(key).aspect;
            for (HexUtils.Hex next : hex.neighbours()) {
                ResearchNoteData.HexEntry entry = data.hexEntries.get(next.key());
                if (entry != null && entry.aspect != null && linked(here, entry.aspect) && reached.add(next.key()))
                    todo.add(next.key());
            }
        }
        return reached.containsAll(given);
    }

    private static boolean linked(Aspect a, Aspect b) {
        return a.getComponents() != null && Arrays.asList(a.getComponents()).contains(b)
                || b.getComponents() != null && Arrays.asList(b.getComponents()).contains(a);
    }
}
