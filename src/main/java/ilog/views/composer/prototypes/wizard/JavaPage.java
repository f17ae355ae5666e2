/*
 * Collects the class name and the names of the static setter and getter for the current prototype
 * property, and lets the user edit that class's Java source, which is then compiled and loaded.
 * enterPage fills in default parameters and tries to download an existing source from the graphics
 * server. If no local file exists after that, it writes a skeleton through generate, then loads
 * the file into the text area. As the user types, the document listener copies the three text
 * fields into wizard parameters. leavePage saves the text, runs compile behind a modal dialog,
 * installs the compiled class through a ReloadableClassLoader, uploads the source and class files
 * and deletes the local copies.
 */
package ilog.views.composer.prototypes.wizard;

import com.obvovel.util.Util;

import edu.norrovo.bsm.common.util.UserSettings;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvJavaBehavior;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A Wizard page to generate a Java script for prototypes.
 */
class JavaPage extends PrototypeWizardPage
  implements DocumentListener
{
  /** Serialization UID. */
  private static final long serialVersionUID = 7L;

  /**
   * Its trimmed text becomes the "className" parameter; when it is blank, Next is disabled.
   */
  private JTextField _className;
  /**
   * Setter name field; blank text or the literal "none" is stored as the "none" placeholder.
   */
  private JTextField _setName;
  /**
   * Getter name field, with the same "none" handling as the setter field.
   */
  private JTextField _getName;
  /**
   * Editable source, read from and written back to the simple-name .java file in the working
   * directory.
   */
  private JTextArea  _code;
  /**
   * Shared between compile's worker thread and the waiting UI thread: it is non-null only while
   * the compiler runs, so an early Stop can destroy the process.
   */
  private Process    _compileProcess;

  /**
   * Builds the page top to bottom: a three-part label and a text field each for the class, the
   * setter and the getter, then the code area in a scroll pane, with listeners attached last.
   */
  public void init() {
    vspace();
    BoxUtils.add(this,
                 I18N.Get("JavaPage_1572_Enter_the_name_of_the_"),
                 I18N.Get("JavaPage_1573_class"),
                 I18N.Get("JavaPage_1574__where_the_setter_getter_methods_are_defined_"));
    _className = new WTextField();
    add(_className);
    vspace(1);
    BoxUtils.add(this,
                 I18N.Get("JavaPage_1575_Enter_the_name_of_the_"),
                 I18N.Get("JavaPage_1576_setter"),
                 I18N.Get("JavaPage_1577__method_"));
    _setName = new WTextField();
    add(_setName);
    vspace(1);
    BoxUtils.add(this,
                 I18N.Get("JavaPage_1578_Enter_the_name_of_the_"),
                 I18N.Get("JavaPage_1579_getter"),
                 I18N.Get("JavaPage_1580__method_"));
    _getName = new WTextField();
    add(_getName);
    vspace();
    BoxUtils.add(this,
                 I18N.Get("JavaPage_1581_Enter_the_"),
                 I18N.Get("JavaPage_1582_code"),
                 I18N.Get("JavaPage_1583__of_the_class_"));
    _code = new JTextArea();
    add(new JScrollPane(_code));
    vspace();
    _className.getDocument().addDocumentListener(this);
    _setName.getDocument().addDocumentListener(this);
    _getName.getDocument().addDocumentListener(this);
  }

  /**
   * All three document callbacks forward to nameChanged, so inserts, removals and attribute
   * changes are treated alike.
   */
  public void insertUpdate(DocumentEvent e) {
    nameChanged(e);
  }

  public void removeUpdate(DocumentEvent e) {
    nameChanged(e);
  }

  public void changedUpdate(DocumentEvent e) {
    nameChanged(e);
  }

  /**
   * Finds the edited field by comparing the event's document with each field's document, then
   * mirrors its trimmed text into the matching parameter; for example, "  Foo " stores "Foo". A
   * blank class name only disables Next and leaves the previous "className" value in place.
   */
  private void nameChanged(DocumentEvent e) {
    if (e.getDocument() == _className.getDocument()) {
      String name = _className.getText().trim();
      if (name.equals("")) {
        setNextEnabled(false);
      } else {
        setNextEnabled(true);
        setParameter("className", name);
      }
    } else if (e.getDocument() == _setName.getDocument()) {
      String name = _setName.getText().trim();
      if (name.equals("") || name.equals("none")) {
        setParameter("setMethod", "none");
      } else {
        setParameter("setMethod", name);
      }
    } else if (e.getDocument() == _getName.getDocument()) {
      String name = _getName.getText().trim();
      if (name.equals("") || name.equals("none")) {
        setParameter("getMethod", "none");
      } else {
        setParameter("getMethod", name);
      }
    }
  }

  public boolean wantsEnter() {
    return true;
  }

  /**
   * A value counts as set only if GroupUtils.isInitialized accepts it, it is non-null and it is
   * not the "none" placeholder; enterPage uses this to decide which values get defaults.
   */
  private boolean isSet(String s) {
    return(GroupUtils.isInitialized(s) && s != null && !s.equals("none"));
  }

  /**
   * Drops any package prefix, so "a.b.Foo" and "Foo" both give "Foo.java" in the working
   * directory.
   */
  private String getJavaFileName(String className) {
    int dot = className.lastIndexOf('.');
    if (dot >= 0) {
      className = className.substring(dot + 1);
    }
    return className + ".java";
  }

  /**
   * Defaults fill only unset parameters: the class name comes from the group's name, the setter
   * name comes from the property with its first letter upper-cased ("value" gives "setValue"), and
   * the getter becomes "none". This needs a non-empty property name. Setting the fields afterwards
   * fires nameChanged, which stores the values back.
   */
  public void enterPage() {
    if (!isSet((String)getParameter("className"))) {
      setParameter("className", getGroup().getName());
    }
    if (!isSet((String)getParameter("setMethod"))) {
      setParameter("setMethod", "set" +
                   Character.toUpperCase(getProperty().charAt(0)) +
                   getProperty().substring(1));
    }
    if (!isSet((String)getParameter("getMethod"))) {
      setParameter("getMethod", "none");
    }
    _className.setText((String)getParameter("className"));
    _setName.setText((String)getParameter("setMethod"));
    _getName.setText((String)getParameter("getMethod"));
    String className = (String)getParameter("className");
    String javaFile = getJavaFileName(className);
    UserSettings us = UserSettings.instance();
    String host = us.getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
    // Fetch the prototype source from the graphics server.

    String prototypeUrlString = "http://" + host + "/EMCSGraphics/prototypes/";
    try {
      // A failed download is only logged, and the page continues with whatever local file exists.
      System.out.println(prototypeUrlString + javaFile);
      Util.getRemoteFile(prototypeUrlString + javaFile, javaFile);
    }
    catch (IOException ex) {
      Logger.getLogger(JavaPage.class.getName()).log(Level.SEVERE, null, ex);
    }

    // A skeleton is written only when no local file exists, so generate's overwrite prompt never
    // appears from this call.
    File file = new File(getJavaFileName(className));
    if (!file.exists()) {
      generate(file, className);
    }
    // A file that cannot be opened leaves the text area with its previous content.
    try {
      _code.read(new FileReader(file), null);
    } catch (Exception e) {
      // silently ignored
    }
  }

  /**
   * Returning false keeps the wizard on this page, which happens when the source cannot be saved
   * or compilation fails. A class-file load error only shows a message and the page still returns
   * true. The first three calls replace missing parameters by "none".
   */
  public boolean leavePage() {
    setParameter("className", (String)getParameter("className", "none"));
    setParameter("setMethod", (String)getParameter("setMethod", "none"));
    setParameter("getMethod", (String)getParameter("getMethod", "none"));
    String className = (String)getParameter("className");
    File file = new File(getJavaFileName(className));
    try (FileWriter writer = new FileWriter(file)) {
      _code.write(writer);
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(
        getWizard(),
        I18N.Get("JavaPage_1617_Cannot_save_source_file_") + file.getAbsolutePath(),
        I18N.Get("JavaPage_1618_Write_Failed"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    if (compile(file)) {
      // This relative path follows the dotted name, matching where -d "." puts a class whose
      // package agrees with that name; "a.b.Foo" is looked for as a/b/Foo.class.
      file = new File(className.replace('.', File.separatorChar)+".class");
      if (file.exists() && file.canRead()) {
        // The whole class file is read into an array sized by its length and handed to a new
        // ReloadableClassLoader under the full class name. That loader is then installed for
        // IlvJavaBehavior.
        byte[] classData = new byte[(int)file.length()];
        try {
          FileInputStream in = new FileInputStream(file);
          in.read(classData, 0, classData.length);
          ReloadableClassLoader loader = new ReloadableClassLoader();
          loader.reloadClass(className, classData);
          IlvJavaBehavior.setClassLoader(loader);
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(
            getWizard(),
            I18N.Get("JavaPage_1620_Cannot_load_class_file_") + file.getAbsolutePath(),
            I18N.Get("JavaPage_1621_Load_Failed"),
            JOptionPane.ERROR_MESSAGE);
        }
      }
    } 
    else {
      return false;
    }

    UserSettings us = UserSettings.instance();
    String host = us.getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
    // Upload the source and class files to the graphics server.

    String prototypeUrlString = "http://" + host + "/EMCSGraphics/prototypes/";
    // Only the simple name is used for the source upload. It matches the file written by
    // getJavaFileName, while the class file is taken from the package directory that -d produced.
    int dot = className.lastIndexOf('.');
    if (dot >= 0) {
      className = className.substring(dot + 1);
    }
    String javaFile = className + ".java";
    // Here file already refers to the class file from the compile step, so its relative path is
    // uploaded.
    String classFile = file.getPath();
    try {
      Util.putRemoteFile(javaFile, prototypeUrlString);
      Util.putRemoteFile(classFile, prototypeUrlString);
      // Local copies are deleted only after both uploads return normally; an upload failure is
      // just logged, leaves the files in place, and the page still returns true.
      new File(javaFile).delete();
      new File(classFile).delete();
    }
    catch (IOException ex) {
      Logger.getLogger(JavaPage.class.getName()).log(Level.SEVERE, null, ex);
    }

    return true;
  }

  /**
   * Writes a skeleton with a static setter taking (IlvGroup, Object) and a static getter returning
   * null. It returns false if the user declines to overwrite or any exception occurs, in which
   * case the exception text is shown in a dialog.
   */
  private boolean generate(File file, String className) {
    try {
      if (file.exists()) {
        String[] message = new String[] {
          I18N.Get("JavaPage_1622_The_file_") + file.getAbsolutePath() + I18N.Get("JavaPage_1623__already_exists_"),
          I18N.Get("JavaPage_1624_do_you_want_to_overwrite_it?")
        };
        if (JOptionPane.showConfirmDialog(getWizard(),
                                          message,
                                          I18N.Get("JavaPage_1625_Overwrite_File?"),
                                          JOptionPane.YES_NO_OPTION)
            == JOptionPane.NO_OPTION) {
          return false;
        }
      }
      // Written in the default encoding, in which leavePage saves the file and enterPage reads it.
      FileWriter out = new FileWriter(file);
      out.write("import ilog.views.*;\n" +
                "import ilog.views.prototypes.*;\n" +
                "import java.awt.*;\n\n");
      out.write("public class " + className + "\n{\n");
      // A "none" setter is replaced by a name derived from the property, so the skeleton always
      // contains a setter; property "color" gives "setColor".
      String setMethod = (String)getParameter("setMethod", "none");
      if (setMethod.equals("none")) {
        setMethod = "set" +
          Character.toUpperCase(getProperty().charAt(0)) +
          getProperty().substring(1);
      }
      out.write("  public static void " + setMethod + "(IlvGroup group, Object value)\n" +
                "    throws IlvValueException, IlvGroupException\n" +
                "  {\n");
      try {
        Object v = getGroup().get(getProperty());
        if (v != null) {
          // The setter's local v is typed by the exact runtime class of the current property
          // value, so subclasses fall through to Object. For example, a Short gives "int v", and a
          // null value or an IlvValueException also gives Object.
          if (v.getClass() == Integer.class ||
              v.getClass() == Short.class ||
              v.getClass() == Byte.class) {
            out.write("    int v = IlvValueConverter.convertToInt(value);\n");
          } else if (v.getClass() == Long.class) {
            out.write("    long v = IlvValueConverter.convertToLong(value);\n");
          } else if (v.getClass() == Float.class) {
            out.write("    float v = IlvValueConverter.convertToFloat(value);\n");
          } else if (v.getClass() == Double.class) {
            out.write("    double v = IlvValueConverter.convertToDouble(value);\n");
          } else if (v.getClass() == Boolean.class) {
            out.write("    boolean v = IlvValueConverter.convertToBoolean(value);\n");
          } else if (v.getClass() == String.class) {
            out.write("    String v = IlvValueConverter.convertToString(value);\n");
          } else if (v.getClass() == Color.class) {
            out.write("    Color v = (Color)IlvValueConverter.convert(value, Color.class);\n");
          } else if (v.getClass() == Font.class) {
            out.write("    Font v = (Font)IlvValueConverter.convert(value, Font.class);\n");
          } else {
            out.write("    Object v = value;\n");
          }
        } else {
          out.write("    Object v = value;\n");
        }
      } catch (IlvValueException ex) {
        out.write("    Object v = value;\n");
      }
      out.write("    System.out.println(\"new value = \" + v);\n");
      out.write("    // To get an element:\n");
      out.write("    //  IlvGroupElement el = group.findElement(\"name\");\n");
      out.write("    // To set a value:\n");
      out.write("    //  el.set(\"foreground\", Color.red);\n");
      out.write("    // To get a value:\n");
      out.write("    //  float x = el.getFloat(\"x\");\n");
      out.write("    //  Color bg = (Color)IlvValueConverter.convert(el.get(\"foreground\"), Color.class);\n");
      out.write("  }\n");
      // The getter name is derived the same way with "get", so "color" gives "getColor".
      String getMethod = (String)getParameter("getMethod", "none");
      if (getMethod.equals("none")) {
        getMethod = "get" +
          Character.toUpperCase(getProperty().charAt(0)) +
          getProperty().substring(1);
      }
      out.write("  public static Object " + getMethod + "(IlvGroup group)\n" +
                "    throws IlvValueException, IlvGroupException\n" +
                "  {\n" +
                "    return(null);\n" +
                "  }\n");
      out.write("}\n");
      out.close();
      return true;
    } catch (Exception ex) {
      String[] message = new String[] {
                I18N.Get("JavaPage_1672_Cannot_write_source_file_") + file.getAbsolutePath() + I18N.Get("JavaPage_p_660__"),
                ex.toString()
      };
      JOptionPane.showMessageDialog(
        getWizard(),
        message,
        I18N.Get("JavaPage_1674_Error"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
  }

  /**
   * The compiler from the bean generator runs on a worker thread while this thread blocks in a
   * modal dialog with one Stop button. The worker collects stderr, waits for the exit status and
   * hides the dialog. This method returns true only when no error entries remain.
   */
  private boolean compile(final File file) {
    String[] options = {
      I18N.Get("JavaPage_1675_Stop")
    };
    JOptionPane dialogPane = new JOptionPane(I18N.Get("JavaPage_1676_Compiling_file_") + file.getName() + I18N.Get("JavaPage_p_661____"),
                                             JOptionPane.PLAIN_MESSAGE,
                                             JOptionPane.YES_NO_OPTION,
                                             null, options);
    final JDialog dialog = dialogPane.createDialog(this, I18N.Get("JavaPage_1678_Compiling"));
    // Create a thread for compilation
    // The compilation also produces outputs (class files) in the current
    // directory.
    _compileProcess = null;
    // Vector's synchronized methods let the worker and this thread both add entries.
    final Vector<String> errors = new Vector<String>();
    Thread compileThread = new Thread() {
        public void run() {
          PrototypesExtension ext = PrototypesExtension.Get();
          IlvPrototypeBeanGenerator generator = ext.getBeanGenerator();
          // The command is passed as separate arguments, so a compiler path, class path or file
          // path that contains spaces stays a single argument.
          String[] command = {
            generator.getJavaCompiler(),
            "-classpath", generator.getClassPath(),
            "-d", ".", file.getAbsolutePath()
          };
          try {
            _compileProcess = Runtime.getRuntime().exec(command);
            InputStream in = _compileProcess.getErrorStream();
            byte[] buffer = new byte[256];
            int n;
            // Each chunk of up to 256 stderr bytes becomes one entry, decoded with the default
            // charset, until end of stream.
            while ((n = in.read(buffer)) > 0) {
              errors.addElement(new String(buffer, 0, n));
            }
            _compileProcess.waitFor();
            if (_compileProcess != null) {
              int status = _compileProcess.exitValue();
              if (status != 0) {
                errors.addElement(I18N.Get("JavaPage_1681_Error_code_") + status);
              } else {
                // A zero exit status discards the collected stderr text, so warnings alone do not
                // fail the compile.
                errors.removeAllElements();
              }
            }
          } catch (Exception ex) {
            errors.addElement(ex.toString());
          }
          // Clearing the field before hiding the dialog tells the waiting thread there is no
          // process left to destroy.
          _compileProcess = null;
          dialog.setVisible(false);
        }
      };
    compileThread.start();
    // This call blocks until the worker hides the dialog or the user clicks Stop or closes it.
    dialog.setVisible(true);
    if (_compileProcess != null) {
      _compileProcess.destroy();
    }
    // The value stays UNINITIALIZED_VALUE only when the worker hid the dialog. Stop or closing the
    // window sets it, which adds the Stop label and so counts as a failure.
    if (dialogPane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
      errors.addElement(options[0]);
    }
    if (errors.size() > 0) {
      // The first entry is the heading, followed by each collected error entry in order.
      String[] message = new String[errors.size() + 1];
      message[0] = I18N.Get("JavaPage_1682_Compilation_failed_");
      for (int i = 0; i < errors.size(); ++i) {
        message[i + 1] = (String)errors.elementAt(i);
      }
      JOptionPane.showMessageDialog(
        getWizard(),
        message,
        I18N.Get("JavaPage_1683_Compilation_Failed"),
        JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }

  public String getNextPageName() {
    return "ConfirmAddBehavior";
  }
}
