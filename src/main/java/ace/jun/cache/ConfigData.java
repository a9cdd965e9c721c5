package ace.jun.cache;

/**
 * Plain mutable holder for the pie rings' layout, colours and feedback; set by PieOverlay from
 * the pie settings and read by PieMenu and ShortcutActions.
 */
public class ConfigData
{
  public int innerRadius;
  public int ringWidth;
  public int iconSize;
  public int normalColor;
  public int selectedColor;
  public boolean openAnimation;
  public int selectVibration;
  public int actionVibration;
  public int longPressDelay;
  public int feedbackType;
}
