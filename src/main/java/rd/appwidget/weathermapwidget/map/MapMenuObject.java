package rd.appwidget.weathermapwidget.map;

/**
 * One option of a menu dialog: its title and the id of its icon drawable.
 */
public class MapMenuObject
{
	private String title;
	private int icon;
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public int getIcon()
	{
		return icon;
	}
	
	public void setIcon(int icon)
	{
		this.icon = icon;
	}
}
