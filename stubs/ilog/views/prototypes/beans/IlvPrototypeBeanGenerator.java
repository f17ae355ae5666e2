/*
 * Stand-in of the graphics library class ilog.views.prototypes.beans.IlvPrototypeBeanGenerator,
 * written from the project's callers (ilog/views/composer's bean wizard and prototype icons).
 * Keeps the options of a bean generation (kept between runs in the user preferences) and makes
 * prototype icons. It holds no generator of bean sources: generation, compilation and jar
 * making refuse with an IOException.
 */
package ilog.views.prototypes.beans;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

public class IlvPrototypeBeanGenerator {
    private static final Preferences OPTIONS = Preferences.userNodeForPackage(IlvPrototypeBeanGenerator.class);

    private String prototypeName;
    private String directory;
    private String packageName;
    private String baseClass;
    private String classPath;
    private String javaCompiler;
    private String jarCommand;
    private String defaultIcon;
    private boolean generatingIcons;
    private boolean makingJar;
    private boolean usingAutoIcons;
    private int iconHints;
    private int iconMargin;
    private int iconShadowThickness;
    private final Map<String, String> iconFiles = new HashMap<>();
    private int beanCount;

    public IlvPrototypeBeanGenerator() {
        reset();
    }

    /** Back to the options written last (or the defaults). */
    public void reset() {
        directory = OPTIONS.get("directory", System.getProperty("user.dir"));
        packageName = OPTIONS.get("packageName", "");
        baseClass = OPTIONS.get("baseClass", "");
        classPath = OPTIONS.get("classPath", "");
        javaCompiler = OPTIONS.get("javaCompiler", "javac");
        jarCommand = OPTIONS.get("jarCommand", "jar");
        generatingIcons = OPTIONS.getBoolean("generatingIcons", true);
        makingJar = OPTIONS.getBoolean("makingJar", true);
        beanCount = 0;
    }

    /** Keeps the options for the next run. */
    public void writeOptions() {
        OPTIONS.put("directory", directory);
        OPTIONS.put("packageName", packageName);
        OPTIONS.put("baseClass", baseClass);
        OPTIONS.put("classPath", classPath);
        OPTIONS.put("javaCompiler", javaCompiler);
        OPTIONS.put("jarCommand", jarCommand);
        OPTIONS.putBoolean("generatingIcons", generatingIcons);
        OPTIONS.putBoolean("makingJar", makingJar);
    }

    private static IOException refused() {
        return new IOException("The graphics-library stand-in does not generate beans");
    }

    public void generateBean(IlvPrototype prototype, String className) throws IOException {
        throw refused();
    }

    public void generateBeans(IlvPrototypeLibrary library) throws IOException {
        throw refused();
    }

    public void generateBeanIcons() throws IOException {
        throw refused();
    }

    public String compile() throws IOException {
        throw refused();
    }

    public void copyDataFiles() throws IOException {
        throw refused();
    }

    public String makeJar() throws IOException {
        throw refused();
    }

    /** Asks a running generation to stop; nothing runs in the stand-in. */
    public void stop() {
    }

    public int getBeanCount() {
        return beanCount;
    }

    /** A size x size icon of prototype on background, inside the icon margin, with its shadow. */
    public Image getIcon(IlvPrototype prototype, int size, Color background) {
        // The prototype argument is ignored: the icon holds only the background square and its
        // darker shadow frame, unlike the library class, which draws the prototype inside the
        // icon.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(iconMargin, iconMargin, size - 2 * iconMargin, size - 2 * iconMargin);
        g.setColor(background.darker());
        for (int i = 0; i < iconShadowThickness; i++) {
            g.drawRect(iconMargin + i, iconMargin + i, size - 2 * (iconMargin + i) - 1, size - 2 * (iconMargin + i) - 1);
        }
        g.dispose();
        return image;
    }

    public String getPrototypeName() {
        return prototypeName;
    }

    public void setPrototypeName(String name) {
        prototypeName = name;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getBaseClass() {
        return baseClass;
    }

    public void setBaseClass(String baseClass) {
        this.baseClass = baseClass;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getJavaCompiler() {
        return javaCompiler;
    }

    public void setJavaCompiler(String javaCompiler) {
        this.javaCompiler = javaCompiler;
    }

    public String getJarCommand() {
        return jarCommand;
    }

    public void setJarCommand(String jarCommand) {
        this.jarCommand = jarCommand;
    }

    public void setDefaultIcon(String file) {
        defaultIcon = file;
    }

    public String getIconFile(String prototype) {
        return iconFiles.getOrDefault(prototype, defaultIcon);
    }

    public void setIconFile(String prototype, String file) {
        iconFiles.put(prototype, file);
    }

    public boolean isGeneratingIcons() {
        return generatingIcons;
    }

    public void setGeneratingIcons(boolean on) {
        generatingIcons = on;
    }

    public boolean isMakingJar() {
        return makingJar;
    }

    public void setMakingJar(boolean on) {
        makingJar = on;
    }

    public boolean isUsingAutoIcons() {
        return usingAutoIcons;
    }

    public void setUsingAutoIcons(boolean on) {
        usingAutoIcons = on;
    }

    public int getIconHints() {
        return iconHints;
    }

    public void setIconHints(int hints) {
        iconHints = hints;
    }

    public int getIconMargin() {
        return iconMargin;
    }

    public void setIconMargin(int margin) {
        iconMargin = margin;
    }

    public int getIconShadowThickness() {
        return iconShadowThickness;
    }

    public void setIconShadowThickness(int thickness) {
        iconShadowThickness = thickness;
    }
}
