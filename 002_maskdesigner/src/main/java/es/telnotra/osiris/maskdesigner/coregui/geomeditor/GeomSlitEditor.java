/*
 * Extends DeviceEditor so that each of the three editor callbacks first runs the inherited
 * handling and then, only when that returns true, calls update on the observed slit with a null
 * argument. The slit is read from getObservable before the inherited call. The boolean result is
 * returned unchanged, so a false result skips the refresh.
 */
package es.telnotra.osiris.maskdesigner.coregui.geomeditor;

import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.awt.geom.Point2D;

public class GeomSlitEditor extends DeviceEditor {

  @Override
  public boolean updateValueOrientation(GeomEditor editor, double orientation) {
    Slit slitObs = (Slit) getObservable();
    boolean result = super.updateValueOrientation(editor, orientation);
    if (result) {
      update(slitObs, null);
    }
    return result;

  }

  @Override
  public boolean updateValuePosition(GeomEditor editor, Point2D.Double newPosition) {
    Slit slitObs = (Slit) getObservable();
    boolean result = super.updateValuePosition(editor, newPosition);

    if (result) {
      update(slitObs, null);
    }
    return result;

  }

  @Override
  public boolean updateValue(GeomEditor editor) {
    Slit slitObs = (Slit) getObservable();
    boolean result = super.updateValue(editor);

    if (result) {
      update(slitObs, null);
    }
    return result;
  }

}
