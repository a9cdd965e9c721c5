package ace.jun.pie;

import java.util.ArrayList;

/**
 * Plain holder for a group of buttons; count is not derived from items or ids.
 */
public class ItemGroup {
    public int count;
    public int[] ids;
    public ArrayList<FloatingButton> items;
}
