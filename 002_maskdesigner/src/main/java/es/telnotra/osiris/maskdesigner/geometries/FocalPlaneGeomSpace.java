/*
 * Defines the focal-plane space as an identity space: it has no conversion matrices and a local
 * increment of 1.0. It accepts only points that lie within five mask widths and five mask heights
 * of the origin.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import es.telnotra.osiris.maskdesigner.parameters.InstrumentParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ManufacturingParamStore;

import java.awt.geom.Point2D;

public class FocalPlaneGeomSpace extends GeomSpace2D {

        public FocalPlaneGeomSpace()
        {
            super(null,null,1.0,ManufacturingParamStore.MANUFACTURING_STROKEMAXFLATNESS);
        }

	@Override
	public boolean isValidFor(Point2D.Double point)
	{
		// The bounds are inclusive, so a point exactly at five times the mask width or height is
		// still valid.
		if (      (point.x>InstrumentParamStore.MaskWidthInMM*5.0) ||
			  (point.x<-InstrumentParamStore.MaskWidthInMM*5.0) ||
			  (point.y>InstrumentParamStore.MaskHeightInMM*5.0) ||
			  (point.y<-InstrumentParamStore.MaskHeightInMM*5.0)
			  )
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
