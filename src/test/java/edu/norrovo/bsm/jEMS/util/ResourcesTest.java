/*
 * Reads every .java file under src/main/java as text and checks what the code names against the
 * classpath: bundle keys, the Composer's message keys, the order of JemsMDI's action branches,
 * resource files and the icons of IconList. readSources lexes each file once into a Source,
 * dropping comments and moving each string literal into a list behind an @n@ marker, so the
 * regexes match code without being misled by text inside strings. Keys are resolved by value from
 * literals, file constants and concatenations of them, or traced through a String parameter to
 * literal call sites by addParameterKeys. The bundle test writes each Source's bundleFields, which
 * its own second pass and the JemsMDI test read, the latter with a default path when the map is
 * still empty.
 */
package edu.norrovo.bsm.jEMS.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checks the resources against the sources: the bundle names and keys, the action dispatch of
 * JemsMDI and the classpath files are read from src/main/java at test time, so a new getString
 * or getResource without its resource fails here.
 */
class ResourcesTest {

    private static final Pattern CONSTANT = Pattern.compile("(\\w+)\\s*=\\s*@(\\d+)@\\s*;");
    /**
     * Group 1 is the field the bundle is assigned to, if any; group 2 the bundle argument; group 3
     * the key of a chained getString, if any.
     */
    private static final Pattern GET_BUNDLE = Pattern.compile(
            "(?:(\\w+)\\s*=\\s*)?(?:java\\s*\\.\\s*util\\s*\\.\\s*)?ResourceBundle\\s*\\.\\s*getBundle\\s*\\(([^()]*)\\)"
            + "(?:\\s*\\.\\s*getString\\s*\\(([^()]*)\\))?");
    /**
     * Group 1 is an optional qualifier, group 2 the variable getString is called on, group 3 the
     * argument, which may hold one level of nested parentheses.
     */
    private static final Pattern GET_STRING = Pattern.compile(
            "(?:(\\w+)\\s*\\.\\s*)?\\b(\\w+)\\s*\\.\\s*getString\\s*\\(((?:[^()]|\\([^()]*\\))*)\\)");
    /** A key built from a String parameter, as is or with replaceAll(literal, literal). */
    private static final Pattern PARAMETER_KEY = Pattern.compile(
            "(\\w+)(?:\\s*\\.\\s*replaceAll\\s*\\(\\s*@(\\d+)@\\s*,\\s*@(\\d+)@\\s*\\))?");
    /**
     * Only a single literal argument is matched; a name built at run time is not checked.
     */
    private static final Pattern GET_RESOURCE = Pattern.compile("getResource(?:AsStream)?\\s*\\(\\s*@(\\d+)@\\s*\\)");

    /** One source file: its code with comments dropped and literals replaced by @n@. */
    private record Source(String file, String pkg, String code, List<String> literals,
                          Map<String, String> bundleFields) {
    }

    /**
     * Filled once before all tests; the bundle test also adds to each element's bundleFields.
     */
    private static final List<Source> sources = new ArrayList<>();

