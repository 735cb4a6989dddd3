/*
 * Builds a region around the world-coordinate shape of an observed WCSlit, enlarged by
 * ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM. The region is cached in
 * minSeparationShape, which update and setChanged clear and getMinSeparationShape rebuilds lazily
 * through createReferenceGeometry. The branch is chosen by the class of the underlying slit,
 * reached through the WCSlit's manufacturing slit and its SlitInTime.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.ObserverDevice;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;

import java.util.Observable;

public class MinSeparationRegion extends ObserverDevice{

	/**
	 * Cached region; null means stale or not yet built.
	 */
	private MDShape minSeparationShape;
	
	@Override
	public void update(Observable o, Object arg) {
		minSeparationShape=null;
		super.update(o, arg);
	}
	
	@Override
	protected synchronized void setChanged() {
		minSeparationShape=null;
		super.setChanged();
	}
	
	public MDShape getMinSeparationShape(){
		if (minSeparationShape==null){
			createReferenceGeometry();
		}
		return minSeparationShape;
	}
	
	public MinSeparationRegion(
			WCSlit wcSlit
			) {
		super(wcSlit, wcSlit.getFpSpace());
	}
	
	public WCSlit getWcSlit(){
		return (WCSlit)getObservedDevice();
	}

	
	@Override
	protected boolean createReferenceGeometry() {
		
		final Geometry geom=new Geometry(getReferenceSpace());
		boolean ret=false;
		// Rectangle and ellipse grow by half the separation in total width and height, e.g. a
		// separation of 1 mm turns a 4 x 2 shape into 4.5 x 2.5.
		if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof RectangularSlit){
			final MDRectangle wcRect=(MDRectangle) getWcSlit().getWcShape();
			final MDRectangle regRect=new MDRectangle("regRect", wcRect.getPosition(),wcRect.getOrientation(),wcRect.getW()+  ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM/2.0,
					wcRect.getH()+  ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM/2.0			
					);
			minSeparationShape=	regRect;			
			// Only a polygon approximation, limited by the reference space's stroke flatness, goes
			// into the geometry; the exact rectangle is cached.
			final MDPolygon wcPoly=regRect.getMDPolygon().cloneStrokedMaxSegmentLength( getReferenceSpace().getStrokeMaxFlatness());
			ret=geom.addMDShape(wcPoly,true);			
		}else if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof CircularSlit){
			
			final MDEllipse wcEllipse=(MDEllipse)getWcSlit().getWcShape();
			
			final MDEllipse regEllipse=new MDEllipse("regEllipse", 
					wcEllipse.getPosition(),	//same center
					wcEllipse.getOrientation(),
					wcEllipse.getW()+ ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM/2.0,
					wcEllipse.getH()+ ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM/2.0
					);
			minSeparationShape=	regEllipse;
			
			ret=geom.addMDShape(regEllipse,true);			
		}else if (getWcSlit().getManufacturingSlit().getSlitInTime().getSlit() instanceof CurvedSlit){
			final MDCubicCurveThickness wcCurve=(MDCubicCurveThickness) getWcSlit().getWcShape();
			// Works on a clone so the thickness change leaves the WCSlit's shape as it was.
			final MDCubicCurveThickness minSepCurve=(MDCubicCurveThickness) wcCurve.clone();
			minSepCurve.setThickness(minSepCurve.getThickness()+ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM/2.0);
			minSeparationShape=	minSepCurve;				
			ret=geom.addMDShape(minSepCurve,true);
			if (ret){
				// Outline shapes are enlarged by the full separation and their add results are
				// ignored, so ret reflects only the curve.
				final MDShape[] wcOutlineShapes=minSepCurve.getEnlargedOutlineShapes(ManufacturingParamStore.MINIMUM_SLIT_SEPARATION_INMM);
				for (int i=0;i<wcOutlineShapes.length;i++){
					geom.addMDShape(wcOutlineShapes[i],true);								
				}
			}
		}
				
		// Registers the geometry without first checking for a definition shape.
		if(ret){
			return addReferenceGeometry(geom);
		}
		return false;
	}
}
