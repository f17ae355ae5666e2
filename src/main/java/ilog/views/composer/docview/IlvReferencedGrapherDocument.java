package ilog.views.composer.docview;

import ilog.views.IlvManager;

/**
 * A document associated with a referenced grapher. The manager of this
 * document is the one supplied at creation, and the document is not saveable.
 */

public class IlvReferencedGrapherDocument
    extends IlvGrapherDocument {

    /**
     * Constructor
     */
    public IlvReferencedGrapherDocument() {
        // This document can never be saved.
        setProperty("Saveable", Boolean.FALSE);
    }

    /**
     * userArg must be the IlvManager given at creation; any other type fails the cast. That
     * manager is returned as is, not created.
     */
    protected IlvManager createManager(Object userArg) {
        return (IlvManager) userArg;
    }

}
