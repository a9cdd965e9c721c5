package ace.jun.pie;

import java.util.ArrayList;

/**
 * Plain holder for a group of buttons; maxLevel is not derived from items or levelCounts.
 */
public class ItemGroup {
    public int maxLevel;
    public int[] levelCounts;
    public ArrayList<FloatingButton> items;
}
