package ace.jun.cache;

/**
 * Plain mutable holder; every field starts at the Java default of zero or false.
 */
public class PieStyle
{
  public int startAngle;
  public int sweepAngle;
  public boolean clockwise;
  public boolean visible;
  public boolean animated;
  public boolean showLabels;
  public int strokeWidth;

  public PieStyle()
  {

  }
}
