/*
 * Holds a named sky target with a position and a proper motion, tied to an Observation that
 * supplies the conditions for projecting it to a given date. The two date projections read the
 * hour angle from the observation store and pressure, temperature and water-vapour pressure from
 * the project store, then pass them with the target data to CoordinateUtils. fromMDPNode and toMDP
 * use the same XML layout: Target holds Name, Position (x, y) and ProperMotion (ra, dec). A target
 * written by toMDP therefore parses back with the same numbers. An observation must be set before
 * either date projection is called.
 */
package es.telnotra.osiris.maskdesigner.slits;

import es.telnotra.osiris.maskdesigner.geometries.CoordinateUtils;
import es.telnotra.osiris.maskdesigner.log.LogSystem;
import es.telnotra.osiris.maskdesigner.observation.Observation;
import es.telnotra.osiris.maskdesigner.parameters.ObservationParamStore;
import es.telnotra.osiris.maskdesigner.parameters.ProjectParamStore;
import es.telnotra.osiris.opms.OsirisGrism;

import java.awt.geom.Point2D;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SlitTarget {
	private String name;
	private Point2D.Double position;
	/**
	 * x holds the RA component and y the Dec component, matching the ra and dec tags used in the
	 * XML.
	 */
	private Point2D.Double properMotion;
	/**
	 * Supplies the field centre, both parameter stores and the pre-imaging flag for the date
	 * projections.
	 */
	private Observation observation;
	
	/**
	 * Position and proper motion are stored by reference, so the caller's points are shared with
	 * this target and not copied.
	 */
	public SlitTarget(Observation observation, String name, Point2D.Double position, Point2D.Double properMotion){
		this.name=name;
		this.position=position;
		this.properMotion=properMotion;
		this.observation=observation;
	}
	
	public String getName(){
		return name;
	}
	
	public void setObservation(Observation observation){
		this.observation=observation;
	}
	
	public Point2D.Double getPosition(){
		return position;
	}
	
	public Point2D.Double getProperMotion(){
		return properMotion;
	}
	
	/**
	 * The isObservation flag and the pre-imaging flag are passed straight through, so how they
	 * change the result is decided inside CoordinateUtils.
	 */
	public Point2D.Double getPositionForDate(Date date, OsirisGrism grism, boolean isObservation){
		ObservationParamStore obsStore = observation.getObsStore();
		ProjectParamStore projectStore = observation.getProjectStore();
		return CoordinateUtils.calculatePositionForDate(observation.getCentre(),
				position,
				date,
				grism,
				obsStore.HourAngle,
				projectStore.ObsPressure,
				projectStore.ObsTemperature,
				projectStore.ObsWVPressure,
				getProperMotion(),
				isObservation,
				observation.getObsStore().isUsePreImaging()
				);
	}
	
	/**
	 * Takes the same inputs as getPositionForDate but calls the CoordinateUtils variant that
	 * leaves out precession.
	 */
	public Point2D.Double getPositionForDateWithoutPrecession(Date date, OsirisGrism grism, boolean isObservation){
		ObservationParamStore obsStore = observation.getObsStore();
		ProjectParamStore projectStore = observation.getProjectStore();
		return CoordinateUtils.calculatePositionForDateWithoutPrecession(observation.getCentre(),
				position,
				date,
				grism,
				obsStore.HourAngle,
				projectStore.ObsPressure,
				projectStore.ObsTemperature,
				projectStore.ObsWVPressure,
				getProperMotion(),
				isObservation,
				observation.getObsStore().isUsePreImaging()
				);
	}
	
	
	public void setName(String name){
		this.name=name;
	}
	
	public void setPosition(Point2D.Double position){
		this.position=position;
	}
	
	public void setProperMotion(Point2D.Double properMotion){
		this.properMotion=properMotion;
	}

	
	/**
	 * Child tags are matched case-insensitively, and if a tag repeats, the last one wins. A
	 * coordinate that fails to parse is logged and set to 0.0, so <x>abc</x> gives position.x =
	 * 0.0. Missing tags leave 0.0 and a null name. When tgt is null the method returns false and
	 * nothing is stored.
	 */
	public static boolean fromMDPNode(Node node, SlitTarget tgt){
		// These points are built fresh on each call, so tgt never shares them with earlier values
		// and absent coordinates default to 0.0.
		Point2D.Double position = new Point2D.Double();
		Point2D.Double properMotion = new Point2D.Double();
		String name = null;
		
		NodeList nl = node.getChildNodes();
		for(int i =0;i<nl.getLength();i++){
			if (nl.item(i).getNodeName().equalsIgnoreCase("Name")){
				name = nl.item(i).getTextContent();
			}
			if (nl.item(i).getNodeName().equalsIgnoreCase("Position")){
				NodeList nlPos = nl.item(i).getChildNodes();
				for(int j=0;j<nlPos.getLength();j++){
					String nodeName = nlPos.item(j).getNodeName();
					if (nodeName.equalsIgnoreCase("x")){
						try{
							position.x = Double.parseDouble(nlPos.item(j).getTextContent());
						} catch (NumberFormatException e){
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The center x value for the target must be a valid double.\n"+
									"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							position.x = 0.0;
						}
					}
					if (nodeName.equalsIgnoreCase("y")){
						try{
							position.y = Double.parseDouble(nlPos.item(j).getTextContent());
						} catch (NumberFormatException e){
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The center y value for the target must be a valid double.\n"+
									"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							position.y = 0.0;
						}
					}
				}
			}
			if (nl.item(i).getNodeName().equalsIgnoreCase("ProperMotion")){
				NodeList nlPro = nl.item(i).getChildNodes();
				for(int j=0;j<nlPro.getLength();j++){
					String nodeName = nlPro.item(j).getNodeName();
					if (nodeName.equalsIgnoreCase("ra")){
						try{
							properMotion.x = Double.parseDouble(nlPro.item(j).getTextContent());
						} catch (NumberFormatException e){
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The properMotion x value for the target must be a valid double.\n"+
									"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							properMotion.x = 0.0;
						}
					}
					if (nodeName.equalsIgnoreCase("dec")){
						try{
							properMotion.y = Double.parseDouble(nlPro.item(j).getTextContent());
						} catch (NumberFormatException e){
							LogSystem.log.error(e.getLocalizedMessage(), null);
							String message = "The properMotion y value for the target must be a valid double.\n"+
									"The value will be set to 0.0";
							LogSystem.log.warn(message, null);
							properMotion.y = 0.0;
						}
					}
				}
			}
		}
		// All three values are applied together after the loop, replacing whatever tgt held
		// before.
		if (tgt!=null){
			tgt.setName(name);
			tgt.setPosition(position);
			tgt.setProperMotion(properMotion);
			return true;
		}
		return false;
	}
	
	/**
	 * Doubles are written with Double.toString, which Double.parseDouble in fromMDPNode reads back
	 * exactly. The element is created in doc but not attached, so the caller must append it.
	 */
	public Element toMDP(Document doc){
		Element ret = doc.createElement("Target");
		Element el;
		Element pos;
		el = doc.createElement("Name");
		el.setTextContent(getName());
		ret.appendChild(el);
		pos = doc.createElement("Position");
		el = doc.createElement("x");
		el.setTextContent(Double.toString(getPosition().x));
		pos.appendChild(el);
		el = doc.createElement("y");
		el.setTextContent(Double.toString(getPosition().y));
		pos.appendChild(el);
		ret.appendChild(pos);
		Element pro = doc.createElement("ProperMotion");
		el = doc.createElement("ra");
		el.setTextContent(Double.toString(getProperMotion().x));
		pro.appendChild(el);
		el = doc.createElement("dec");
		el.setTextContent(Double.toString(getProperMotion().y));
		pro.appendChild(el);
		ret.appendChild(pro);
		
		return ret;
	}
	
	
	/**
	 * Shows the target by its name alone, and gives null when no name is set.
	 */
	@Override
	public String toString(){
		return getName();
	}
	
}
