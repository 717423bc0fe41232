/*
 * Holds one place's weather report as strings: location, description, icon, current conditions,
 * one forecast day and nested items. Each measurement that depends on units is stored twice, as
 * metric and imperial values, and the getters taking a Context choose between them each time they
 * are called. The unit is read from PreferencesManager, so a change in preference affects the next
 * get without changing the stored object.
 */
package rd.appwidget.weathermapwidget.meteo;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import rd.appwidget.weathermapwidget.utils.PreferencesManager;

public class MeteoObject
{	
	private String resultCode;
	private String errorDescription;

	// location
	private String woeid;
	/**
	 * Coordinates are kept as text; MapMarkerController turns them into a LatLng with
	 * Double.parseDouble.
	 */
	private String latiutude;
	private String longitude;

	// info
	private String city;
	private String region;
	private String country;
	private String countryCode;
	private String description;

	// image
	private String imageCode;
	private String imageUrl;

	// condition
	private String tempF;
	private String temp;
	private String humidity;
	private String windDir;
	private String windMph;
	private String windKph;

	// forecast
	private String day;
	private String date;
	
	private String tempMinF;
	private String tempMaxF;
	private String tempMin;
	private String tempMax;
	
	private String forecastDescriptionDayC;
	private String forecastDescriptionNightC;
	private String forecastDescriptionDayF;
	private String forecastDescriptionNightF;

	private String forecastIconDay;
	private String forecastIconNight;
	
	// additional info
	private String link;
	
	/**
	 * There is no setter, so callers fill it through the list that getItems returns.
	 */
	private ArrayList<MeteoObject> items;

	/**
	 * Starts as the time the object was built, until setLastUpdate replaces it.
	 */
	private Date lastUpdate;
	
	/**
	 * Most strings start empty so that getters return "" rather than null. windKph, the four
	 * forecast descriptions and both forecast icons are not set here and stay null until their
	 * setters run.
	 */
	public MeteoObject()
	{
		resultCode = "";
		errorDescription = "";
		woeid = "";
		latiutude = "";
		longitude = "";
		city = "";
		region = "";
		country = "";
		countryCode = "";
		description = "";
		imageCode = "";
		imageUrl = "";
		tempF = "";
		temp = "";
		humidity = "";
		windDir = "";
		windMph = "";
		day = "";
		date = "";
		tempMinF = "";
		tempMaxF = "";
		tempMin = "";
		tempMax = "";
		link = "";
		items = new ArrayList<MeteoObject>();
		lastUpdate = new Date();
	}
	
	public String getImageCode()
	{
		return imageCode;
	}

	public void setImageCode(String imageCode)
	{
		this.imageCode = imageCode;
	}

	/**
	 * The comparison is case-sensitive: only "c" selects the metric value, so "C" or any other
	 * setting returns tempF.
	 */
	public String getTemp(Context context)
	{
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			return temp;
		else
			return tempF;
	}

	public void setTemp(String temp)
	{
		this.temp = temp;
	}
	
	public void setTempF(String tempF)
	{
		this.tempF = tempF;
	}

	/**
	 * Same unit choice as getTemp, applied to the forecast minimum.
	 */
	public String getTempMin(Context context)
	{
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			return tempMin;
		else
			return tempMinF;
	}

	public void setTempMin(String tempMin)
	{
		this.tempMin = tempMin;
	}
	
	public void setTempMinF(String tempMinF)
	{
		this.tempMinF= tempMinF;
	}
	
	/**
	 * Same unit choice as getTemp, applied to the forecast maximum.
	 */
	public String getTempMax(Context context)
	{
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			return tempMax;
		else
			return tempMaxF;
	}

	public void setTempMax(String tempMax)
	{
		this.tempMax = tempMax;
	}
	
	public void setTempMaxF(String tempMaxF)
	{
		this.tempMaxF= tempMaxF;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getCountry()
	{
		return country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public ArrayList<MeteoObject> getItems()
	{
		return items;
	}

	public String getRegion()
	{
		return region;
	}

	public void setRegion(String region)
	{
		this.region = region;
	}

	public String getHumidity()
	{
		return humidity;
	}

	public void setHumidity(String humidity)
	{
		this.humidity = humidity;
	}

	public String getWindDir()
	{
		return windDir;
	}

	public void setWindDir(String windDir)
	{
		this.windDir = windDir;
	}

	/**
	 * Adds the unit label to the chosen speed, for example "12 Km/h" under "c" or "7 Mph"
	 * otherwise; an unset windKph gives "null Km/h" by string concatenation.
	 */
	public String getWind(Context context)
	{
		String wind = "";
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			wind = windKph + " Km/h";
		else
			wind = windMph + " Mph";
		return wind;
	}
	
	public void setWindMph(String windMph)
	{
		this.windMph = windMph;
	}
	
	public String getWindMph()
	{
		return windMph;
	}
	
	public void setWindKph(String windKph)
	{
		this.windKph = windKph;
	}
	
	public String getWindKph()
	{
		return windKph;
	}

	public String getDay()
	{
		return day;
	}

	public void setDay(String day)
	{
		this.day = day;
	}

	public String getLatiutude()
	{
		return latiutude;
	}

	public void setLatiutude(String latiutude)
	{
		this.latiutude = latiutude;
	}

	public String getLongitude()
	{
		return longitude;
	}

	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	public String getWoeid()
	{
		return woeid;
	}

	public void setWoeid(String woeid)
	{
		this.woeid = woeid;
	}

	public String getLink()
	{
		return link;
	}
	
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	/**
	 * Selected by the same unit setting as the temperatures, so day and night texts follow the
	 * unit preference.
	 */
	public String getForecastDescriptionDay(Context context)
	{
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			return forecastDescriptionDayC;
		else
			return forecastDescriptionDayF;
	}

	public void setForecastDescriptionDayF(String forecastDescriptionDayF)
	{
		this.forecastDescriptionDayF = forecastDescriptionDayF;
	}
	
	public void setForecastDescriptionDayC(String forecastDescriptionDayC)
	{
		this.forecastDescriptionDayC = forecastDescriptionDayC;
	}
	
	public String getForecastDescriptionNight(Context context)
	{
		if (PreferencesManager.loadUnitTemp(context).equals("c"))
			return forecastDescriptionNightC;
		else
			return forecastDescriptionNightF;
	}

	public void setForecastDescriptionNightF(String forecastDescriptionNightF)
	{
		this.forecastDescriptionNightF = forecastDescriptionNightF;
	}
	
	public void setForecastDescriptionNightC(String forecastDescriptionNightC)
	{
		this.forecastDescriptionNightC = forecastDescriptionNightC;
	}
	
	public String getForecastIconDay()
	{
		return forecastIconDay;
	}

	public void setForecastIconDay(String forecastIconDay)
	{
		this.forecastIconDay = forecastIconDay;
	}

	public String getForecastIconNight()
	{
		return forecastIconNight;
	}

	public void setForecastIconNight(String forecastIconNight)
	{
		this.forecastIconNight = forecastIconNight;
	}
}
