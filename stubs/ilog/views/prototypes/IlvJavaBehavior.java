/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvJavaBehavior, written from the
 * project's callers (ilog/views/composer). A behavior written as a Java class, loaded with the class loader set here.
 */
package ilog.views.prototypes;

public class IlvJavaBehavior extends IlvSingleBehavior {
    private static ClassLoader classLoader = IlvJavaBehavior.class.getClassLoader();

    protected IlvJavaBehavior(String name) {
        super(name);
    }

    public static void setClassLoader(ClassLoader loader) {
        classLoader = loader;
    }
}
