/*
 * Plain holder of clock and battery display settings, set and read through its public fields.
 */
package ace.jun.cache;

public class PieStyle
{
  public int textSize;
  public int textColor;
  public boolean showClock;
  public boolean showBattery;
  public boolean largeBattery;
  public boolean use24HourFormat;
  public int batteryColor;

  public PieStyle()
  {

  }
}
