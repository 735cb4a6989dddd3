/*
 * Mutable plane point with horizontal and vertical coordinates; it is the forward projection's
 * output and the inverse projection's input.
 */
package es.telnotra.osiris.maskdesigner.geometries.gnomonic;

public class MapPoint {

	protected double horiz;
	protected double vert;

	public MapPoint(double x, double y) {
		this.horiz = x;
		this.vert = y;
	}

	public MapPoint() {

	}

	public double getVert() {
		return vert;
	}

	public void setVert(double y) {
		this.vert = y;
	}

	public double getHoriz() {
		return horiz;
	}

	public void setHoriz(double x) {
		this.horiz = x;
	}    
	
	@Override
	public String toString() {
		return "[h:" + Double.toString(horiz) + ",v:" + Double.toString(vert) + "]";
	}
}
