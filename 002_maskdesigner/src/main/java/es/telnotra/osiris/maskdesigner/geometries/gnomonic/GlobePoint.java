/*
 * Holds one latitude and longitude pair as mutable doubles, readable and writable through plain
 * getters and setters.
 */
package es.telnotra.osiris.maskdesigner.geometries.gnomonic;

public class GlobePoint {

	protected double latitude;
	protected double longitude;

	public GlobePoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Leaves both coordinates at 0.0 until the setters assign them.
	 */
	public GlobePoint() {

	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