    @BeforeAll
    static void readSources() throws IOException {
        // A relative path, so the tests must run from the project directory.
        Path root = Paths.get("src/main/java");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                List<String> literals = new ArrayList<>();
                String code = lex(Files.readString(p), literals);
                // pkg is the directory below the root with forward slashes, e.g.
                // src/main/java/a/b/C.java gives file C and pkg a/b; a file directly under the
                // root gets an empty pkg.
                Path dir = root.relativize(p).getParent();
                sources.add(new Source(p.getFileName().toString().replace(".java", ""),
                        dir == null ? "" : dir.toString().replace('\\', '/'), code, literals, new HashMap<>()));
            }
        }
    }

    @Test
    void everyKeyTheCodeReadsIsInItsBundle() {
        Map<String, TreeSet<String>> keys = new HashMap<>();
        List<String> problems = new ArrayList<>();
        for (Source s : sources) {
            Matcher m = GET_BUNDLE.matcher(s.code);
            while (m.find()) {
                // Dots become slashes so edu.x.Y and edu/x/Y count as one bundle.
                String bundle = value(s, m.group(2)).replace('.', '/');
                // A bundle gets an entry even with no keys, so below at least its loading is
                // checked.
                keys.computeIfAbsent(bundle, b -> new TreeSet<>());
                if (m.group(1) != null) {
                    s.bundleFields.put(m.group(1), bundle);
                }
                if (m.group(3) != null) {
                    keys.get(bundle).add(value(s, m.group(3)));
                }
            }
        }
        // A second pass, because a getString may use a field assigned by a getBundle in another
        // file.
        for (Source s : sources) {
            Matcher m = GET_STRING.matcher(s.code);
            while (m.find()) {
                // A qualifier naming a source file selects that file's bundle fields; with none,
                // or with no such file, the current file's are used, and with several files of
                // that name the first is taken.
                Source owner = sources.stream().filter(o -> o.file.equals(m.group(1))).findFirst().orElse(s);
                String bundle = owner.bundleFields.get(m.group(2));
                // Calls on variables not assigned a bundle are not bundle reads and are skipped.
                if (bundle == null) {
                    continue;
                }
                // value gives null for a key built at run time; only then is the key traced
                // through the enclosing method's parameter.
                String key = value(s, m.group(3));
                if (key != null) {
                    keys.get(bundle).add(key);
                } else if (!addParameterKeys(s, m, keys.get(bundle))) {
                    problems.add(s.file + ": no key can be derived from getString(" + m.group(3) + ")");
                }
            }
        }
        keys.forEach((bundle, names) -> {
            try {
                ResourceBundle rb = ResourceBundle.getBundle(bundle);
                for (String key : names) {
                    try {
                        rb.getString(key);
                    } catch (MissingResourceException e) {
                        problems.add(bundle + ": " + key);
                    }
                }
            } catch (MissingResourceException e) {
                problems.add("no bundle " + bundle);
            }
        });
        // The floor makes a scan that stopped matching fail instead of passing with few or no
        // keys.
        assertTrue(keys.size() > 60, "bundle scan found only " + keys.size());
        assertTrue(problems.isEmpty(), String.join("\n", problems));
    }

    /**
     * The Composer reads its strings by key through its context, from the bundles that Composer
     * adds to it: each key of I18N.Get and of the graph layout and manager options getMessage is
     * in one of them.
     */
    @Test
    void everyKeyTheComposerReadsIsInItsBundles() {
        Source composer = sources.stream()
                .filter(s -> s.pkg.equals("ilog/views/composer") && s.file.equals("Composer")).findFirst().orElseThrow();
        List<ResourceBundle> bundles = new ArrayList<>();
        // Each addResourcePropertyFile argument is resolved by value and loaded as one of the
        // Composer's bundles.
        Matcher added = Pattern.compile("addResourcePropertyFile\\s*\\(([^()]*)\\)").matcher(composer.code);
        while (added.find()) {
            bundles.add(ResourceBundle.getBundle(value(composer, added.group(1))));
        }
        Pattern read = Pattern.compile("(I18N\\s*\\.\\s*Get|getMessage)\\s*\\(\\s*@(\\d+)@");
        TreeSet<String> missing = new TreeSet<>();
        int keys = 0;
        for (Source s : sources) {
            Matcher m = read.matcher(s.code);
            // The package test sits in the loop condition, so files outside the Composer's package
            // are never searched.
            while (s.pkg.startsWith("ilog/views/composer") && m.find()) {
                String key = s.literals.get(Integer.parseInt(m.group(2)));
                // Every I18N.Get key counts, but a getMessage key only with a glplugin. or manopt.
                // prefix, e.g. manopt.x is checked and other.x is not.
                if (m.group(1).startsWith("I18N") || key.matches("(glplugin|manopt)\\..+")) {
                    keys++;
                    // A key passes when any one of the Composer's bundles contains it.
                    if (bundles.stream().noneMatch(b -> b.containsKey(key))) {
                        missing.add(s.file + ": " + key);
                    }
                }
            }
        }
        assertTrue(keys > 1500, "composer key scan found only " + keys);
        assertTrue(missing.isEmpty(), String.join("\n", missing));
    }

    /**
     * The session and forms commands of JemsMDI are told apart by comparing Action.NAME with
     * bundle strings, in order: each action built from a key must first match the branch of
     * that same key.
     */
    @Test
    void eachMdiActionReachesTheBranchOfItsKey() {
        Source mdi = sources.stream().filter(s -> s.file.equals("JemsMDI")).findFirst().orElseThrow();
        // Uses the bundle the bundle test found for the language field, or this default path when
        // that test has not run yet.
        ResourceBundle rb = ResourceBundle.getBundle(mdi.bundleFields.getOrDefault("language", "edu/norrovo/bsm/jEMS/gui/JemsMDI"));
        Map<String, List<String[]>> chains = new HashMap<>();
        // A branch compares getValue(Action.NAME) by equals or startsWith with language.getString
        // of a literal; branches are kept per class in source order, which is the order they are
        // tried.
        Matcher branch = Pattern.compile("getValue\\s*\\(\\s*Action\\s*\\.\\s*NAME\\s*\\)\\s*\\)\\s*\\.\\s*(equals|startsWith)"
                + "\\s*\\(\\s*language\\s*\\.\\s*getString\\s*\\(\\s*@(\\d+)@\\s*\\)").matcher(mdi.code);
        while (branch.find()) {
            // The owning class is the last class declaration found in the text before the branch.
            Matcher owner = Pattern.compile("class\\s+(\\w+)").matcher(mdi.code.substring(0, branch.start()));
            String cls = null;
            while (owner.find()) {
                cls = owner.group(1);
            }
            chains.computeIfAbsent(cls, c -> new ArrayList<>())
                    .add(new String[] {branch.group(1), mdi.literals.get(Integer.parseInt(branch.group(2)))});
        }
        // Actions are constructions new X(language.getString(literal)); an action class without a
        // branch chain is skipped.
        Matcher action = Pattern.compile("new\\s+(\\w+)\\s*\\(\\s*language\\s*\\.\\s*getString\\s*\\(\\s*@(\\d+)@\\s*\\)").matcher(mdi.code);
        int checked = 0;
        while (action.find()) {
            List<String[]> chain = chains.get(action.group(1));
            if (chain == null) {
                continue;
            }
            String key = mdi.literals.get(Integer.parseInt(action.group(2)));
            String name = rb.getString(key);
            // The first branch in order whose test holds for the action's name: equals needs the
            // whole bundle string, startsWith only its prefix, so a name beginning with the string
            // of an earlier startsWith branch reaches that branch instead of its own and fails.
            String reached = chain.stream()
                    .filter(b -> b[0].equals("equals") ? name.equals(rb.getString(b[1])) : name.startsWith(rb.getString(b[1])))
                    .map(b -> b[1]).findFirst().orElse(null);
            assertEquals(key, reached, action.group(1) + " built from " + key);
            checked++;
        }
        // The floor of 17 makes a pattern that stopped finding actions fail.
        assertTrue(checked >= 17, "only " + checked + " actions found");
    }

    @Test
    void everyClasspathFileTheCodeNamesExists() {
        List<String> missing = new ArrayList<>();
        for (Source s : sources) {
            Matcher m = GET_RESOURCE.matcher(s.code);
            while (m.find()) {
                String name = s.literals.get(Integer.parseInt(m.group(1)));
                // A name starting with / is absolute; any other is resolved under the file's
                // package path, e.g. icons/a.gif in pkg a/b becomes /a/b/icons/a.gif, as
                // Class.getResource resolves a relative name.
                String path = name.startsWith("/") ? name : "/" + s.pkg + "/" + name;
                if (ResourcesTest.class.getResource(path) == null) {
                    missing.add(s.file + ": " + path);
                }
            }
        }
        assertTrue(missing.isEmpty(), String.join("\n", missing));
    }

    @Test
    void iconListLoadsEveryIcon() throws IllegalAccessException {
        // Called first so the static icon fields are loaded before they are read.
        IconList.instance();
        int icons = 0;
        for (Field f : IconList.class.getFields()) {
            // getFields gives public fields only, so only public static ImageIcon fields are
            // checked.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ImageIcon.class) {
                ImageIcon icon = (ImageIcon) f.get(null);
                assertNotNull(icon, f.getName());
                // An ImageIcon whose image failed to load reports no positive width, so a width
                // above zero shows the image loaded.
                assertTrue(icon.getIconWidth() > 0, f.getName() + " has no image");
                icons++;
            }
        }
        assertTrue(icons > 0, "no icon fields");
    }

    /**
     * A key passed in as a String parameter (as setFinished(finishedName) or EditAction(name)
     * receive it) is taken from the literal first arguments of the calls of that method or
     * constructor, with the same replaceAll applied.
     */
    private static boolean addParameterKeys(Source s, Matcher call, TreeSet<String> keys) {
        // The argument must be a bare identifier, optionally followed by replaceAll of two
        // literals; anything else gives no key.
        Matcher arg = PARAMETER_KEY.matcher(call.group(3).trim());
        if (!arg.matches()) {
            return false;
        }
        // The last declaration in the text before the call with a String parameter of that name is
        // taken as the method or constructor receiving the key.
        Matcher decl = Pattern.compile("(\\w+)\\s*\\(\\s*(?:final\\s+)?String\\s+" + arg.group(1) + "\\b")
                .matcher(s.code.substring(0, call.start()));
        String method = null;
        while (decl.find()) {
            method = decl.group(1);
        }
        if (method == null) {
            return false;
        }
        // Every call of that name in any file whose first argument is a literal adds that literal
        // as a key.
        Pattern callSite = Pattern.compile("\\b" + method + "\\s*\\(\\s*@(\\d+)@");
        boolean found = false;
        for (Source o : sources) {
            Matcher m = callSite.matcher(o.code);
            while (m.find()) {
                String key = o.literals.get(Integer.parseInt(m.group(1)));
                if (arg.group(2) != null) {
                    // The same replaceAll is applied, so the first literal acts as a regular
                    // expression, e.g. a call with "Open File" and replaceAll(" ", "") gives the
                    // key OpenFile.
                    key = key.replaceAll(s.literals.get(Integer.parseInt(arg.group(2))),
                            s.literals.get(Integer.parseInt(arg.group(3))));
                }
                keys.add(key);
                found = true;
            }
        }
        // false when no call site was found, which the bundle test reports as a key that cannot be
        // derived.
        return found;
    }

    /** The value of a literal, a file constant or a concatenation of them; null if built at run time. */
    private static String value(Source s, String expression) {
        StringBuilder sb = new StringBuilder();
        // Splitting on + is safe because string literals were replaced by @n@ markers and cannot
        // contain one.
        for (String part : expression.split("\\+")) {
            part = part.trim();
            if (part.matches("@\\d+@")) {
                sb.append(s.literals.get(Integer.parseInt(part.substring(1, part.length() - 1))));
            } else {
                // A non-literal part is looked up as a NAME = literal; assignment in the same
                // file, the first one found winning; e.g. BASE + @2@ with BASE = @0@ joins
                // literals 0 and 2.
                Matcher c = CONSTANT.matcher(s.code);
                String constant = null;
                while (constant == null && c.find()) {
                    constant = c.group(1).equals(part) ? s.literals.get(Integer.parseInt(c.group(2))) : null;
                }
                if (constant == null) {
                    // Any part that is neither a literal nor such a constant makes the whole value
                    // null.
                    return null;
                }
                sb.append(constant);
            }
        }
        return sb.toString();
    }

    /** Drops comments and replaces each string literal by @n@, n indexing its value in literals. */
    private static String lex(String src, List<String> literals) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            if (src.startsWith("//", i)) {
                // A line comment stops before its newline, which is kept in the output.
                int end = src.indexOf('\n', i);
                i = end < 0 ? src.length() : end;
            } else if (src.startsWith("/*", i)) {
                // A block comment is replaced by a space so the tokens on either side do not join.
                i = src.indexOf("*/", i + 2) + 2;
                out.append(' ');
            } else if (c == '"' || c == '\'') {
                StringBuilder lit = new StringBuilder();
                int j = i + 1;
                while (src.charAt(j) != c) {
                    char d = src.charAt(j++);
                    // The escapes \n, \t and \r are decoded; any other escaped character is kept
                    // as itself, e.g. \" gives " and \\ gives \.
                    if (d == '\\') {
                        d = src.charAt(j++);
                        d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d;
                    }
                    lit.append(d);
                }
                i = j + 1;
                if (c == '"') {
                    literals.add(lit.toString());
                    out.append('@').append(literals.size() - 1).append('@');
                } else {
                    // A char literal becomes ' ', so no pattern matches its content.
                    out.append("' '");
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
