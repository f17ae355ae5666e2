// Stand-in of the graphics library class ilog.views.graphlayout.hierarchical.IlvHierarchicalLayout, written from the project's callers.
package ilog.views.graphlayout.hierarchical;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.graphlayout.LinkRoutingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Places the nodes on levels so that links flow in one direction. This stand-in keeps the
 * parameters, ports and constraints; it computes no levels and leaves the nodes where they are.
 */
public class IlvHierarchicalLayout extends LinkRoutingLayout {

    /** Side codes of the ports of a node. */
    public static final int EAST = 6;
    public static final int WEST = 7;
    public static final int NORTH = 8;
    public static final int SOUTH = 9;

    private final List<IlvConstraint> constraints = new ArrayList<>();
    private final Set<IlvGraphic> markedForIncremental = new HashSet<>();

    public IlvHierarchicalLayout() {
    }

    private void add(IlvConstraint constraint) {
        constraints.add(constraint);
        setParametersUpToDate(false);
    }

    public void addConstraint(IlvExtremityConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvGroupSpreadConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvLevelRangeConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvRelativeLevelConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvRelativePositionConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvSameLevelConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvSideBySideConstraint constraint) {
        add(constraint);
    }

    public void addConstraint(IlvSwimLaneConstraint constraint) {
        add(constraint);
    }

    public int getNumberOfConstraints() {
        return constraints.size();
    }

    /** Removes the constraint added last. */
    public void removeConstraint() {
        if (!constraints.isEmpty()) {
            constraints.remove(constraints.size() - 1);
            setParametersUpToDate(false);
        }
    }

    public void removeAllConstraints() {
        constraints.clear();
        setParametersUpToDate(false);
    }

    /** Marks a node to be placed anew by the next incremental layout. */
    public void markForIncremental(IlvGraphic node) {
        markedForIncremental.add(node);
        setParametersUpToDate(false);
    }

    /** Sets the number of ports of a node on one side ({@link #NORTH}, {@link #SOUTH}, ...). */
    public void setNumberOfPorts(IlvGraphic node, int side, int number) {
        setParameter(number, "NumberOfPorts", node, side);
    }

    public int getNorthNumberOfPorts(IlvGraphic node) {
        return intParameter(0, "NumberOfPorts", node, NORTH);
    }

    public int getSouthNumberOfPorts(IlvGraphic node) {
        return intParameter(0, "NumberOfPorts", node, SOUTH);
    }

    public int getEastNumberOfPorts(IlvGraphic node) {
        return intParameter(0, "NumberOfPorts", node, EAST);
    }

    public int getWestNumberOfPorts(IlvGraphic node) {
        return intParameter(0, "NumberOfPorts", node, WEST);
    }

    /** Returns the level the last layout gave the node; -1, as this stand-in computes none. */
    public int getCalcNodeLevelIndex(IlvGraphic node) {
        return -1;
    }

    /** Returns the position in its level the last layout gave the node; -1, as none is computed. */
    public int getCalcNodePositionIndex(IlvGraphic node) {
        return -1;
    }

    public int getFromPortIndex(IlvGraphic graphic) {
        return intParameter(-1, "FromPortIndex", graphic);
    }

    public int getFromPortSide(IlvGraphic graphic) {
        return intParameter(0, "FromPortSide", graphic);
    }

    public float getLinkPriority(IlvGraphic graphic) {
        return floatParameter(0f, "LinkPriority", graphic);
    }

    public int getSpecNodeLevelIndex(IlvGraphic graphic) {
        return intParameter(-1, "SpecNodeLevelIndex", graphic);
    }

    public int getSpecNodePositionIndex(IlvGraphic graphic) {
        return intParameter(-1, "SpecNodePositionIndex", graphic);
    }

    public int getToPortIndex(IlvGraphic graphic) {
        return intParameter(-1, "ToPortIndex", graphic);
    }

    public int getToPortSide(IlvGraphic graphic) {
        return intParameter(0, "ToPortSide", graphic);
    }

    public void setFromPortIndex(IlvGraphic graphic, int value) {
        setParameter(value, "FromPortIndex", graphic);
    }

    public void setFromPortSide(IlvGraphic graphic, int value) {
        setParameter(value, "FromPortSide", graphic);
    }

    public void setIncrementalNodeBoxForExpand(IlvGraphic graphic, IlvRect value) {
        setParameter(value, "IncrementalNodeBoxForExpand", graphic);
    }

    public void setLinkPriority(IlvGraphic graphic, float value) {
        setParameter(value, "LinkPriority", graphic);
    }

    public void setSpecNodeLevelIndex(IlvGraphic graphic, int value) {
        setParameter(value, "SpecNodeLevelIndex", graphic);
    }

    public void setSpecNodePositionIndex(IlvGraphic graphic, int value) {
        setParameter(value, "SpecNodePositionIndex", graphic);
    }

    public void setToPortIndex(IlvGraphic graphic, int value) {
        setParameter(value, "ToPortIndex", graphic);
    }

    public void setToPortSide(IlvGraphic graphic, int value) {
        setParameter(value, "ToPortSide", graphic);
    }
}
