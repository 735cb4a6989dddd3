/*
 * Derives the shape that is actually cut in the mask from the observed manufacturing slit. The
 * shape is built lazily by createReferenceGeometry and cached in wcShape. The cache is cleared
 * whenever the manufacturing slit notifies or this object changes. Rectangles, ellipses and thick
 * cubic curves are each enlarged in their own way, and the result is registered as the reference
 * geometry.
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

/**
 * The slit as it is cut in the mask: the manufacturing slit enlarged by the
 * extra length (EXTRA_WC_LENGTH_INMM, along its long side) and width
 * (EXTRA_WC_WIDTH_INMM) of the cut. It lives in the focal plane (mm); the
 * mask, detector, spectra and minimum separation checks are made with it.
 */
public class WCSlit extends ObserverDevice{

	private MDShape wcShape;

	@Override
	public void update(Observable o, Object arg) {
		// The cache is cleared before the parent handles the update, so the next getWcShape
		// rebuilds the shape from the new manufacturing shape.
		wcShape=null;
		super.update(o, arg);
	}
	@Override
	protected synchronized void setChanged() {
		wcShape=null;
		super.setChanged();
	}

	public WCSlit(ManufacturingSlit manufacturingSlit){
		super(manufacturingSlit, manufacturingSlit.getFpSpace());
	}

	public ManufacturingSlit getManufacturingSlit(){
		return (ManufacturingSlit)getObservedDevice();
	}

	public MDShape getWcShape(){
		// If the manufacturing shape is none of the handled types, wcShape stays null and null is
		// returned.
		if (wcShape==null){
			createReferenceGeometry();
		}
		return wcShape;
	}

	@Override
	protected boolean createReferenceGeometry() {
		Geometry geom=new Geometry(getReferenceSpace());
		boolean ret=false;
		MDShape manufacturingShape=getManufacturingSlit().getManufacturingShape();
		if (manufacturingShape instanceof MDRectangle){
			MDRectangle rect=(MDRectangle)manufacturingShape;
			double w=rect.getW();
			double h=rect.getH();
			// The longer side gets the extra length and the shorter side the extra width; a square
			// counts W as the long side. A 10 x 1 slit grows to 10+EXTRA_WC_LENGTH_INMM by
			// 1+EXTRA_WC_WIDTH_INMM.
			if (w>=h){
				w+=ManufacturingParamStore.EXTRA_WC_LENGTH_INMM;
				h+=ManufacturingParamStore.EXTRA_WC_WIDTH_INMM;
			}else{
				w+=ManufacturingParamStore.EXTRA_WC_WIDTH_INMM;
				h+=ManufacturingParamStore.EXTRA_WC_LENGTH_INMM;
			}
			MDRectangle wcRect=new MDRectangle("wcRect", rect.getPosition(), rect.getOrientation(), w, h);
			wcShape=wcRect;
			// The geometry receives the rectangle's outline, split into segments no longer than
			// the space's stroke flatness, while wcShape keeps the plain rectangle.
			MDPolygon wcPoly=wcRect.getMDPolygon().cloneStrokedMaxSegmentLength( getReferenceSpace().getStrokeMaxFlatness());
			ret=geom.addMDShape(wcPoly,true);
		}else if (manufacturingShape instanceof MDEllipse){
			MDEllipse ellipse=(MDEllipse)manufacturingShape;
			// An ellipse grows by the extra width on both axes and gets no extra length.
			MDEllipse wcEllipse=new MDEllipse("wcEllipse", ellipse.getPosition(), ellipse.getOrientation(),
					ellipse.getW()+ManufacturingParamStore.EXTRA_WC_WIDTH_INMM,
					ellipse.getH()+ManufacturingParamStore.EXTRA_WC_WIDTH_INMM);
			wcShape=wcEllipse;
			ret=geom.addMDShape(wcEllipse,true);
		}else if (manufacturingShape instanceof MDCubicCurveThickness){
			MDCubicCurveThickness wcCurve=(MDCubicCurveThickness)manufacturingShape.clone("wcCurve");
			wcCurve.setThickness(wcCurve.getThickness()+ManufacturingParamStore.EXTRA_WC_WIDTH_INMM);
			wcShape=wcCurve;
			ret=geom.addMDShape(wcCurve,true);
			if (ret){
				// The curve's outline polygon is added only after the thickened curve itself was
				// added.
				ret=geom.addMDShape(wcCurve.getOutlineMDPolygon(),false);
			}
		}

		// False is returned without adding geometry when the shape type is not handled or an add
		// fails, although wcShape may already be set.
		if(ret){
			return addReferenceGeometry(geom);
		}
		return false;
	}
}
