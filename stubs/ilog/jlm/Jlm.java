/*
 * Stand-in of ilog.jlm.Jlm, the licence manager of the graphics library, written from its one
 * caller (GraphicsViewerFrame). It only records which products the application names; it
 * grants nothing (see IlvProductUtil.DeploymentLicenseRequired, which refuses).
 */
package ilog.jlm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Jlm {
    private static final List<String> hintedProducts = new ArrayList<>();

    private Jlm() {
    }

    /** Notes the products whose licence keys the application will ask for. */
    public static synchronized void hintForProduct(String[] products) {
        hintedProducts.addAll(Arrays.asList(products));
    }
}
