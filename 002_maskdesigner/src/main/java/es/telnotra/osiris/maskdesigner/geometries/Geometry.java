/*
 * Groups the shapes of one space into an ordered list, each paired with a flag. It also tracks a
 * definition shape and a calculation shape; the first shape added becomes both unless the setters
 * replace them. toXML writes only the list of shapes with their flags.
 */
package es.telnotra.osiris.maskdesigner.geometries;

import es.telnotra.osiris.mdshapes.MDShape;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Geometry  {
	
	/**
	 * This inner class pairs a shape with a flag. The constructor's continuous argument is stored
	 * as definitionFlag, and toXML writes it under a "continuous" element.
	 */
	public class GeometryShape {
		public final MDShape shape;
		public final boolean definitionFlag;
		
		public GeometryShape (MDShape shape,boolean continuous)
		{
			this.shape=shape;
			this.definitionFlag=continuous;
		}
		
		public Element toXML(Document doc)
		{
			Element ret = doc.createElement("GeometryShape");
			Element continuousNode =doc.createElement("continuous");
			continuousNode.setTextContent(Boolean.toString(this.definitionFlag));
			ret.appendChild(continuousNode);
			
			Element shapeNode =this.shape.toXML(doc);
			ret.appendChild(shapeNode);
			
			return ret;
		}
	}
	
	private final GeomSpace2D space;
	/**
	 * getMdShapes returns this list itself, so changes made by callers alter the geometry.
	 */
	private final ArrayList<GeometryShape> mdShapes;
	private MDShape definitionShape;
	private MDShape calculationShape;
	
	public Geometry(GeomSpace2D space)
	{
		this.space =space;
		mdShapes = new ArrayList<>();
	}
	
	/**
	 * After a flush, the next shape added becomes the definition and calculation shape again.
	 */
	public void flush()
	{
		this.mdShapes.clear();
		this.definitionShape=null;
		this.calculationShape=null;
	}
	
	/**
	 * MD shape is always added; the first shape added becomes the
	 * definition and calculation shape.
	 * @param mdShape
	 * @param definitionFlag
	 * @return false if the shape position is not valid for the space
	 */
	public boolean addMDShape(MDShape mdShape, boolean definitionFlag)
	{
            Point2D.Double position = mdShape.getPosition();
            GeometryShape newGeomShape = new GeometryShape(mdShape,definitionFlag);
            if (definitionShape==null)
            {	definitionShape=mdShape;
            }
            if (calculationShape==null)
            {	calculationShape=mdShape;
            }
            
            // The shape is added before the validity check, so a false return still leaves it in
            // the list. ArrayList.add always returns true, so the result is true exactly when the
            // position is valid.
            boolean ret =mdShapes.add(newGeomShape);
            if (this.space.isValidFor(position))
            {
                return ret;
            }
            return false;
	}

	/**
	 * @return the definitionShape
	 */
	public MDShape getDefinitionShape() {
		return definitionShape;
	}

	/**
	 * @param definitionShape the definitionShape to set
	 */
	public void setDefinitionShape(MDShape definitionShape) {
		this.definitionShape = definitionShape;
	}

	/**
	 * @return the calculationShape
	 */
	public MDShape getCalculationShape() {
		return calculationShape;
	}

	/**
	 * @param calculationShape the calculationShape to set
	 */
	public void setCalculationShape(MDShape calculationShape) {
		this.calculationShape = calculationShape;
	}

	/**
	 * @return the space
	 */
	public GeomSpace2D getSpace() {
		return space;
	}

	/**
	 * @return the mdShapes
	 */
	public ArrayList<GeometryShape> getMdShapes() {
		return mdShapes;
	}
	
	/**
	 * The space and the designations of the definition and calculation shapes are not written.
	 */
	public Element toXML(Document doc,String tagName)
	{
		Element ret =doc.createElement(tagName);
		
		Element shapesNode = doc.createElement("MDShapes");
		for (int i =0; i<this.getMdShapes().size();i++)
		{
			Element shapeNode= this.getMdShapes().get(i).toXML(doc);
			shapesNode.appendChild(shapeNode);
		}
		
		ret.appendChild(shapesNode);
		
		
		return ret;
	}
}
