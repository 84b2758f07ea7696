/*
 * Checks simplicial complexes stored as bit-set simplices. It builds them from strings, ints or an
 * Antichain of maximal simplices, then checks equality, counts, capacity limits, connectivity,
 * pairing, peaks, renaming, links and deletions. It also checks the coded results of isPC,
 * getLinkReduction and isRetractible. The other test classes reuse the helper and the PATH and
 * HOLLOW_TRIANGLE constants.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Tests of simplicial complexes, their links, deletions and pseudo cone searches. */
class SimplicialComplexTest {

	/** Builds a complex on the given capacity from maximal simplices written as strings. */
	static SimplicialComplex complex(int capacity, String... maximal) throws Exception {
		return new SimplicialComplex(capacity, maximal);
	}

	static final String[] PATH = {"01", "12", "23"};
	static final String[] HOLLOW_TRIANGLE = {"01", "12", "02"};

	@Test
	void buildAndDescribe() throws Exception {
		SimplicialComplex sc = complex(5, "012", "23");
		// The faces of 012 are 0 to 7, and 23 adds only 8 and 12 since % and 4 are already there,
		// so there are 10 in all.
		assertEquals(Set.of(0, 1, 2, 4, 3, 5, 6, 7, 8, 12), sc.getSimplices());
		assertEquals(10, sc.simplexCount());
		assertEquals(sc, new SimplicialComplex(5, new int[] {12, 7}));
		assertEquals(sc, new SimplicialComplex(5, new Antichain(new String[] {"23", "012"})));
		assertEquals(sc.hashCode(), complex(5, "23", "012").hashCode());
		assertNotEquals(sc, complex(5, "012", "24"));
		assertTrue(sc.toString().startsWith("Simplicial complex with 4 vertices, length 3, 2 maximal simplices,"
				+ " and 10 simplices in all\nSimplices {%, "));
		// The used vertices as a bit set: 0 to 3 make 15.
		assertEquals(15, sc.vertices());
		assertEquals(4, sc.actualVertexCount());
		assertThrows(Exception.class, () -> complex(0));
		// Capacities 0 and 32 throw, while 31 admits vertex u (30).
		assertThrows(Exception.class, () -> complex(32, "0"));
		assertEquals(4, complex(31, "0u").simplexCount());
		assertThrows(Exception.class, () -> complex(2, "2"));
	}

	@Test
	void connectedPairableAndPeaks() throws Exception {
		assertTrue(complex(4, PATH).isConnected());
		assertFalse(complex(4, "01", "23").isConnected());
		assertTrue(complex(2, "01").isLevelPairable());
		assertFalse(complex(3, HOLLOW_TRIANGLE).isLevelPairable());
		assertFalse(complex(1).isLevelPairable());
		// 6 is the set {1,2}, the face that 012 and 123 share.
		assertEquals(6, complex(4, "012", "123").getPeaks());
		assertEquals(0, complex(4, PATH).getPeaks());
	}

	@Test
	void permuteRenamesVertices() throws Exception {
		assertEquals(complex(3, "02", "12"), complex(3, "01", "02").permute(new int[] {2, 0, 1}));
		// Unlike Antichain.permute, a short or repeating array yields null here, not an exception.
		assertNull(complex(3, "01").permute(new int[] {1, 0}));
		assertNull(complex(3, "01").permute(new int[] {1, 1, 0}));
	}

	@Test
	void linkAndDeletionOfAVertex() throws Exception {
		SimplicialComplex path = complex(4, PATH);
		assertEquals(complex(4, "0", "2"), path.link(1));
		assertEquals(complex(4, "12", "23"), path.remove(0));
		// Removing 1 leaves 0 as an isolated vertex.
		assertEquals(complex(4, "0", "23"), path.remove(1));
	}

	@Test
	void isPCFollowsItsJavadoc() throws Exception {
		assertEquals(1, complex(4, "012", "013").isPC(0, new Random(1)));
		assertEquals(-1, complex(4, "01", "23").isPC(100, new Random(1)));
		assertEquals(-1, complex(3, HOLLOW_TRIANGLE).isPC(100, new Random(1)));
		// With no trials the path stays undecided (0), while 300 trials find a structure (1).
		assertEquals(0, complex(4, PATH).isPC(0, new Random(1)));
		assertEquals(1, complex(4, PATH).isPC(300, new Random(1)));
		// An unused vertex slot must not change the answer.
		assertEquals(1, complex(5, PATH).isPC(300, new Random(1)));
	}

	@Test
	void linkReductionGivesAVertexOrMinusOneOrMinusTwo() throws Exception {
		assertEquals(0, complex(4, PATH).getLinkReduction(0, new Random(1)));
		assertEquals(-1, complex(3, HOLLOW_TRIANGLE).getLinkReduction(100, new Random(1)));
		SimplicialComplex longPath = complex(5, "01", "12", "23", "34");
		// With no trials the long path gives -2, while 300 trials settle on vertex 0.
		assertEquals(-2, longPath.getLinkReduction(0, new Random(1)));
		// The deletion of vertex 0 is a path with no peak, decided only by a trial.
		assertEquals(0, longPath.getLinkReduction(300, new Random(1)));
	}

	@Test
	void retraction() throws Exception {
		assertEquals(1, complex(3, "01", "12").isRetractible(0));
		assertEquals(-1, complex(4, PATH).isRetractible(1));
		// A vertex that this complex does not use gives -1 as well.
		assertEquals(-1, complex(4, "01", "12").isRetractible(3));
	}
}
