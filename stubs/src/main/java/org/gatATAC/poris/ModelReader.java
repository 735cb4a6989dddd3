/* Part of the stand-in for PORIS (not served by any registry): reads a model in the stand-in's own XML format.
 *
 * <PORIS>                                  root; other children (e.g. <Version>) are left to the program
 *   <SubSystem name="..." label="..."      the top system; label optional (default: the name)
 *       defaultMode="..." defaultValue="..."   optional: mode / value taken on activation (default: first allowed)
 *       invisible="true">                  optional: hidden in the editor unless invisible nodes are shown
 *     <Attribute name="...">text</Attribute>       on any node: free attributes (SNodeAttribute)
 *     <Mode name="..." label="..."
 *         values="v1 v2"                   the sub-system's values this mode allows (absent: all of them)
 *         subModes="m1 m2"                 the modes of direct sub-systems this mode allows (absent: none)
 *         defaultValue="..."/>             optional: the value taken on entering the mode
 *     <Value name="..." label="..."/>      a plain choice, usually with <Attribute> children
 *     <DoubleRange name="..." min="..." max="..." default="..."/>   data: a Double in [min, max]
 *     <Date name="..." default="yyyy-MM-dd HH:mm:ss"/>               data: a Date, UTC; no default: the current time
 *     <Text name="..." default="..." pattern="regex"/>               data: a String, optionally matching pattern
 *     <SubSystem ...> ... </SubSystem>     sub-systems, nested at will
 *   </SubSystem>
 * </PORIS>
 *
 * A sub-system with modes is active only under a parent mode listing one of them in subModes; a sub-system without
 * modes is active whenever its parent is and offers all its values. Names are matched exactly. */
package org.gatATAC.poris;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ModelReader {

    private ModelReader() {
    }

    /** The top sub-system of a model file; throws with the reason when the file cannot be read as a model. */
    public static SubSystem read(String fileName) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new File(fileName));
        for (Element child : elements(doc.getDocumentElement()))
            if (child.getTagName().equals("SubSystem"))
                return readSubSystem(child);
        throw new IllegalArgumentException("no <SubSystem> under the root element");
    }

    private static SubSystem readSubSystem(Element element) {
        SubSystem system = new SubSystem(name(element), element.getAttribute("label"),
                element.getAttribute("invisible").equals("true"));
        ArrayList<Element> modeElements = new ArrayList<Element>();
        for (Element child : elements(element)) {
            String tag = child.getTagName();
            if (tag.equals("Mode"))
                modeElements.add(child);
            else if (tag.equals("SubSystem"))
                system.getSubSystems().add(readSubSystem(child));
            else if (tag.equals("Attribute"))
                system.getAttributes().add(readAttribute(child));
            else
                system.getValues().add(readValue(child));
        }
        // modes last: they refer to the values and to the modes of the sub-systems
        for (Element child : modeElements)
            system.getModes().add(readMode(child, system));
        if (!element.getAttribute("defaultMode").isEmpty())
            system.setDefaultMode((Mode) find(system.getModes(), element.getAttribute("defaultMode"), element));
        if (!element.getAttribute("defaultValue").isEmpty())
            system.setDefaultValue((Value) find(system.getValues(), element.getAttribute("defaultValue"), element));
        return system;
    }

    private static Mode readMode(Element element, SubSystem owner) {
        Mode mode = new Mode(name(element), element.getAttribute("label"));
        mode.getSystems().add(owner);
        for (Element child : elements(element))
            if (child.getTagName().equals("Attribute"))
                mode.getAttributes().add(readAttribute(child));
        if (element.hasAttribute("values")) {
            for (String valueName : names(element.getAttribute("values")))
                mode.getValues().add(find(owner.getValues(), valueName, element));
        } else {
            mode.getValues().addAll(owner.getValues());
        }
        for (String subModeName : names(element.getAttribute("subModes"))) {
            SNode subMode = null;
            for (SNode sub : owner.getSubSystems())
                if (subMode == null)
                    subMode = ((SubSystem) sub).getModeFromName(subModeName);
            if (subMode == null)
                throw new IllegalArgumentException("mode " + mode.getName() + ": no sub-system of " + owner.getName()
                        + " has a mode " + subModeName);
            mode.getSubModes().add(subMode);
        }
        if (!element.getAttribute("defaultValue").isEmpty())
            mode.setDefaultValue((Value) find(mode.getValues(), element.getAttribute("defaultValue"), element));
        return mode;
    }

    private static Value readValue(Element element) {
        String tag = element.getTagName();
        String label = element.getAttribute("label");
        Value value;
        if (tag.equals("Value")) {
            value = new Value(name(element), label);
        } else if (tag.equals("DoubleRange")) {
            value = new ValueDoubleRange(name(element), label, number(element, "min"), number(element, "max"),
                    number(element, "default"));
        } else if (tag.equals("Date")) {
            String text = element.getAttribute("default");
            Date defaultDate = null;
            if (!text.isEmpty() && !text.equals("now")) {
                try {
                    defaultDate = ValueDate.formatter().parse(text);
                } catch (java.text.ParseException e) {
                    throw new IllegalArgumentException(name(element) + ": default date not " + ValueDate.FORMAT);
                }
            }
            value = new ValueDate(name(element), label, defaultDate);
        } else if (tag.equals("Text")) {
            value = new ValueString(name(element), label, element.getAttribute("default"),
                    element.hasAttribute("pattern") ? element.getAttribute("pattern") : null);
        } else {
            throw new IllegalArgumentException("unknown element <" + tag + ">");
        }
        for (Element child : elements(element))
            if (child.getTagName().equals("Attribute"))
                value.getAttributes().add(readAttribute(child));
        return value;
    }

    private static SNodeAttribute readAttribute(Element element) {
        return new SNodeAttribute(name(element), element.getTextContent().trim());
    }

    private static String name(Element element) {
        String name = element.getAttribute("name");
        if (name.isEmpty())
            throw new IllegalArgumentException("<" + element.getTagName() + "> without a name");
        return name;
    }

    private static double number(Element element, String attribute) {
        try {
            return Double.parseDouble(element.getAttribute(attribute));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name(element) + ": " + attribute + " is not a number");
        }
    }

    private static SNode find(ArrayList<SNode> nodes, String name, Element where) {
        SNode node = SubSystem.findByName(nodes, name);
        if (node == null)
            throw new IllegalArgumentException(name(where) + ": unknown " + name);
        return node;
    }

    private static String[] names(String list) {
        list = list.trim();
        return list.isEmpty() ? new String[0] : list.split("\\s+");
    }

    private static ArrayList<Element> elements(Element parent) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) nodes.item(i));
        return list;
    }
}
