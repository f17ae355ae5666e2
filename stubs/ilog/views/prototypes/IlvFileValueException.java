/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvFileValueException, written from the
 * project's callers (ilog/views/composer). A file was read, but some of its values could not be set; the callers catch it where a graphics file is read.
 */
package ilog.views.prototypes;

import ilog.views.io.IlvReadFileException;

public class IlvFileValueException extends IlvReadFileException {
    private final IlvValueException[] valueExceptions;

    public IlvFileValueException(String message, IlvValueException[] valueExceptions) {
        super(message);
        this.valueExceptions = valueExceptions;
    }

    public IlvValueException[] getValueExceptions() {
        return valueExceptions.clone();
    }
}
