/*
 * Stand-in of the graphics library class ilog.views.prototypes.beans.IlvPrototypeBeanGenerator, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.prototypes.beans;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import java.awt.Image;
import java.awt.SystemColor;

public class IlvPrototypeBeanGenerator {
    private String baseClass;
    private double beanCount;
    private String classPath;
    private String defaultIcon;
    private String directory;
    private boolean generatingIcons;
    private int iconHints;
    private int iconMargin;
    private int iconShadowThickness;
    private Object jarCommand;
    private Object javaCompiler;
    private boolean makingJar;
    private String packageName;
    private String prototypeName;
    private boolean usingAutoIcons;
    public IlvPrototypeBeanGenerator() {
    }
    public String compile() {
        return null;
    }
    public void copyDataFiles() {
    }
    public void generateBean(IlvPrototype prototype, Object obj) {
    }
    public void generateBeanIcons() {
    }
    public void generateBeans(IlvPrototypeLibrary prototypeLibrary) {
    }
    public String getBaseClass() {
        return baseClass;
    }
    public double getBeanCount() {
        return beanCount;
    }
    public String getClassPath() {
        return classPath;
    }
    public String getDirectory() {
        return directory;
    }
    public Image getIcon(IlvPrototype prototype, int n, SystemColor systemColor) {
        return null;
    }
    public String getIconFile(String str) {
        return null;
    }
    public int getIconHints() {
        return iconHints;
    }
    public int getIconMargin() {
        return iconMargin;
    }
    public int getIconShadowThickness() {
        return iconShadowThickness;
    }
    public Object getJarCommand() {
        return jarCommand;
    }
    public Object getJavaCompiler() {
        return javaCompiler;
    }
    public String getPackageName() {
        return packageName;
    }
    public String getPrototypeName() {
        return prototypeName;
    }
    public boolean isGeneratingIcons() {
        return generatingIcons;
    }
    public boolean isMakingJar() {
        return makingJar;
    }
    public boolean isUsingAutoIcons() {
        return usingAutoIcons;
    }
    public String makeJar() {
        return null;
    }
    public void reset() {
    }
    public void setBaseClass(String str) {
        this.baseClass = str;
    }
    public void setClassPath(String str) {
        this.classPath = str;
    }
    public void setDefaultIcon(String str) {
        this.defaultIcon = str;
    }
    public void setDirectory(String str) {
        this.directory = str;
    }
    public void setGeneratingIcons(boolean flag) {
        this.generatingIcons = flag;
    }
    public void setIconFile(String str1, String str2) {
    }
    public void setIconHints(int n) {
        this.iconHints = n;
    }
    public void setIconMargin(int n) {
        this.iconMargin = n;
    }
    public void setIconShadowThickness(int n) {
        this.iconShadowThickness = n;
    }
    public void setJarCommand(String str) {
        this.jarCommand = (Object) str;
    }
    public void setJavaCompiler(String str) {
        this.javaCompiler = (Object) str;
    }
    public void setMakingJar(boolean flag) {
        this.makingJar = flag;
    }
    public void setPackageName(String str) {
        this.packageName = str;
    }
    public void setPrototypeName(Object obj) {
        this.prototypeName = (String) obj;
    }
    public void setUsingAutoIcons(boolean flag) {
        this.usingAutoIcons = flag;
    }
    public void stop() {
    }
    public void writeOptions() {
    }
}
