package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.History;
import com.obvovel.emcs.HistoryData;
import com.obvovel.emcs.HistoryDataCollection;
import com.obvovel.emcs.PointDataCollection;
import com.obvovel.emcs.PointFactory;
import com.obvovel.emcs.TrendData;
import com.obvovel.emcs.TrendDataCollection;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The history and trend CSV writers of the grid, fed through the collections by a producer thread
 * that works like the archive readers: each row is written once and the writer stops when the
 * producer is done.
 */
class CsvWritersTest {

	/**
	 * A whole hour, so the history rows 0 to 4 minutes after it print as 10:00 to 10:04 and the
	 * trend rows fall on 15 minute boundaries.
	 */
	private static final DateTime START = new DateTime(2020, 1, 2, 10, 0);

	@BeforeAll
	static void icons(@TempDir Path home) {
		// Set before IconList.instance() so that anything read or written under the home directory
		// during the run goes to the temp folder.
		System.setProperty("user.home", home.toString());
		// the writers show a progress frame on the main window, which needs the icons loaded as at
		// start-up
		IconList.instance();
	}

	/**
	 * The type number decides which kind of point PointFactory builds; the trend interval of 15
	 * gives the 15 minute slots the trend test counts on.
	 */
	private static GenericPoint point(int type) {
		EmcsObject o = new EmcsObject(new EmcsAcronym("B.S.SUB.P" + type));
		o.setEmcsObjectType(type);
		o.setTrendInterval(15);
		return PointFactory.getPoint(o);
	}

	/** Adds the rows as the archive readers do, waiting while more than two are buffered. */
	private static <T> void produce(PointDataCollection<T> collection, List<T> rows) {
		new Thread(() -> {
			for (T row : rows) {
				collection.add(row);
				// The producer never runs more than two rows ahead, so the writer has to take rows
				// out as it writes them. A writer that only reads would leave this loop spinning,
				// setDone would never be called, and the join in write would time out.
				while (collection.size() > 2) {
					Thread.yield();
				}
			}
			// Set only after the last add. The writer may stop only once it has seen this and the
			// collection is empty.
			collection.setDone(true);
		}).start();
	}

	/** Runs one of GridDisplayFrame's writers to the end and gives the non-empty lines written. */
	private static List<String> write(String writer, Object... args) throws Exception {
		StringWriter text = new StringWriter();
		// Callers pass null in the writer slot. It is filled here so the output can be read back
		// from the StringWriter.
		args[1] = new PrintWriter(text);
		Class<?> c = Class.forName(GridDisplayFrame.class.getName() + "$" + writer);
		// Assumes the writer class declares exactly one constructor.
		Constructor<?> build = c.getDeclaredConstructors()[0];
		build.setAccessible(true);
		// As inner classes, the writers take the enclosing GridDisplayFrame as a hidden first
		// constructor argument. It is left null here, so the writer runs without a frame.
		Object[] withOuter = new Object[args.length + 1];
		System.arraycopy(args, 0, withOuter, 1, args.length);
		Thread t = new Thread((Runnable) build.newInstance(withOuter));
		t.start();
		// Bounded wait, so a writer that never stops fails the test rather than hanging it.
		t.join(20000);
		assertFalse(t.isAlive(), writer + " did not stop");
		// The writers end lines with CRLF. Blank lines are dropped before counting.
		return Arrays.stream(text.toString().split("\r\n")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}

	@Test
	void historyWriterWritesEachRowOnce() throws Exception {
		HistoryDataCollection data = new HistoryDataCollection((History) point(1009));
		List<HistoryData> rows = new Vector<>();
		for (int i = 0; i < 5; i++) {
			HistoryData row = new HistoryData();
			row.setHistDateTime(new Timestamp(START.plusMinutes(i).getMillis()));
			// The text before the colon becomes the column header, and the part after it formats
			// the value: 20.04 prints as "20.0" and 24.04 as "24.0".
			row.setString("Temp:##.#");
			row.setValue(20.04 + i);
			rows.add(row);
		}
		produce(data, rows);

		List<String> lines = write("HistoryWriter", new Vector<>(List.of(data)), null, "history.csv");
		// One header line plus five data rows, each written once even though producer and writer
		// run at the same time.
		assertEquals(6, lines.size(), lines.toString());
		// Only the header's cell after the first comma is checked.
		assertEquals("\"Temp\"", lines.get(0).substring(lines.get(0).indexOf(',') + 1));
		for (int i = 0; i < 5; i++) {
			assertEquals("\"2020-01-02 10:0" + i + "\",\"" + (20.0 + i) + "\"", lines.get(i + 1));
		}
	}

	@Test
	void trendWriterKeepsAnEarlyRowForItsSlot() throws Exception {
		TrendDataCollection data = new TrendDataCollection(point(1003));
		// TrendData is built from a ResultSet through its non-public constructor.
		Constructor<TrendData> row = TrendData.class.getDeclaredConstructor(ResultSet.class);
		row.setAccessible(true);
		List<TrendData> rows = new Vector<>();
		// 10:00, 10:15 and 10:45 with 15 minute slots: the 10:30 slot is N/A and the 10:45 row,
		// looked at for that slot, must stay for the next one
		for (int minutes : new int[] { 0, 15, 45 }) {
			// The proxy answers every ResultSet call by looking up its first argument as a column
			// label. The constructor must therefore read columns by name, and a call with no
			// arguments fails.
			Map<String, Object> columns = Map.of("REQUEST_TIME", new Timestamp(START.plusMinutes(minutes).getMillis()),
					"VAL2", (float) minutes, "VAL3", 0f, "OBJ_ID_TOP", 1, "OBJ_ID_MIDDLE", 2, "OBJ_ID_BOTTOM", 3);
			rows.add(row.newInstance(Proxy.newProxyInstance(ResultSet.class.getClassLoader(),
					new Class<?>[] { ResultSet.class }, (proxy, method, a) -> columns.get(a[0]))));
		}
		produce(data, rows);

		List<String> lines = write("TrendWriter", new Vector<>(List.of(data)), null, "trend.csv",
				TimeZone.getDefault(), START, START.plusHours(1));
		// The header line is skipped. Rows stop at 10:45, the last trend row, even though the
		// range runs to 11:00.
		assertEquals(List.of("\"2020-01-02 10:00\",\"0.0\"", "\"2020-01-02 10:15\",\"15.0\"",
				"\"2020-01-02 10:30\",\"N/A\"", "\"2020-01-02 10:45\",\"45.0\""), lines.subList(1, lines.size()));
	}
}
