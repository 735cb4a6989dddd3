/*
 * Models the area a slit's spectrum covers on the detector between two wavelengths, as a device
 * that follows a WCSlit in detector space. Shapes are built lazily: the two shape getters call
 * createReferenceGeometry only while their cached shape is null, and both update and setChanged
 * clear the cache, so the next read rebuilds it from the current grism, detector and slit.
 * createReferenceGeometry turns each wavelength limit into a pixel offset with getPixelForLambda.
 * createRangeGeometry places copies of the slit's detector shape at both offsets, and a convex
 * hull wraps the copies. The functional hull uses the slit's own range and the physical hull uses
 * the observation's range; when the ranges are equal, both are the same object.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Device;
import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.ObserverDevice;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Observable;

public class Spectra extends ObserverDevice{
	
	/**
	 * Hull for the observation's wavelength range, where null means it must be rebuilt on the next
	 * read.
	 */
	private MDShape physicalShape;
	/**
	 * Hull for the slit's own wavelength range, following the same null-means-rebuild rule.
	 */
	private MDShape functionalShape;
	
	/**
	 * The cache is cleared before the parent update, so any notification from the watched slit
	 * forces a rebuild on the next shape request.
	 */
	@Override
	public void update(Observable o, Object arg){
		physicalShape = null;
		functionalShape = null;
		super.update(o, arg);
	}
	
	/**
	 * Clears the cache for changes raised by this object itself as well. The method is
	 * synchronized to match Observable.setChanged.
	 */
	@Override
	protected synchronized void setChanged(){
		physicalShape = null;
		functionalShape = null;
		super.setChanged();
	}
	
	/**
	 * Turns a wavelength into a pixel offset along the dispersion axis. Multiplying by 10 to get
	 * angstrom means the input is taken in nanometres. The grism relation a + b*y + c*y^2 = lambda
	 * is solved with the + root. A zero c or a negative discriminant gives an infinite or NaN
	 * result.
	 */
	private double getPixelForLambda(double lambda){
		double lambdaInAmstrom = lambda*10;
		double aFactor = getObservation().getGrism().getADispersionFactor();
		double bFactor = getObservation().getGrism().getBDispersionFactor();
		double cFactor = getObservation().getGrism().getCDispersionFactor();
		//Nuevos coeficientes tan-distorsion
		double eFactor = getObservation().getGrism().getEDispersionFactor();
		double fFactor = getObservation().getGrism().getFDispersionFactor();
		
		Point2D.Double detectorPosition = getObservation().getDetector().getPosition();
		double ccd_xcenter = detectorPosition.x;
		double ccd_ycenter = detectorPosition.y;
		
		
		// Worked example: with a=0, b=1, c=1 and lambda 0.2 (2 angstrom), the discriminant is 1 -
		// 4*(0-2)*1 = 9, so y = (-1+3)/2 = 1, and 0 + 1*1 + 1*1 = 2 checks out.
		double current_y = (-bFactor + Math.sqrt(bFactor*bFactor - 4*(aFactor - lambdaInAmstrom)*cFactor))/(2*cFactor);
		// La ecuación da dos puntos para cada lambda, uno de cada lado de la raiz
		// para B menor que la raiz OSIRIS usa el punto que le pilla a una distancia de 2xlambda del centro
		current_y *= 2.0;
		// current_y es la posicion dl CCD relativa (centrada en 0)
		current_y += getPosition().y - ccd_ycenter;
		// current_y es la coordenada y del mundo real que es el origen del mdshape (0,0) corregido por la desviación precalculada
		double distancex = getPosition().x - ccd_xcenter;
		//Le dejo que use el doble de distorsion igual que el caso anterior
		distancex /= 2.0;
		// Halving distancex and then doubling dy gives dy = -e*|d| - f*d for the full x distance d
		// from the detector centre. For example, e=0.001, f=0 and d=100 give dy = -0.1.
		double dy = -eFactor*(Math.abs(distancex)) - fFactor*distancex;
		dy *= 2.0;
		current_y += dy;
		// pero como la posición es (0,0) tendré que sustituir si quiero volver a (0,0), y no el centro el CCD (si usara el centro del CCD no tendriamos que sustituir)
		current_y -= getPosition().y - ccd_ycenter;
		
		// The sign is flipped here, and createRangeGeometry adds the value unchanged to the slit
		// position.
		return -current_y;
	}
	
	/**
	 * Evaluates the dispersion polynomial directly on lambda with no unit change. It then offsets
	 * the result by the observation's y in detector space and flips the sign.
	 */
	private double getPixelForLambdaOld(double lambda){
		double aFactor = getObservation().getGrism().getADispersionFactor();
		double bFactor = getObservation().getGrism().getBDispersionFactor();
		double cFactor = getObservation().getGrism().getCDispersionFactor();
		
		// Polinomio de dispersión: píxel para la lambda dada
		double pixel = cFactor*(lambda*lambda) + bFactor*lambda +aFactor;
		Point2D.Double obsDetectorPosition = getObservation().getDetectorSpace().convert(getObservation().getPosition(),getObservation().getReferenceSpace());
		// Convierto el offset en coordenadas del mdshape (dibujo)
		pixel -= obsDetectorPosition.y;
		
		return -pixel;
	}
	
	/**
	 * Can still return null when createReferenceGeometry fails to add the functional hull, because
	 * neither cache is set in that case.
	 */
	public MDShape getFunctionalShape(){
		if (functionalShape==null){
			createReferenceGeometry();
		}
		return functionalShape;
	}

	public MDShape getPhysicalShape(){
		if (physicalShape==null){
			createReferenceGeometry();
		}
		return physicalShape;
	}

	/**
	 * The spectrum always takes the detector's orientation, whatever device or angle it is
	 * initialised from.
	 */
	@Override
	protected double initOrientation(Device fromDevice, double orientation) {
		return getObservation().getDetector().getOrientation();
	}
	

	/**
	 * Watches the slit in the slit's detector space, so the spectrum moves with the slit on the
	 * CCD.
	 */
	public Spectra(WCSlit wcSlit) {
		super(wcSlit, wcSlit.getDetectorSpace());
		// Una parte del trabajo lo hago en el dominio del CCD -> como si estuviera centrada en 0,0
	}
	
	public WCSlit getWcSlit(){
		return (WCSlit) getObservedDevice();
	}
	
	/**
	 * Pixel offsets go on y for a normal grism and on x for a rotated one. The min-wavelength
	 * offset moves the upper copy and the max-wavelength offset moves the lower copy. A curved
	 * slit adds one pair for every shape flagged as a definition shape, named by its index, while
	 * any other slit adds a single pair. The list feeds the convex hull.
	 */
	protected ArrayList<MDShape> createRangeGeometry(Observation.Range spectraRange){
		ArrayList<MDShape> ret = new ArrayList<>();
		double pixelMax = getPixelForLambda(spectraRange.max);
		double pixelMin = getPixelForLambda(spectraRange.min);
		double xDisplacementUp;
		double xDisplacementDown;
		double yDisplacementUp;
		double yDisplacementDown;
		if (!getObservation().isRotatedGrism()){
			xDisplacementUp = 0;
			xDisplacementDown = 0;
			yDisplacementUp = pixelMin;
			yDisplacementDown = pixelMax;
		}else{
			yDisplacementUp = 0;
			yDisplacementDown = 0;
			xDisplacementUp = pixelMin;
			xDisplacementDown = pixelMax;
		}
		// The position is cloned so that moving the copies leaves the slit's own definition shape
		// where it is.
		Point2D.Double upPosition = (Point2D.Double) getWcSlit().getDetectorGeometry().getDefinitionShape().getPosition().clone();
		Point2D.Double downPosition = (Point2D.Double) upPosition.clone();
		upPosition.x += xDisplacementUp;
		upPosition.y += yDisplacementUp;

		downPosition.x += xDisplacementDown;
		downPosition.y += yDisplacementDown;

		
		
		MDShape wcShapeUp = null;
		MDShape wcShapeDown = null;
		if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof CurvedSlit){
			ArrayList<Geometry.GeometryShape> wcShapes = getWcSlit().getDetectorGeometry().getMdShapes();
			for(int i = 0; i<wcShapes.size();i++) {
				if (wcShapes.get(i).definitionFlag){
					MDShape thisWcShapeUp = (MDShape) wcShapes.get(i).shape.clone("upperShape"+i);
					thisWcShapeUp.setPosition(upPosition);
					MDShape thisWcShapeDown = (MDShape) wcShapes.get(i).shape.clone("lowerShape"+i);
					thisWcShapeDown.setPosition(downPosition);
					ret.add(thisWcShapeUp);
					ret.add(thisWcShapeDown);

					if (wcShapeUp == null){
						wcShapeUp = thisWcShapeUp;
						wcShapeDown = thisWcShapeDown;
					}
				}
			}
		
		}else{
			wcShapeUp = (MDShape) getWcSlit().getDetectorGeometry().getDefinitionShape().clone("upperShape");
			wcShapeUp.setPosition(upPosition);
			wcShapeDown = (MDShape) getWcSlit().getDetectorGeometry().getDefinitionShape().clone("lowerShape");
			wcShapeDown.setPosition(downPosition);
			ret.add(wcShapeUp);
			ret.add(wcShapeDown);
		}
		
		return ret;
	}
	
	
	/**
	 * The physical hull is built only if the geometry accepts the functional hull. Hulls are
	 * stroked with a maximum segment length of 20 times the space's stroke flatness; for example,
	 * a flatness of 0.5 gives segments of at most 10. The cached shapes keep the unstroked
	 * polygons.
	 */
	@Override
	protected boolean createReferenceGeometry(){
		Geometry geom = new Geometry(getReferenceSpace());
		Observation.Range functionalSpectraRange = getWcSlit().getManufacturingSlit().getSlitInTime().getSlit().getSpectraRange();
		ArrayList<MDShape> functionalShapes = createRangeGeometry(functionalSpectraRange);
		
		MDShape[] functionalShapesArray = new MDShape[functionalShapes.size()];
		functionalShapesArray = functionalShapes.toArray(functionalShapesArray);
		
		MDPolygon boundFunctionalShape = MDShape.getConvexHull(functionalShapesArray, getPosition());
		MDPolygon boundFunctionalStrokedShape = boundFunctionalShape.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness()*20);
		if (geom.addMDShape(boundFunctionalStrokedShape, true)){
			Observation.Range physicalSpectraRange = getObservation().getSpectraRange();
			// Equal ranges reuse the functional hull, so both getters return one object and no
			// second shape is added to the geometry.
			if (!physicalSpectraRange.equals(functionalSpectraRange)){
				ArrayList<MDShape> physicalShapes = createRangeGeometry(physicalSpectraRange);
				MDShape[] physicalShapesArray = new MDShape[physicalShapes.size()];
				physicalShapesArray = physicalShapes.toArray(physicalShapesArray);
				MDPolygon boundPhysicalShape = MDShape.getConvexHull(physicalShapesArray, getPosition());
				MDPolygon boundPhysicalStrokedShape = boundPhysicalShape.cloneStrokedMaxSegmentLength(getReferenceSpace().getStrokeMaxFlatness()*20);
				geom.addMDShape(boundPhysicalStrokedShape, true);
				physicalShape = boundPhysicalShape;
			}else{
				physicalShape = boundFunctionalShape;
			}
			
			functionalShape = boundFunctionalShape;
			// Both shapes are cached before this call, so they stay set even when registering the
			// geometry returns false.
			return addReferenceGeometry(geom);
		}
		return false;
	}
	
	/**
	 * Builds a six-point outline by hand from a four-corner slit shape. The corners are made
	 * relative to this position and shifted by the physical and functional pixel offsets. The
	 * upper copy then drops its top-most corner and the lower copy drops the opposite one.
	 */
	protected void createReferenceGeometryOld(){
		Geometry geom = new Geometry(getReferenceSpace());

		Point2D.Double[] pointsUp = null;
		Point2D.Double[] pointsDown = null;
		Point2D.Double[] pointsUpFunc = null;
		Point2D.Double[] pointsDownFunc = null;
		if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof CircularSlit){
			 pointsUp = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
			 pointsDown = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
			 pointsUpFunc = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
			 pointsDownFunc = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
		}else{
			if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof RectangularSlit){
				MDShape thisShape = getWcSlit().getDetectorGeometry().getDefinitionShape();
				thisShape.setOrientation(-getOrientation());
				pointsUp = thisShape.getAbsolutePoints();
				pointsDown = thisShape.getAbsolutePoints();
				pointsUpFunc = thisShape.getAbsolutePoints();
				pointsDownFunc = thisShape.getAbsolutePoints();
			}else{
				if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof CurvedSlit){
					pointsUp = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
					pointsDown = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
					pointsUpFunc = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
					pointsDownFunc = (getWcSlit().getDetectorGeometry().getDefinitionShape()).getAbsolutePoints();
				}
			}
		}


		for(int i=0;i<pointsUp.length;i++){
			pointsUp[i].x -= getPosition().x;
			pointsUp[i].y -= getPosition().y;
			pointsDown[i].x -= getPosition().x;
			pointsDown[i].y -= getPosition().y;
			pointsUpFunc[i].x -= getPosition().x;
			pointsUpFunc[i].y -= getPosition().y;
			pointsDownFunc[i].x -= getPosition().x;
			pointsDownFunc[i].y -= getPosition().y;
		}
		Observation.Range physicalSpectraRange = getObservation().getSpectraRange();
		double pixelMax = getPixelForLambda(physicalSpectraRange.max);
		double pixelMin = getPixelForLambda(physicalSpectraRange.min);
		Observation.Range functionalSpectraRange = getWcSlit().getManufacturingSlit().getSlitInTime().getSlit().getSpectraRange();
		// The functional offsets are clamped with min and max so they never reach past the
		// physical ones.
		double pixelMaxFunc = Math.min(getPixelForLambda(functionalSpectraRange.max),pixelMin);
		double pixelMinFunc = Math.max(getPixelForLambda(functionalSpectraRange.min),pixelMax);
		
		if (!getObservation().isRotatedGrism()){
			pointsUp[0].y -= pixelMin;
			pointsUp[1].y -= pixelMin;
			pointsUp[2].y -= pixelMin;
			pointsUp[3].y -= pixelMin;
			pointsDown[0].y -= pixelMax;
			pointsDown[1].y -= pixelMax;
			pointsDown[2].y -= pixelMax;
			pointsDown[3].y -= pixelMax;

			pointsUpFunc[0].y -= pixelMinFunc;
			pointsUpFunc[1].y -= pixelMinFunc;
			pointsUpFunc[2].y -= pixelMinFunc;
			pointsUpFunc[3].y -= pixelMinFunc;
			pointsDownFunc[0].y -= pixelMaxFunc;
			pointsDownFunc[1].y -= pixelMaxFunc;
			pointsDownFunc[2].y -= pixelMaxFunc;
			pointsDownFunc[3].y -= pixelMaxFunc;
		}else{
			pointsUp[0].x -= pixelMin;
			pointsUp[1].x -= pixelMin;
			pointsUp[2].x -= pixelMin;
			pointsUp[3].x -= pixelMin;
			pointsDown[0].x -= pixelMax;
			pointsDown[1].x -= pixelMax;
			pointsDown[2].x -= pixelMax;
			pointsDown[3].x -= pixelMax;

			pointsUpFunc[0].x -= pixelMinFunc;
			pointsUpFunc[1].x -= pixelMinFunc;
			pointsUpFunc[2].x -= pixelMinFunc;
			pointsUpFunc[3].x -= pixelMinFunc;
			pointsDownFunc[0].x -= pixelMaxFunc;
			pointsDownFunc[1].x -= pixelMaxFunc;
			pointsDownFunc[2].x -= pixelMaxFunc;
			pointsDownFunc[3].x -= pixelMaxFunc;
		}
		

		int upperPointToDiscard=0;
		for(int i =1;i<pointsUp.length;i++){
			if (!getObservation().isRotatedGrism()){
				if (pointsUp[i].y >= pointsUp[upperPointToDiscard].y) upperPointToDiscard=i;
			}else{
				if (pointsUp[i].x >= pointsUp[upperPointToDiscard].x) upperPointToDiscard=i;
			}
		}
		// On a four-point shape, the opposite corner is two steps along the point order.
		int lowerPointToDiscard = (upperPointToDiscard+2)%pointsDown.length;
		
		Point2D.Double finalPoints[] = new Point2D.Double[6];
		Point2D.Double finalPointsFunc[] = new Point2D.Double[6];
		
		int i=0;
		int iup=0;
		int iupLast=0;
		int idown=0;
		int idownLast=0;
		boolean doUp=true;
		// The walk alternates between the copies. On reaching its dropped corner, it switches to
		// the other copy at the last index taken. This joins the two copies into one outline of
		// six points.
		while(i<6){
			if (doUp){
				if (iup == upperPointToDiscard ){
					doUp = false;
					idown=iupLast;
					iup++;
				}else{
					iupLast = iup;
					finalPoints[i]=pointsUp[iup];
					finalPointsFunc[i++]=pointsUpFunc[iup++];
				}
			}else{
				if (idown == lowerPointToDiscard ){
					doUp = true;
					iup=idownLast;
					idown++;
				}else{
					idownLast = idown;
					finalPoints[i]=pointsDown[idown];
					finalPointsFunc[i++]=pointsDownFunc[idown++];
				}
			}
			if (iup>=pointsUp.length) iup=0;
			if (idown>=pointsDown.length) idown=0;
		}

		// Only the functional polygon is added as a definition shape; the physical polygon and the
		// rotated bounds go in with the flag false.
		MDPolygon polyFunc = new MDPolygon("spectraFunc", getPosition(), getOrientation(), finalPointsFunc, true);
		geom.addMDShape(polyFunc, true);
		MDPolygon polyPhysical = new MDPolygon("spectraPhys", getPosition(), getOrientation(), finalPoints, true);
		geom.addMDShape(polyPhysical, false);
		functionalShape = polyFunc;
		physicalShape = polyPhysical;
		MDRectangle boundFunc = polyFunc.getRotatedBounds();
		geom.addMDShape(boundFunc, false);

		addReferenceGeometry(geom);
	}
	
}
