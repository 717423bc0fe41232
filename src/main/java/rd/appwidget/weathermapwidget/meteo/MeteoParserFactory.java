/*
 * Supplies the weather parser; the fixed selector string makes it return WundergroundParser's
 * shared instance.
 */
package rd.appwidget.weathermapwidget.meteo;

public class MeteoParserFactory
{
	public static MeteoParser createMeteoParser()
	{
		String meteoToParse = "wundergroud";
		if (meteoToParse.equals("wundergroud"))
			return WundergroundParser.getInstance();
		else
			return null;
	}
}
