/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvValueConverter, written from the
 * project's callers (ilog/views/composer, the stand-in's own prototypes). Converts values between text, numbers and booleans.
 */
package ilog.views.prototypes;

public class IlvValueConverter {
    private IlvValueConverter() {
    }

    /** value converted to type. */
    public static Object convert(Object value, Class<?> type) throws IlvValueException {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value).trim();
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == Boolean.class || type == boolean.class) {
            return value instanceof Number ? ((Number) value).doubleValue() != 0 : Boolean.valueOf(text);
        }
        double d;
        try {
            d = value instanceof Boolean ? ((Boolean) value ? 1 : 0) : convertToDouble(text);
        } catch (NumberFormatException e) {
            throw new IlvValueException("Cannot convert " + value + " to " + type.getName(), e);
        }
        if (type == Integer.class || type == int.class) {
            return (int) d;
        }
        if (type == Float.class || type == float.class) {
            return (float) d;
        }
        if (type == Double.class || type == double.class) {
            return d;
        }
        if (type == Long.class || type == long.class) {
            return (long) d;
        }
        throw new IlvValueException("Cannot convert " + value + " to " + type.getName());
    }

    public static double convertToDouble(String text) {
        return Double.parseDouble(text.trim());
    }

    public static String convertToString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** The value a new value of the named class starts with. */
    static Object defaultValue(String className) {
        switch (className) {
        case "java.lang.Boolean":
        case "boolean":
            return Boolean.FALSE;
        case "java.lang.Integer":
        case "int":
            return 0;
        case "java.lang.Float":
        case "float":
            return 0f;
        case "java.lang.Double":
        case "double":
            return 0d;
        case "java.lang.String":
            return "";
        default:
            return null;
        }
    }
}
