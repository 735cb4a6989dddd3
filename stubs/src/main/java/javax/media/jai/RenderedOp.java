/* Stand-in for Java Advanced Imaging's javax.media.jai.RenderedOp (not served by any registry): only what the Mask
 * Designer calls. A node of an operation chain, rendered on first use into a BufferedImage: "fileload" (filename),
 * "rotate" (angle, radians; the result is moved to the origin), "scale" (xScale, yScale; nearest neighbour) and
 * "rescale" (constants, offsets per colour band). setParameterBlock re-renders this node and every node after it
 * and tells the property change listeners (the display). */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.RescaleOp;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;

public class RenderedOp implements RenderedImage {

    private final String operationName;
    private ParameterBlock parameterBlock;
    private BufferedImage rendering;
    private final ArrayList<RenderedOp> sinks = new ArrayList<RenderedOp>();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /** The hints are accepted and ignored. */
    RenderedOp(String operationName, ParameterBlock parameterBlock, RenderingHints hints) {
        this.operationName = operationName.toLowerCase();
        this.parameterBlock = parameterBlock;
        link(true);
    }

    /** New parameters (or the same block, changed): this node and the nodes using it render again. */
    public void setParameterBlock(ParameterBlock newParameterBlock) {
        link(false);
        parameterBlock = newParameterBlock;
        link(true);
        invalidate();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public BufferedImage getAsBufferedImage() {
        if (rendering == null)
            rendering = render();
        return rendering;
    }

    private void link(boolean add) {
        for (int i = 0; i < parameterBlock.getNumSources(); i++) {
            if (parameterBlock.getSource(i) instanceof RenderedOp) {
                RenderedOp source = (RenderedOp) parameterBlock.getSource(i);
                if (add)
                    source.sinks.add(this);
                else
                    source.sinks.remove(this);
            }
        }
    }

    private void invalidate() {
        rendering = null;
        for (RenderedOp sink : sinks)
            sink.invalidate();
        listeners.firePropertyChange("Rendering", null, this);
    }

    private Object parameter(String name) {
        return ((ParameterBlockJAI) parameterBlock).getObjectParameter(name);
    }

    private BufferedImage source() {
        Object source = parameterBlock.getSource(0);
        if (source instanceof RenderedOp)
            return ((RenderedOp) source).getAsBufferedImage();
        if (source instanceof BufferedImage)
            return (BufferedImage) source;
        RenderedImage image = (RenderedImage) source;
        WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(image.getWidth(),
                image.getHeight());
        image.copyData(raster);
        return new BufferedImage(image.getColorModel(), raster, image.getColorModel().isAlphaPremultiplied(), null);
    }

    private BufferedImage render() {
        switch (operationName) {
            case "fileload":
                return load((String) parameter("filename"));
            case "rotate":
                return rotate(source(), ((Number) parameter("angle")).doubleValue());
            case "scale":
                return scale(source(), ((Number) parameter("xScale")).doubleValue(),
                        ((Number) parameter("yScale")).doubleValue());
            case "rescale":
                return rescale(source(), (double[]) parameter("constants"), (double[]) parameter("offsets"));
            default:
                throw new IllegalArgumentException("Unknown operation " + operationName);
        }
    }

    private static BufferedImage load(String fileName) {
        BufferedImage read;
        try {
            read = ImageIO.read(new File(fileName));
        } catch (IOException e) {
            throw new IllegalArgumentException("fileload: cannot read " + fileName + ": " + e.getMessage(), e);
        }
        if (read == null)
            throw new IllegalArgumentException("fileload: " + fileName + " is not an image");
        // one plain pixel layout for the operations after it (palette images cannot be rescaled)
        BufferedImage image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // The copy drawn here is always TYPE_INT_ARGB whatever the file holds, where JAI's
        // fileload keeps the decoded image's own colour model and layout.
        Graphics2D g = image.createGraphics();
        g.drawImage(read, 0, 0, null);
        g.dispose();
        return image;
    }

    private static BufferedImage rotate(BufferedImage src, double angle) {
        if (angle == 0)
            return src;
        AffineTransform rotation = AffineTransform.getRotateInstance(angle);
        Rectangle2D bounds = rotation.createTransformedShape(new Rectangle(src.getWidth(), src.getHeight()))
                .getBounds2D();
        BufferedImage dst = new BufferedImage((int) Math.round(bounds.getWidth()), (int) Math.round(bounds.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        // Shifting by the rotated bounds puts the result's corner at the origin, where JAI's
        // rotate keeps the rotated position, so its minX and minY can be non-zero; here the turn
        // is also always about the origin.
        g.translate(-bounds.getX(), -bounds.getY());
        g.transform(rotation);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return dst;
    }

    private static BufferedImage scale(BufferedImage src, double xScale, double yScale) {
        if (xScale == 1 && yScale == 1)
            return src;
        int width = Math.max(1, (int) Math.round(src.getWidth() * xScale));
        int height = Math.max(1, (int) Math.round(src.getHeight() * yScale));
        BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(src, 0, 0, width, height, null);
        g.dispose();
        return dst;
    }

    private static BufferedImage rescale(BufferedImage src, double[] constants, double[] offsets) {
        int bands = src.getColorModel().getNumColorComponents();
        float[] factors = new float[bands];
        float[] shifts = new float[bands];
        boolean identity = true;
        for (int i = 0; i < bands; i++) {
            // A band past the end of an array takes its last entry, where JAI applies entry 0 to
            // every band when the array is shorter than the band count; only colour bands get a
            // factor here, so RescaleOp leaves alpha as is, while JAI rescales every band, alpha
            // included.
            factors[i] = (float) constants[Math.min(i, constants.length - 1)];
            shifts[i] = (float) offsets[Math.min(i, offsets.length - 1)];
            identity &= factors[i] == 1 && shifts[i] == 0;
        }
        if (identity)
            return src;
        return new RescaleOp(factors, shifts, null).filter(src, null);
    }

    // RenderedImage: the rendering's

    @Override
    public Vector<RenderedImage> getSources() {
        Vector<RenderedImage> sources = new Vector<RenderedImage>();
        for (int i = 0; i < parameterBlock.getNumSources(); i++)
            if (parameterBlock.getSource(i) instanceof RenderedImage)
                sources.add((RenderedImage) parameterBlock.getSource(i));
        return sources;
    }

    @Override
    public Object getProperty(String name) {
        return getAsBufferedImage().getProperty(name);
    }

    @Override
    public String[] getPropertyNames() {
        return getAsBufferedImage().getPropertyNames();
    }

    @Override
    public ColorModel getColorModel() {
        return getAsBufferedImage().getColorModel();
    }

    @Override
    public SampleModel getSampleModel() {
        return getAsBufferedImage().getSampleModel();
    }

    @Override
    public int getWidth() {
        return getAsBufferedImage().getWidth();
    }

    @Override
    public int getHeight() {
        return getAsBufferedImage().getHeight();
    }

    @Override
    public int getMinX() {
        return 0;
    }

    @Override
    public int getMinY() {
        return 0;
    }

    @Override
    public int getNumXTiles() {
        return 1;
    }

    @Override
    public int getNumYTiles() {
        return 1;
    }

    @Override
    public int getMinTileX() {
        return 0;
    }

    @Override
    public int getMinTileY() {
        return 0;
    }

    @Override
    public int getTileWidth() {
        return getWidth();
    }

    @Override
    public int getTileHeight() {
        return getHeight();
    }

    @Override
    public int getTileGridXOffset() {
        return 0;
    }

    @Override
    public int getTileGridYOffset() {
        return 0;
    }

    @Override
    public Raster getTile(int tileX, int tileY) {
        return getAsBufferedImage().getTile(tileX, tileY);
    }

    @Override
    public Raster getData() {
        return getAsBufferedImage().getData();
    }

    @Override
    public Raster getData(Rectangle rect) {
        return getAsBufferedImage().getData(rect);
    }

    @Override
    public WritableRaster copyData(WritableRaster raster) {
        return getAsBufferedImage().copyData(raster);
    }
}
