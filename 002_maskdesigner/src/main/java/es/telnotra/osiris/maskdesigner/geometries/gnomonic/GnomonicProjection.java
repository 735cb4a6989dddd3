/*
 * Projects points on a sphere onto the plane tangent at a fixed globe point, and maps plane points
 * back. Latitude and longitude go straight into sin and cos, so they must be in radians. Plane
 * coordinates are in units of the sphere radius.
 */
package es.telnotra.osiris.maskdesigner.geometries.gnomonic;

public class GnomonicProjection {

	public final GlobePoint tangenceGlobePoint;

	protected static final double EPS10 = 1e-10;

	public GnomonicProjection(GlobePoint tangenceGlobePoint) {
		this.tangenceGlobePoint = tangenceGlobePoint;
	}

	public MapPoint project(GlobePoint globePoint) {
		double phi1 = tangenceGlobePoint.getLatitude();
		double phi = globePoint.getLatitude();
		double lambda = globePoint.getLongitude();
		double lambda0 = tangenceGlobePoint.getLongitude();
		// cosC is the cosine of the angular distance from the tangent point. Both coordinates are
		// divided by it, so a point a quarter circle away makes cosC zero.
		double cosC = Math.sin(phi1) * Math.sin(phi);
		cosC += Math.cos(phi1) * Math.cos(phi) * Math.cos(lambda - lambda0);
		double numeratorX = Math.cos(phi) * Math.sin(lambda - lambda0);
		double numeratorY = Math.cos(phi1) * Math.sin(phi);
		numeratorY -= Math.sin(phi1) * Math.cos(phi) * Math.cos(lambda - lambda0);

		return new MapPoint(numeratorX / cosC, numeratorY / cosC);
	}

	public GlobePoint projectInverse(MapPoint mapPoint) {
		GlobePoint ret = new GlobePoint();
		double phi1 = tangenceGlobePoint.getLatitude();
		double lambda0 = tangenceGlobePoint.getLongitude();
		double y = mapPoint.getVert();
		double x = mapPoint.getHoriz();
		double ro = Math.sqrt(Math.pow(mapPoint.getHoriz(), 2) + Math.pow(mapPoint.getVert(), 2));

		// rho is a divisor below, so a plane point at or near the origin returns the tangent point
		// itself.
		if (Math.abs(ro) <= EPS10) {
			ret.setLatitude(tangenceGlobePoint.getLatitude());
			ret.setLongitude(tangenceGlobePoint.getLongitude());
		} else {
			// c, the angular distance, is atan(rho); for example, rho = 1 gives c = 45 degrees.
			double c = Math.atan(ro);

			double sinPhiTerm1 = Math.cos(c) * Math.sin(phi1);
			double sinPhiTerm2 = y * Math.sin(c) * Math.cos(phi1);
			sinPhiTerm2 = sinPhiTerm2 / ro;

			double phi = Math.asin(sinPhiTerm1 + sinPhiTerm2);

			double lambdaNumerator = x * Math.sin(c);

			double lambdaDenominator = ro * Math.cos(phi1) * Math.cos(c) - y * Math.sin(phi1) * Math.sin(c);

			// atan2 keeps the correct quadrant; the result is not wrapped, so longitude can fall
			// outside [-pi, pi].
			double lambda = lambda0 + Math.atan2(lambdaNumerator, lambdaDenominator);

			ret.setLatitude(phi);
			ret.setLongitude(lambda);
		}

		return ret;
	}
}
