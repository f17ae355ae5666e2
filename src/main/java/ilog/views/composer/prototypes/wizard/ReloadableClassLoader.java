package ilog.views.composer.prototypes.wizard;

import java.util.Hashtable;

/**
 *
 * A custom class loader, which does not otherwise interfere with
 * normal class loading.  This class loader is also used to re-load a
 * class.  For more information, see the JDK documentation for
 * java.lang.ClassLoader.
 *
 */
class ReloadableClassLoader extends ClassLoader {

  /**
   * Classes defined or found by this loader, by name; a later reloadClass replaces the entry so
   * loadClass returns the newest definition.
   */
  private Hashtable<String, Class<?>> classes = new Hashtable<String, Class<?>> ();

  synchronized void reloadClass(String className, byte[] classData) {
    try {
      // Any failure to define the class is swallowed, leaving the previous entry in the map
      // unchanged.
      Class<?> c = super.defineClass(className, classData, 0, classData.length);
      super.resolveClass(c);
      classes.put(className,c);
    }
    catch (Exception e) {
    }
  }

  /**
   * resolveIt is ignored. Names not yet cached are taken from the system class loader and cached,
   * so a later lookup never goes back to it.
   */
  public synchronized Class<?> loadClass(String className, boolean resolveIt)
    throws ClassNotFoundException {
    Class<?> c = (Class<?>) classes.get(className);
    if (c == null) {
      c = super.findSystemClass(className);
      classes.put(className,c);
    }
    return c;
  }

}
