package es.telnotra.osiris.maskdesigner.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Splits a mask file (MDFX or CDFX) that holds several masks into one file
 * per mask: each file keeps the other nodes of the document (editor, project,
 * observation...) and the 'Masks' node with that mask only. The file of mask
 * 'id' is named after the whole one: base.ext gives base_id.ext.
 */
public class MaskXMLSplitter {

    public static void splitInFiles(Document doc, String absolutePath) throws Exception {
        Element root = doc.getDocumentElement();
        NodeList rootChildren = root.getChildNodes();
        // Find the masks
        Node masksNode = null;
        for (int i = 0; i < rootChildren.getLength(); i++) {
            if (rootChildren.item(i).getNodeName().equalsIgnoreCase("Masks")) {
                masksNode = rootChildren.item(i);
            }
        }
        if (masksNode == null) {
            return;
        }
        int dot = absolutePath.lastIndexOf('.');
        if (dot < absolutePath.lastIndexOf(File.separatorChar)) {
            dot = -1;
        }
        String base = (dot >= 0) ? absolutePath.substring(0, dot) : absolutePath;
        String extension = (dot >= 0) ? absolutePath.substring(dot) : "";

        NodeList masks = masksNode.getChildNodes();
        for (int m = 0; m < masks.getLength(); m++) {
            Node mask = masks.item(m);
            if (!mask.getNodeName().equalsIgnoreCase("Mask")) {
                continue;
            }
            // A document with the same nodes and only this mask
            Document maskDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element maskRoot = maskDoc.createElement(root.getNodeName());
            for (int i = 0; i < rootChildren.getLength(); i++) {
                Node child = rootChildren.item(i);
                if (child == masksNode) {
                    Element newMasksNode = maskDoc.createElement(masksNode.getNodeName());
                    newMasksNode.appendChild(maskDoc.importNode(mask, true));
                    maskRoot.appendChild(newMasksNode);
                } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                    maskRoot.appendChild(maskDoc.importNode(child, true));
                }
            }
            maskDoc.appendChild(maskRoot);

            String id = ((Element) mask).getAttribute("id");
            File maskFile = new File(base + "_" + id + extension);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(maskDoc), new StreamResult(maskFile));
        }
    }
}
