/*
 * Holds one mask's identifier and its ordered list of slits, and writes the mask as an XML element
 * named Mask in three output structures (MDP, MDFX, CDFX). Each export creates the element with an
 * id attribute taken from the identifier. It then appends, in list order, the node each slit
 * returns for that structure, and drops slits that return null.
 */
package es.telnotra.osiris.maskdesigner.masks;

import es.telnotra.osiris.maskdesigner.process.MaskDilatationProcess;
import es.telnotra.osiris.maskdesigner.slits.Slit;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mask {

    /**
     * Slits in insertion order, with duplicates allowed; this order fixes the order of child nodes
     * in every export.
     */
    private final ArrayList<Slit> slits = new ArrayList<>();
    // Identificador de la máscara
    private final String ident;

    public Mask(String ident) {
        this.ident = ident;
    }

    // remove all elements from the slit  list
    public void flush() {
        slits.clear();
    }

    public boolean add(Slit s) {
        return this.slits.add(s);
    }

    public boolean remove(Slit s) {
        // Removes only the first element equal to s, and returns false if none matched, leaving
        // the list unchanged.
        return this.slits.remove(s);
    }

    public ArrayList<Slit> getSlits() {
        // Returns the live list, not a copy, so changes made by the caller alter this mask and its
        // exports.
        return slits;
    }

    public String getIdent() {
        return ident;
    }

// ============================================== Exportations ======================================
    // Creation of a Mask node of the MDP structure
    public Element toMDP(Document doc) {
        Element ret = doc.createElement("Mask");
        // Attributes
        ret.setAttribute("id", ident);
        if (this.getSlits() != null) {
            for (int i = 0; i < this.getSlits().size(); i++) {
                Slit thisSlit = this.getSlits().get(i);
                // The false flag is passed unchanged for every slit; a null result means the slit
                // adds nothing to this node.
                Node osiXML = thisSlit.toMDP(doc, false);
                if (osiXML != null) {
                    ret.appendChild(osiXML);
                }
            }
        }
        return ret;
    }

    // Creation of a Mask node of the MDF structure
    public Element toMDFX(Document doc) {
        Element ret = doc.createElement("Mask");
        // Attributes
        ret.setAttribute("id", ident);
        if (this.getSlits() != null) {
            for (int i = 0; i < this.getSlits().size(); i++) {
                Slit thisSlit = this.getSlits().get(i);
                Node osiXML = thisSlit.toMDFX(doc);
                if (osiXML != null) {
                    ret.appendChild(osiXML);
                }
            }
        }
        return ret;
    }

    // Creation of a Mask node of the CDF structure
    public Element toCDFX(Document doc, MaskDilatationProcess dilatation) {
        Element ret = doc.createElement("Mask");
        // Attributes
        ret.setAttribute("id", ident);
        if (this.getSlits() != null) {
            for (int i = 0; i < this.getSlits().size(); i++) {
                Slit thisSlit = this.getSlits().get(i);
                // The same dilatation process is handed to every slit of the mask.
                Node osiXML = thisSlit.toCDFX(doc, dilatation);
                if (osiXML != null) {
                    ret.appendChild(osiXML);
                }
            }
        }
        return ret;
    }
}
