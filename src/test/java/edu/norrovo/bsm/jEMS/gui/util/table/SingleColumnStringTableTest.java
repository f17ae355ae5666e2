package edu.norrovo.bsm.jEMS.gui.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The single column table as a window fills it: strings given, one row each under the column name.
 */
class SingleColumnStringTableTest {

    @Test
    void stringsGivenAreShownOneARow() {
        SingleColumnStringTable table = new SingleColumnStringTable("Sites");
        table.setStringData(new Vector<>(List.of("Local", "North")));
        assertEquals(2, table.getRowCount());
        assertEquals("North", table.getValueAt(1, 0));
        assertEquals("Sites", table.getColumnName(0));
    }
}
