/* Stand-in for Java Advanced Imaging's javax.media.jai.ParameterBlockJAI (not served by any registry): only what
 * the Mask Designer calls. Sources as in java.awt's ParameterBlock; parameters by name, with the defaults of the
 * operations RenderedOp knows. */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterBlockJAI extends ParameterBlock {

    private final String operationName;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public ParameterBlockJAI(String operationName) {
        this.operationName = operationName.toLowerCase();
        switch (this.operationName) {
            case "fileload":
                parameters.put("filename", null);
                break;
            case "rotate":
                parameters.put("angle", 0.0f);
                break;
            case "scale":
                parameters.put("xScale", 1.0f);
                parameters.put("yScale", 1.0f);
                break;
            case "rescale":
                parameters.put("constants", new double[] {1.0});
                parameters.put("offsets", new double[] {0.0});
                break;
            default:
                throw new IllegalArgumentException("Unknown operation " + operationName);
        }
    }

    public ParameterBlockJAI setParameter(String name, Object value) {
        if (!parameters.containsKey(name))
            throw new IllegalArgumentException(operationName + " has no parameter " + name);
        parameters.put(name, value);
        return this;
    }

    public Object getObjectParameter(String name) {
        return parameters.get(name);
    }
}
