/* Stand-in for Java Advanced Imaging's javax.media.jai.JAI (not served by any registry): only what the Mask
 * Designer calls. create() builds a lazy RenderedOp node; the operations are those of RenderedOp. */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

public final class JAI {

    /** Accepted in the hints and ignored: this stand-in keeps each node's whole result instead of a tile cache. */
    public static final RenderingHints.Key KEY_TILE_CACHE = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return true;
        }
    };

    private JAI() {
    }

    public static RenderedOp create(String operationName, ParameterBlock parameters) {
        return create(operationName, parameters, null);
    }

    public static RenderedOp create(String operationName, ParameterBlock parameters, RenderingHints hints) {
        return new RenderedOp(operationName, parameters, hints);
    }
}
