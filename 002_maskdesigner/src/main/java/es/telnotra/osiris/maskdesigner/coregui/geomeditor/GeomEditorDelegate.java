/*
 * Callbacks through which a GeomEditor passes its whole value, a new position or a new orientation
 * to a delegate, each returning a boolean.
 */
package es.telnotra.osiris.maskdesigner.coregui.geomeditor;

import java.awt.geom.Point2D;

public interface GeomEditorDelegate {

  boolean updateValue(GeomEditor editor);

  boolean updateValuePosition(GeomEditor editor, Point2D.Double position);

  boolean updateValueOrientation(GeomEditor editor, double orientation);

}
