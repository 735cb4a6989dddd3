/*
 * Models a 2D coordinate space tied to a shared reference space by polynomial mappings, one for
 * each direction; null matrices act as the identity. A point moves between two spaces by passing
 * through the reference: the source space's inverse mapping runs first, then this space's direct
 * mapping. A shape is converted by mapping its absolute points and then expressing them in the
 * frame of the converted center and angle, after which a shape of matching kind is rebuilt. A
 * Geometry is converted by applying this to each of its shapes while keeping their flags and
 * designated shapes. The stroke flatness is computed lazily by mapping a fixed length out of the
 * reference space.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import Jama.Matrix;

import es.telnotra.osiris.mdshapes.MDCubicCurve;
import es.telnotra.osiris.mdshapes.MDCubicCurveThickness;
import es.telnotra.osiris.mdshapes.MDEllipse;
import es.telnotra.osiris.mdshapes.MDPolygon;
import es.telnotra.osiris.mdshapes.MDQuadriLateral;
import es.telnotra.osiris.mdshapes.MDRectangle;
import es.telnotra.osiris.mdshapes.MDShape;
import es.telnotra.osiris.utils.PointUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class GeomSpace2D
{

	/**
	 * Each array holds two coefficient matrices, one giving the output x and one giving the output
	 * y. The direct matrices map reference coordinates into this space, and the inverse matrices
	 * map this space back to the reference.
	 */
	protected final Matrix[] directMatrix;
	protected final Matrix[] inverseMatrix;

	/**
	 * These indexes choose which matrix of a pair produces the x coordinate and which produces the
	 * y coordinate in computeCoordinates.
	 */
	private static int X_INDEX=0;
	private static int Y_INDEX=1;

	/**
	 * When this space is the source of convertAngle, this is the probe length, in this space's
	 * units, used to sample a direction.
	 */
	private final double localIncrement;


        /**
         * This flatness is a length given in reference units. getStrokeMaxFlatness converts it
         * into this space's units on first use.
         */
        private final double originStrokeMaxFlatness;
        private boolean strokeMaxFlatnessCalculated=false;
        private double strokeMaxFlatness;

	public GeomSpace2D(Matrix[] ref2ThisMatrix, Matrix[] this2RefMatrix,
		double localIncrement,double originStrokeMaxFlatness)
	{
            super();
            this.directMatrix = ref2ThisMatrix;
            this.inverseMatrix = this2RefMatrix;
            this.localIncrement=localIncrement;
            this.originStrokeMaxFlatness=originStrokeMaxFlatness;
	}

        /**
         * Maps the segment from (0,0) to (f,0), with f as the reference flatness, through the
         * direct mapping and returns its converted length. With null matrices the result is f;
         * with a map that doubles x, it is 2f.
         */
        private double calculateStrokeValue() {
            
            Point2D.Double strokePoint = this.convertPoint(new Point2D.Double(originStrokeMaxFlatness, 0), false);
            Point2D.Double originPoint = this.convertPoint(new Point2D.Double(0, 0), false);
            
            return strokePoint.distance(originPoint);
        }

        /**
         * The value is computed only once and then cached; the space's matrices are final, so the
         * cached value stays consistent with them.
         */
        public double getStrokeMaxFlatness() {
            if (strokeMaxFlatnessCalculated==false)
            {
                strokeMaxFlatness= this.calculateStrokeValue();
                strokeMaxFlatnessCalculated=true;
            }
            return strokeMaxFlatness;
        }

	/**
	 * @param point
	 * @return
	 */
	public boolean isValidFor(Point2D.Double point)
	{
		// The base space accepts every point; subclasses narrow the valid range.
		return true;
	}

	/**
	 * Check the validity on a shape
	 *
	 * @param shape
	 * @return
	 */
	public boolean isValidFor(MDShape shape)
	{
		// Every absolute point of the shape is checked
		Point2D.Double[] points = shape.getAbsolutePoints();

		// Stops at the first invalid point. A shape with no points counts as valid.
		for (int i = 0; i < points.length; i++)
		{
			if (!isValidFor(points[i]))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @param point
	 * @param inverse
	 * @return
	 */
	private Point2D.Double convertPoint(Point2D.Double point ,
		 boolean inverse)
	{
                Matrix[] matrix;
                // The inverse direction maps this space to the reference, and the direct direction
                // maps the reference to this space.
                if (inverse)
                {
                    matrix=this.inverseMatrix;
                }
                else
                {
                    matrix=this.directMatrix;
                }
                
                return this.computeCoordinates(matrix, point);
	}
        
        // Evaluates the polynomial whose coefficients of x^j * y^i are in row i, column j
        public Point2D.Double computeCoordinates(Matrix[] m, Point2D.Double p)
        {
            // A null array means the identity mapping.
            if (m != null)
            {
                Point2D.Double ret = new Point2D.Double(0, 0);
                // Both matrices are sized from m[0], so m[1] must have the same shape. For
                // example, if m[0] is [[a, b], [c, 0]], the new x is a + b·x + c·y: the cell (0,0)
                // gives a, (0,1) gives b·x and (1,0) gives c·y. Math.pow(0,0) is 1, so the
                // constant term survives at the origin.
                int rowCount = m[0].getRowDimension();
                int columnCount = m[0].getColumnDimension();

                for (int i = 0; i < rowCount; i++)
                {
                    for (int j = 0; j < columnCount; j++)
                    {
                        ret.x += m[X_INDEX].get(i, j) * Math.pow(p.x, j) * Math.pow(p.y, i);

                        ret.y += (m[Y_INDEX].get(i, j) * Math.pow(p.x, j) * Math.pow(p.y, i));

                    }
                }
                return ret;
            }
            else
            {
                // A copy is returned so that callers that transform the result in place leave the
                // input point untouched.
                return (Point2D.Double)p.clone();
            }
            
        }
	/**
	 * Convert point from one space to another
	 *
	 * @param fromPoint
	 * @param fromSpace
	 * @return
	 */
	public Point2D.Double convert(Point2D.Double fromPoint , 
                GeomSpace2D fromSpace)
	{
		// Within the same space no mapping is applied, so an exact copy results even when the two
		// matrices of a space do not invert each other exactly.
		if (this==fromSpace)
		{
			return (Point2D.Double)fromPoint.clone();	
		}
		// The point goes first from the source space into the reference, then from the reference
		// into this space.
		Point2D.Double refPoint = fromSpace.convertPoint(fromPoint , true);
                return this.convertPoint(refPoint , false);
	}

	/**
	 * Convert points from one space to another
	 *
	 * @param fromPoints
	 * @param fromSpace
	 * @return
	 */
	public Point2D.Double[] convert(Point2D.Double[] fromPoints , 
                GeomSpace2D fromSpace)
	{
                // The output keeps the input order; an empty input gives an empty array.
                Point2D.Double[] ret= new Point2D.Double[fromPoints.length];
                for (int i=0;i<fromPoints.length;i++)
                {
                    ret[i] = this.convert(fromPoints[i] , fromSpace);
                }
		return ret;
	}

	/**
	 * Convert an MDShape to the destination space
	 *
	 * @param fromShape
	 * @param fromSpace
	 * @return null for unsupported shapes
	 */
	public MDShape convert(MDShape fromShape , GeomSpace2D fromSpace)
	{

		// The center is taken in the source space; the thickness branch offsets it separately.
		Point2D.Double originCenter =(Point2D.Double) fromShape.getPosition().clone();
		
		// Its possible that the new center is outside its valid range
                Point2D.Double destCenter = this.convert(originCenter,fromSpace);
                // The angle is converted at the shape's own center, because with a non-linear
                // mapping a direction depends on where it is measured.
                double destOrient = this.convertAngle(fromShape.getOrientation(), fromSpace,originCenter);

		// Translating by the negated center and then rotating by the negated angle expresses each
		// converted point relative to destCenter, in a frame aligned with destOrient. The
		// translation must come first: rotating first would turn the points about the space's
		// origin instead.
		AffineTransform translation = new AffineTransform();
		translation.translate(-destCenter.x, -destCenter.y);

		AffineTransform rotation = new AffineTransform();
		rotation.rotate(-destOrient);
		
                // Stays null for any shape kind not handled below. The thickness-curve branch is
                // tested before the plain cubic-curve branch, so a shape that is an instance of
                // both takes the thickness branch.
                MDShape ret=null;
		if (fromShape instanceof MDRectangle)
		{
			MDRectangle thisFromShape = (MDRectangle) fromShape ;
			
			// The converted corners become a general quadrilateral, because a polynomial map need
			// not keep right angles or parallel sides.
			Point2D.Double[] points = thisFromShape.getAbsolutePoints();
                        Point2D.Double[] newPoints = this.convert(points,fromSpace);
                         

                        for (int j=0;j<newPoints.length;j++)
			{
                            newPoints[j] = (Point2D.Double) translation.transform(newPoints[j], newPoints[j]);
                            newPoints[j] = (Point2D.Double)rotation.transform(newPoints[j], newPoints[j]);
                        }

                        ret =new MDQuadriLateral(fromShape.getName(),
                                destCenter,
                                destOrient,
                                newPoints);
		}
                else if (fromShape instanceof MDEllipse)
                {
                    String name = fromShape.getName();
                    // An ellipse is converted through its rotated bounding rectangle. That
                    // rectangle is mapped as a quadrilateral, and the quadrilateral's best-fit
                    // rectangle then defines the new ellipse.
                    MDRectangle thisFromShape= fromShape.getRotatedBounds();
                    Point2D.Double[] points = thisFromShape.getAbsolutePoints();

                    Point2D.Double[] newPoints = this.convert(points,fromSpace);

                    for (int j=0;j<newPoints.length;j++)
                    {
                        newPoints[j] = (Point2D.Double) translation.transform(newPoints[j], newPoints[j]);
                        newPoints[j] = (Point2D.Double)rotation.transform(newPoints[j], newPoints[j]);
                    }

                    MDQuadriLateral quad = new MDQuadriLateral(name,
                                destCenter,
                                destOrient,
                                newPoints);
                    
                    MDRectangle rect = quad.getBestFitRectangle();
                    
                    ret = new MDEllipse(rect.getName(),rect);
                }
		else if (fromShape instanceof MDCubicCurveThickness)
		{
			MDCubicCurveThickness thisCurve = (MDCubicCurveThickness)fromShape;

			Point2D.Double[] origPoints= thisCurve.getAbsolutePoints();
			Point2D.Double[] newPoints = this.convert(origPoints,fromSpace);

			for (int j=0;j<newPoints.length;j++)
			{
                            newPoints[j] = (Point2D.Double) translation.transform(newPoints[j], newPoints[j]);
                            newPoints[j] = (Point2D.Double)rotation.transform(newPoints[j], newPoints[j]);
			}
			// The thickness is converted as a length: a point offset by the old thickness along
			// the source x axis from the shape's position is mapped, and its distance from the
			// converted center becomes the new thickness. With identity mappings, a position (px,
			// py) and thickness t give the point (px+t, py), and so t again.
			double newThickness=0;
			// Obtein thickness
			
			double oldThickness=thisCurve.getThickness();
			Point2D.Double thicknessPosition=(Point2D.Double)thisCurve.getPosition().clone();
			thicknessPosition.x+=oldThickness;
			
			Point2D.Double thicknessPositionConverted =this.convert(thicknessPosition, fromSpace);
			newThickness=PointUtils.distance(thicknessPositionConverted, destCenter);

			ret =new MDCubicCurveThickness(fromShape.getName(),
				destCenter,destOrient,newPoints,
				thisCurve.isClosed(),
				newThickness,this.getStrokeMaxFlatness());
		}
		else if (fromShape instanceof MDCubicCurve)
		{
			MDCubicCurve thisCurve = (MDCubicCurve)fromShape;

			Point2D.Double[] origPoints= thisCurve.getAbsolutePoints();
			Point2D.Double[] newPoints = this.convert(origPoints,fromSpace);

			for (int j=0;j<newPoints.length;j++)
			{
                            newPoints[j] = (Point2D.Double) translation.transform(newPoints[j], newPoints[j]);
                            newPoints[j] = (Point2D.Double)rotation.transform(newPoints[j], newPoints[j]);
			}
			ret =new MDCubicCurve(fromShape.getName(),
                               destCenter,
                               destOrient,newPoints,
                               thisCurve.isClosed(),
                               this.getStrokeMaxFlatness());
		}
                else if (fromShape instanceof MDPolygon)
		{
			MDPolygon thisPoly = (MDPolygon)fromShape;

			Point2D.Double[] origPoints= thisPoly.getAbsolutePoints();
			Point2D.Double[] newPoints = this.convert(origPoints,fromSpace);

			for (int j=0;j<newPoints.length;j++)
			{
                            newPoints[j] = (Point2D.Double) translation.transform(newPoints[j], newPoints[j]);
                            newPoints[j] = (Point2D.Double)rotation.transform(newPoints[j], newPoints[j]);
			}
			// Polygons take no flatness value; they keep only their closed state.
			ret =new MDPolygon(fromShape.getName(),destCenter,destOrient,newPoints,thisPoly.isClosed());
		}
		
                return ret;
	}

	/**
	 * @return the localIncrement
	 */
	public double getLocalIncrement() {
		return localIncrement;
	}

	/**
	 * Convert angle from the fromSpace to this one, the referencePoint is
	 * the position in the fromSpace where the angle will be converted
	 *
	 * @param fromAngle
	 * @param fromSpace
	 * @param referencePoint
	 * @return
	 */
	public double convertAngle(double fromAngle, GeomSpace2D fromSpace,
		Point2D.Double referencePoint)
	{
		// Within the same space the angle is returned unchanged, without probing.
		if (this==fromSpace)
		{
			return fromAngle;
		}
		// Try to calculate the increment vector of zero displacement 
		// to the new space
		double incrementX = Math.cos(fromAngle)* fromSpace.getLocalIncrement();
		double incrementY = Math.sin(fromAngle)* fromSpace.getLocalIncrement();

		Point2D.Double referencePoint2 = 
			new Point2D.Double(referencePoint.x+incrementX,
			referencePoint.y+incrementY);

		// Convert the two points
		Point2D.Double[] referencePoints = {referencePoint,referencePoint2};
		Point2D.Double[] convertedPoints= this.convert(referencePoints,fromSpace);

		// Calculate new real angle
		incrementX= convertedPoints[1].x- convertedPoints[0].x;
		incrementY= convertedPoints[1].y- convertedPoints[0].y;
                
		// The result lies in the range (-π, π], whatever the range of the input angle.
		return Math.atan2(incrementY,incrementX);
	}
	
	/**
	 * Convert geometry to the destination space
	 * 
	 * @param fromGeom
	 * @return
	 */
	public Geometry convert(Geometry fromGeom)
	{
		// The same instance is returned, not a copy, so the caller and the source share its
		// shapes.
		if (fromGeom.getSpace() ==this)
		{
			return fromGeom;
		}
		
		Geometry ret = new Geometry(this);
		
		// Create geometries other than reference
		for (int i=0;i<fromGeom.getMdShapes().size();i++)
		{
			MDShape thisShape = fromGeom.getMdShapes().get(i).shape;
			
			MDShape newShape = this.convert(thisShape, fromGeom.getSpace());
			// Shapes keep their order and definition flags. A converted shape is kept even when
			// addMDShape reports its position invalid for this space.
			ret.addMDShape(newShape,fromGeom.getMdShapes().get(i).definitionFlag);
			
			// Copy calculation and definition shape
			if (fromGeom.getCalculationShape() ==thisShape)
			{
				ret.setCalculationShape(newShape);
			}
			if (fromGeom.getDefinitionShape() ==thisShape)
			{
				ret.setDefinitionShape(newShape);
			}
		}
		
		return ret;
	}


}
