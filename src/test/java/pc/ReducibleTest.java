/*
 * Checks reducibility of small complexes, with and without retraction, through Reducible directly
 * and through SimplicialUtility. It also checks the reduction trees and sequences that reduce
 * builds. reduce returns null for the hollow triangle, for the complex in the second test and,
 * with retraction, for ONLY_REDUCIBLE, yet it returns a Reduction for a lone vertex.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;
import static pc.SimplicialComplexTest.complex;

import org.junit.jupiter.api.Test;

/** Tests of reducibility, collapsibility and reduction sequences. */
class ReducibleTest {

	/** Reducible, but no vertex whose deletion and link reduce also retracts. */
	static final String[] ONLY_REDUCIBLE = {"012", "023", "034", "015", "135", "235", "045", "345"};

	@Test
	void reducibleAndCollapsible() throws Exception {
		SimplicialUtility utility = new SimplicialUtility(6, 3);
		SimplicialComplex path = complex(4, SimplicialComplexTest.PATH);
		SimplicialComplex triangle = complex(3, SimplicialComplexTest.HOLLOW_TRIANGLE);
		SimplicialComplex onlyReducible = complex(6, ONLY_REDUCIBLE);
		for (boolean retract : new boolean[] {false, true}) {
			assertTrue(new Reducible(retract).isReducible(path));
			assertTrue(utility.isReducible(path, retract));
			assertFalse(new Reducible(retract).isReducible(triangle));
			// Two isolated vertices, and a complex given no maximal simplex, are not reducible in
			// either mode.
			assertFalse(new Reducible(retract).isReducible(complex(2, "0", "1")));
			assertFalse(new Reducible(retract).isReducible(complex(2)));
		}
		assertTrue(utility.isReducible(onlyReducible, false));
		// Only the mode without retraction accepts this complex.
		assertFalse(utility.isReducible(onlyReducible, true));
	}

	@Test
	void aLinkAndADeletionWithTheSameVerticesAreNotConfused() throws Exception {
		SimplicialComplex sc = complex(6, "013", "015", "024", "035", "123", "135");
		assertFalse(new Reducible(false).isReducible(sc));
		assertNull(new Reducible(false).reduce(sc));
	}

	@Test
	void reductionSequences() throws Exception {
		SimplicialComplex path = complex(4, SimplicialComplexTest.PATH);
		Reduction reduction = new SimplicialUtility(4, 2).reduce(path, false);
		// On the path the reduction uses vertices 0, 1 and 2 in turn.
		assertEquals("{0, 1, 2}", reduction.reductionSequence());
		String tree = reduction.toString();
		assertTrue(tree.startsWith("Reducing with 0 from Simplicial complex with 4 vertices"));
		assertTrue(tree.contains("\n  Removal of the vertex produced:\n  Reducing with 1 from"));
		assertTrue(tree.contains("\n  Link of the vertex produced:\n  Trivial complex Simplicial complex with 1 vertices"));
		// display with an empty indent gives the same text as toString.
		assertEquals(tree, reduction.display(new StringBuilder(), "").toString());
		assertTrue(new Reducible(true).reduce(path).toString().startsWith("Reducing with 0 to 1 from"));
		// A single vertex yields a Reduction rather than null, yet its sequence reads not
		// reducible.
		assertEquals("not reducible", new Reducible(false).reduce(complex(1, "0")).reductionSequence());
		assertNull(new Reducible(false).reduce(complex(3, SimplicialComplexTest.HOLLOW_TRIANGLE)));
		assertNull(new Reducible(true).reduce(complex(6, ONLY_REDUCIBLE)));
	}
}
