/*
 * Scales the manufacturing shape of rectangular and circular slits to compensate for the
 * difference between manufacturing and observation temperatures. Width, height and position (about
 * the origin) are all multiplied by one linear factor, 1 + alfa * (fabTemperature -
 * obsTemperature), and orientation is kept. Curved slits are left unchanged. The inherited list
 * loop in SlitListProcess dispatches each slit to the matching overload here.
 */
package es.telnotra.osiris.maskdesigner.process;

import es.telnotra.osiris.maskdesigner.slits.CircularSlit;
import es.telnotra.osiris.maskdesigner.slits.CurvedSlit;
import es.telnotra.osiris.maskdesigner.slits.ManufacturingSlit;
import es.telnotra.osiris.maskdesigner.slits.RectangularSlit;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDRectangle;

import java.awt.geom.Point2D;

/**
 * This class transform the mask slits geometry when is used in different
 * temperature than is manufactured.
 */
public class MaskDilatationProcess extends SlitListProcess {

    /**
     * Only the difference between the two temperatures enters the scaling, so equal values give a
     * factor of exactly 1 and leave shapes unchanged.
     */
    private final double fabTemperature;
    private final double obsTemperature;

    /**
     * Constructor.
     *
     * @param fabTemperature Manufacturing temperature.
     * @param obsTemperature Temperature during observations.
     */
    public MaskDilatationProcess(double fabTemperature, double obsTemperature) {
        this.fabTemperature = fabTemperature;
        this.obsTemperature = obsTemperature;
    }

    @Override
    public boolean process(CurvedSlit slit) {
        // Returning true keeps the inherited list loop going, since that loop stops at the first
        // slit whose processing returns false.
        return true;
    }

    @Override
    public boolean process(RectangularSlit slit) {
        ManufacturingSlit manufSlit = slit.getManufacturingSlit();
        MDRectangle rectangle = (MDRectangle) manufSlit.getManufacturingShape();
        double rectWidth = rectangle.getW();
        double rectHeight = rectangle.getH();
        double rectOrientation = rectangle.getOrientation();
        Point2D.Double rectPosition = rectangle.getPosition();
        double rectPosX = rectPosition.x;
        double rectPosY = rectPosition.y;
        // The sign is reversed so a warmer observation shrinks the cut shape. For example, fab 20
        // and obs 0 give incrTemp 20 and a factor of 1 + 23.4e-6 * 20 = 1.000468, so a width of 10
        // becomes 10.00468.
        double incrTemp = -(obsTemperature - fabTemperature);
        double alfa = 23.4e-6;

        double newWidth = rectWidth * (1 + (alfa * incrTemp));
        double newHeight = rectHeight * (1 + (alfa * incrTemp));
        double newOrientation = rectOrientation;

        // The position is scaled from the origin as well
        double newPosX = rectPosX * (1 + (alfa * incrTemp));
        double newPosY = rectPosY * (1 + (alfa * incrTemp));
        Point2D.Double newPos = new Point2D.Double(newPosX, newPosY);

        // Writes back into the shape held by the manufacturing slit, so every further call scales
        // the already scaled values again.
        rectangle.setParameters(newPos, newOrientation, newWidth, newHeight);

        return true;
    }

    @Override
    public boolean process(CircularSlit slit) {
        ManufacturingSlit manufSlit = slit.getManufacturingSlit();
        MDEllipse ellipse = (MDEllipse) manufSlit.getManufacturingShape();
        double ellipseWidth = ellipse.getW();
        double ellipseHeight = ellipse.getH();
        double ellipseOrientation = ellipse.getOrientation();
        Point2D.Double ellipsePosition = ellipse.getPosition();
        double ellipsePosX = ellipsePosition.x;
        double ellipsePosY = ellipsePosition.y;

        double incrTemp = -(obsTemperature - fabTemperature); // Si la temperatura de observacion es mas alta que la de fabricacion la multiplicación debe ser negativa
        double alfa = 23.4e-6;

        // Width and height get the same factor as the rectangle case, so a circle stays circular
        // and only its size and distance from the origin change.
        double newWidth = ellipseWidth * (1 + (alfa * incrTemp));
        double newHeight = ellipseHeight * (1 + (alfa * incrTemp));
        double newOrientation = ellipseOrientation;
        double newPosX = ellipsePosX * (1 + (alfa * incrTemp));
        double newPosY = ellipsePosY * (1 + (alfa * incrTemp));
        Point2D.Double newPos = new Point2D.Double(newPosX, newPosY);

        ellipse.setParameters(newPos, newOrientation, newWidth, newHeight);

        return true;
    }
}
