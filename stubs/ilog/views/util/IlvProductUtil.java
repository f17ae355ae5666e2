/*
 * Stand-in of the graphics library class ilog.views.util.IlvProductUtil, written from its one
 * caller (GraphicsViewerFrame). The licence check of a deployed application. The stand-in
 * holds no licence of the product, so the check always refuses.
 */
package ilog.views.util;

public class IlvProductUtil {
    private IlvProductUtil() {
    }

    /**
     * Declares that the application is a deployment of product, which needs a deployment
     * licence. No deployment licence is installed, so this always throws.
     */
    public static void DeploymentLicenseRequired(String product) {
        throw new IllegalStateException("No deployment licence is installed for " + product);
    }
}
