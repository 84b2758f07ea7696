/*
 * Runs StatisticalModule over random complexes from SimplicialUtility, with one seeded Random
 * shared by both, so tallies, report text and the CSV row repeat. queryResults holds the
 * parameters followed by the tallies. trialsRequiredPerComplex gives -1 before any generation and
 * when asked with 1.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Tests of the statistics over random complexes. */
class StatisticalModuleTest {

	/** Builds a module for 6 vertices and length 3 with a fixed seed. */
	private static StatisticalModule module(int complexes, int simplices) throws Exception {
		Random random = new Random(42);
		return new StatisticalModule(new SimplicialUtility(6, 3, random), complexes, simplices, 0, random);
	}

	@Test
	void generateReportAndRecord() throws Exception {
		StatisticalModule module = module(200, 4);
		// Nothing has been generated yet, so there is no estimate.
		assertEquals(-1, module.trialsRequiredPerComplex(0.01));
		module.generateComplexes(false);
		assertNull(module.getException());
		// Of 90 complexes, 56 are cones and 18 pseudo cones, 422 is the trial budget, and 200
		// complexes were done.
		assertArrayEquals(new int[] {6, 3, 4, 0, 90, 56, 18, 422, 200, 200}, module.queryResults());
		assertEquals(322.128, module.trialsRequiredPerComplex(0.01), 0.001);
		assertEquals(-1, module.trialsRequiredPerComplex(1));
		ByteArrayOutputStream report = new ByteArrayOutputStream(), row = new ByteArrayOutputStream();
		module.report(new PrintStream(report, true));
		module.recordData(new PrintStream(row, true));
		assertTrue(report.toString().startsWith("V 6 L 3 M 4 C 200 pc prob=0.2003 (18.0/90)"));
		// 56/90 gives the cone probability 0.6222.
		assertTrue(row.toString().startsWith("6,3,4,0,90,56,18,0.6222"));
		assertTrue(row.toString().endsWith(",200\n"));
	}

	@Test
	void shortRuns() throws Exception {
		StatisticalModule invalid = module(10, 21);
		invalid.generateComplexes(false);
		// Six vertices have only 20 triples, so asking for 21 fails; the exception is kept, and
		// the row holds just the parameters.
		assertNotNull(invalid.getException());
		ByteArrayOutputStream row = new ByteArrayOutputStream();
		invalid.recordData(new PrintStream(row, true));
		assertEquals("6,3,21\n", row.toString());

		StatisticalModule cones = module(5, 1);
		cones.generateComplexes(false);
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		cones.report(new PrintStream(report, true));
		assertEquals("V 6 L 3 M 1 C 5 All of the candidate simplicial complexes were cones.\n", report.toString());

		StatisticalModule stopped = module(100, 4);
		stopped.stopGeneration();
		stopped.generateComplexes(false);
		// Stopping before the run leaves no complexes done.
		assertEquals(0, stopped.queryResults()[9]);
	}

	@Test
	void defaultTrialsHoldWhileNoPseudoConeIsFound() throws Exception {
		// The first 1000 complexes are disconnected, so the re-estimate at 1000 has nothing to go on.
		SimplicialUtility utility = new SimplicialUtility(4, 2) {
			private int calls;

			@Override
			public SimplicialComplex nextSimplicialComplex(int count) throws Exception {
				return SimplicialComplexTest.complex(4, ++calls <= 1000 ? new String[] {"01", "23"} : SimplicialComplexTest.PATH);
			}
		};
		StatisticalModule module = new StatisticalModule(utility, 1010, 3, 0, new Random(1));
		module.generateComplexes(false);
		// Only the last 10 complexes, all paths, count as pseudo cones.
		assertEquals(10, module.queryResults()[6]);
	}
}
