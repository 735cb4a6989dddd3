/*
 * Derives the shape a slit will actually be cut with, taken from the focal-plane definition shape
 * of the observed SlitInTime and clamped to the limits in ManufacturingParamStore. The shape is
 * built lazily: getManufacturingShape calls createReferenceGeometry only while the cached shape is
 * null, and update and setChanged both clear that cache so the next access rebuilds it.
 * createReferenceGeometry picks a branch by slit class, copies the source shape, clamps it with
 * the matching adjust method, caches it and wraps it in a Geometry registered as reference
 * geometry. Each adjust method logs a warning naming the slit whenever it forces a change.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.Geometry;
import es.telnotra.osiris.maskdesigner.geometries.ObserverDevice;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;
import es.telnotra.osiris.maskdesigner.parameters.MaskDesignerParamStore;
import es.telnotra.osiris.mdshapes.MDCubicCurve;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;
import java.util.Observable;

public class ManufacturingSlit  extends ObserverDevice{

	/**
	 * Cached clamped shape, where null means stale or not yet built; it stays null after a rebuild
	 * when the slit is neither rectangular, circular nor curved.
	 */
	private MDShape manufacturingShape;
	
	@Override
	public void update(Observable o, Object arg) {
		// Any notification from the observed slit invalidates the cached shape.
		manufacturingShape=null;
		super.update(o, arg);
	}	
	@Override
	protected synchronized void setChanged() {
		// Changes raised on this device itself invalidate the cache the same way.
		manufacturingShape=null;
		super.setChanged();
	}
	
	
	public ManufacturingSlit(SlitInTime slitInTime ){
		super(slitInTime,slitInTime.getFpSpace() );
	}
	
	public SlitInTime getSlitInTime(){
		return (SlitInTime)getObservedDevice();
	}
	
	public MDShape getManufacturingShape(){
		if (manufacturingShape==null){
			// Fills manufacturingShape as a side effect and its boolean result is ignored, so a
			// shape is cached even when adding it to the reference geometry failed.
			createReferenceGeometry();
		}
		return manufacturingShape;
	}
	
	
	/**
	 * Adjust the restrictions of length and width that are applied to the mimimum slit
	 * @param rect
	 * @return true if it was forced . 
	 */
	private boolean adjustManufacturingRectRestrictions(MDRectangle rect){
		double w=rect.getW();
		double h=rect.getH();
		boolean length_is_w=false;
		final double length;
		final double width;	
		// The longer side is treated as length and the shorter as width, e.g. w=5, h=0.2 gives
		// length 5 and width 0.2; on a tie w counts as length.
		if (w>=h){
			length_is_w=true;
			length=w;
			width=h;
		}else{
			length =h;
			width=w;			
		}
		boolean changed=false;
		String changeDescr="";
		double new_l=length;
		// Length and width are clamped independently into their MIN/MAX ranges, and changeDescr
		// gathers the text of each clamp joined by a comma.
		if (length>ManufacturingParamStore.MAX_LENGTH_RESTRICTION){
			changeDescr="Length:"+length+"mm ->"+ManufacturingParamStore.MAX_LENGTH_RESTRICTION+"mm";
			new_l=ManufacturingParamStore.MAX_LENGTH_RESTRICTION;
			changed=true;
			
		}else if (length<ManufacturingParamStore.MIN_LENGTH_RESTRICTION){
			changeDescr="Length:"+length+"mm ->"+ManufacturingParamStore.MIN_LENGTH_RESTRICTION+"mm";
			new_l=ManufacturingParamStore.MIN_LENGTH_RESTRICTION;
			changed=true;
		}
		double new_w=width;
		if (width>ManufacturingParamStore.MAX_THICKNESS_RESTRICTION){
			changeDescr+=(changed?", ":"")+"Width:"+width+"mm ->"+ManufacturingParamStore.MAX_THICKNESS_RESTRICTION+"mm";
			new_w=ManufacturingParamStore.MAX_THICKNESS_RESTRICTION;
			changed=true;
			
		}else if (width<ManufacturingParamStore.MIN_THICKNESS_RESTRICTION){
			changeDescr+=(changed?", ":"")+"Width:"+width+"mm ->"+ManufacturingParamStore.MIN_THICKNESS_RESTRICTION+"mm";
			new_w=ManufacturingParamStore.MIN_THICKNESS_RESTRICTION;
			changed=true;
		}
		if (changed){
			// Clamped values are mapped back onto the original axes so the long side keeps its
			// direction.
			if (length_is_w){
				w=new_l;
				h=new_w;
			}else{
				w=new_w;
				h=new_l;				
			}
			// The rectangle is changed in place with its position and orientation kept;
			// createReferenceGeometry passes a clone.
			rect.setParameters(rect.getPosition(), rect.getOrientation(), w, h);
			LogSystem.log.warn(MaskDesignerParamStore.msgManufacturingRestrictionsForcedChange+((SlitInTime)getObservedDevice()).getSlit()+": "+changeDescr,null);
		}
		return changed;
	}
	
	/**
	 * Trims the curve evenly at both ends: path length 10 and target 8 give (10-8)/2=1, then
	 * 1/10=0.1, so the sub-curve from 0.1 to 0.9 is taken. A target longer than the curve makes
	 * the fraction negative, so the range reaches beyond 0 and 1.
	 */
	private Point2D.Double[] calculatePointsForLength(MDCubicCurve curve,double length){
		double initLength=curve.getPathDistance();
		double auxLength=(initLength-length)/2.0;
		auxLength/=initLength;
		MDCubicCurve ret=curve.getSubCurve(auxLength, 1-auxLength);
		return ret.getRelativePoints();
	}
	
	/**
	 * Adjust the restrictions of length and width that are applied to the mimimum slit
	 * @param curve
	 * @return true if it was forced . 
	 */
	private boolean adjustManufacturingCurveRestrictions(MDCubicCurveThickness curve){
		double length=curve.getPathDistance();
		double thickness=curve.getThickness();
		boolean changedLength=false;
		boolean changedThickness=false;
		double new_l=length;
		double new_t=thickness;
		String changeDescr="";
		if (length>ManufacturingParamStore.MAX_LENGTH_RESTRICTION){
			changeDescr="Length:"+length+"mm ->"+ManufacturingParamStore.MAX_LENGTH_RESTRICTION+"mm";
			new_l=ManufacturingParamStore.MAX_LENGTH_RESTRICTION;
			changedLength=true;
		}else if (length<ManufacturingParamStore.MIN_LENGTH_RESTRICTION){
			changeDescr="Length:"+length+"mm ->"+ManufacturingParamStore.MIN_LENGTH_RESTRICTION+"mm";
			new_l=ManufacturingParamStore.MIN_LENGTH_RESTRICTION;
			changedLength=true;
		}
		if (thickness>ManufacturingParamStore.MAX_THICKNESS_RESTRICTION){
			changeDescr+=(changedLength?", ":"")+"Width:"+thickness+"mm ->"+ManufacturingParamStore.MAX_THICKNESS_RESTRICTION+"mm";
			new_t=ManufacturingParamStore.MAX_THICKNESS_RESTRICTION;
			changedThickness=true;
		}else if (thickness<ManufacturingParamStore.MIN_THICKNESS_RESTRICTION){
			changeDescr+=(changedLength?", ":"")+"Width:"+thickness+"mm ->"+ManufacturingParamStore.MIN_THICKNESS_RESTRICTION+"mm";
			new_t=ManufacturingParamStore.MIN_THICKNESS_RESTRICTION;	
			changedThickness=true;
		}
		// A length change rebuilds the control points; if thickness changed too, both go through
		// one setParameters call, otherwise only the points or only the thickness are set.
		if (changedLength){
			Point2D.Double[] newPoints=calculatePointsForLength(curve, new_l);
			if (!changedThickness){
				curve.setRelativePoints(newPoints);
			}else{
				curve.setParameters(curve.getPosition(), curve.getOrientation(), newPoints, new_t);
			}
		}else{
			if (changedThickness){
				curve.setThickness(new_t);
			}
		}			
		boolean ret=(changedLength || changedThickness);
		if (ret){
			LogSystem.log.warn(MaskDesignerParamStore.msgManufacturingRestrictionsForcedChange+((SlitInTime)getObservedDevice()).getSlit()+": "+changeDescr,null);
		}
		return ret;
	}
	
	private boolean adjustManufacturingCircRestrictions(MDEllipse ellipse){
		double width=ellipse.getW();
		double height=ellipse.getH();
		// Radius is half the mean of width and height, e.g. W=4, H=2 gives (4+2)/2=3 and then 1.5.
		double radius=(width+height)/2.0;
		radius/=2;
		boolean changed=false;
		String changeDescr="";		
		if (radius>ManufacturingParamStore.MAX_RADIUS_RESTRICTION){
			changeDescr="Radius:"+radius+"mm ->"+ManufacturingParamStore.MAX_RADIUS_RESTRICTION+"mm";
			radius=ManufacturingParamStore.MAX_RADIUS_RESTRICTION;
			changed=true;
		}		
		// The two checks run in sequence, so the minimum is tested against the possibly already
		// clamped radius and its text replaces any maximum text.
		if (radius<ManufacturingParamStore.MIN_RADIUS_RESTRICTION){
			changeDescr="Radius:"+radius+"mm ->"+ManufacturingParamStore.MIN_RADIUS_RESTRICTION+"mm";
			radius=ManufacturingParamStore.MIN_RADIUS_RESTRICTION;
			changed=true;
		}
		// This runs even when nothing was clamped, so the ellipse always becomes a circle with the
		// averaged radius.
		ellipse.setParameters(ellipse.getPosition(), ellipse.getOrientation(), radius*2, radius*2);
		if (changed){
			LogSystem.log.warn(MaskDesignerParamStore.msgManufacturingRestrictionsForcedChange+((SlitInTime)getObservedDevice()).getSlit()+": "+changeDescr,null);
		}
		return changed;		
	}
	
	@Override
	protected boolean createReferenceGeometry() {
		
		Geometry geom=new Geometry(getReferenceSpace());
		boolean ret=false;
		if (getSlitInTime().getSlit() instanceof RectangularSlit){
			// The rotated bounds are cloned so clamping does not touch the slit's focal-plane
			// geometry.
			MDRectangle rect=getSlitInTime().getFpGeometry().getDefinitionShape().getRotatedBounds();
			MDRectangle rect2=(MDRectangle)rect.clone("rectManufDevice");
			adjustManufacturingRectRestrictions(rect2);
			manufacturingShape=rect2;
			// The geometry receives a polygon whose segment length is limited by the reference
			// space's stroke flatness, while the cache keeps the exact rectangle.
			MDPolygon rect3=rect2.getMDPolygon().cloneStrokedMaxSegmentLength( getReferenceSpace().getStrokeMaxFlatness());
			ret=geom.addMDShape(rect3,true);
		}else if (getSlitInTime().getSlit() instanceof CircularSlit){
			MDRectangle rect=getSlitInTime().getFpGeometry().getDefinitionShape().getRotatedBounds();
	    	MDEllipse ellipse=new MDEllipse("ellipseDevice", rect);
	    	ellipse.setOrientation(getOrientation()); //orientation needs to be fixed.
	    	adjustManufacturingCircRestrictions(ellipse);
			manufacturingShape=ellipse;
			ret=geom.addMDShape(ellipse,true);
		}else if (getSlitInTime().getSlit() instanceof CurvedSlit){
			
			MDCubicCurveThickness guideCurve=(MDCubicCurveThickness)getSlitInTime().getFpGeometry().getDefinitionShape().clone("curvedDevice");
			adjustManufacturingCurveRestrictions(guideCurve);
			manufacturingShape=guideCurve;
			ret=geom.addMDShape(guideCurve,true);			
			// The outline polygon is added, with the flag false, only after the curve itself was
			// accepted.
			if (ret){				
				ret=geom.addMDShape(guideCurve.getOutlineMDPolygon(),false);
			}
		}
				
		if(ret){
			// Reference geometry is registered only when the Geometry ended up with a definition
			// shape; otherwise false is returned although manufacturingShape may already be set.
			if (geom.getDefinitionShape()!=null){
				return addReferenceGeometry(geom);
			}
		}
		return false;
	}

}
