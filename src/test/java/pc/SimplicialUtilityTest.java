package pc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tests of the program and of the random complexes it generates. */
class SimplicialUtilityTest {

	/**
	 * JUnit supplies a fresh directory for each test, so CSV rows from one test do not reach
	 * another.
	 */
	@TempDir
	Path dir;

	/** Runs main with the arguments and returns what it printed. */
	private static String run(String... args) throws Exception {
		// The old stream is put back in finally, so a main that throws, as in rejectedParameters,
		// still leaves later output going to the console.
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			SimplicialUtility.main(args);
		} finally {
			System.setOut(old);
		}
		return bytes.toString();
	}

	@Test
	void fewerThanThreeArgumentsPrintOnlyTheUsage() throws Exception {
		String out = run("6", "3");
		assertTrue(out.startsWith("Welcome to the Lakeside Institute Pseudo Cone Facility"));
		assertTrue(out.contains("7. Optional seed for the random number generator."));
		assertFalse(out.contains("V 6"));
	}

	@Test
	void analysisReportsAndAppendsOneRowRepeatably() throws Exception {
		String csv = dir.resolve("out.csv").toString();
		String line = "V 6 L 3 M 4 C 200 pc prob=0.2003 (18.0/90) cone prob=0.622 other prob=0.177"
				+ " bias=0.0152 pc count=18 max trials per complex=422 precedence order prob=0.038";
		assertEquals(line, run("6", "3", "4", "0", "200", csv, "42").trim());
		assertEquals(line, run("6", "3", "4", "0", "200", csv, "42").trim());
		List<String> rows = Files.readAllLines(Path.of(csv));
		assertEquals(2, rows.size());
		// Each run appends one row of 17 fields, and both rows match.
		assertEquals(17, rows.get(0).split(",").length);
		assertEquals(rows.get(0), rows.get(1));
	}

	@Test
	void rejectedParameters() throws Exception {
		String csv = dir.resolve("bad.csv").toString();
		// Four vertices have only 6 pairs, so 7 maximal simplices of length 2 are invalid, yet
		// main still writes the three parameters as a row.
		assertTrue(run("4", "2", "7", "0", "20", csv, "1").startsWith("V 4 L 2 M 7 C 20 Invalid parameters due to: "));
		assertEquals(List.of("4,2,7"), Files.readAllLines(Path.of(csv)));
		assertTrue(assertThrows(Exception.class, () -> run("32", "2", "1", "0", "1", csv, "1")).getMessage()
				.startsWith("Invalid number of vertices 32"));
		assertTrue(assertThrows(Exception.class, () -> run("4", "5", "1", "0", "1", csv, "1")).getMessage()
				.startsWith("Invalid length 5"));
	}

	@Test
	void nextSimplicialComplexDrawsDistinctSimplicesOfTheLength() throws Exception {
		SimplicialUtility utility = new SimplicialUtility(5, 3, new Random(3));
		// 10 possible: 3 are drawn directly, 8 by drawing the 2 left out.
		for (int count : new int[] {3, 8, 10}) {
			int[] maximal = utility.nextSimplicialComplex(count).getMaximalSimplices();
			assertEquals(count, new Antichain(maximal).size());
			for (int simplex : maximal) {
				assertEquals(3, Integer.bitCount(simplex));
			}
		}
		assertThrows(Exception.class, () -> utility.nextSimplicialComplex(0));
		assertThrows(Exception.class, () -> utility.nextSimplicialComplex(11));
	}

	@Test
	void defaultTrialsGrowWithLengthFromFour() throws Exception {
		// The shown budgets grow by a factor of 400 from length 3 to length 5.
		assertEquals(422, new SimplicialUtility(6, 3).defaultInitialMaxTrialsPerComplex(4));
		assertEquals(168800, new SimplicialUtility(6, 5).defaultInitialMaxTrialsPerComplex(4));
	}

	@Test
	void copyrightNoticeIsReadableAtRunTime() {
		String notice = SimplicialUtility.class.getAnnotation(Copyright.class).value();
		assertEquals(Copyright.defaultNotice, notice);
		assertTrue(notice.startsWith("Copyright (c) 2011 Alex Morgan."));
	}
}
