/*
 * Holds one city row: a display name and its grouping key.
 */
package com.lz.frame.city;

public class CityModel {

	public String cityName;

	public String cityFirstCharacter;

}
