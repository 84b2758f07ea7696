package pc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.junit.jupiter.api.Test;

/** Tests of random posets and their chain complexes. */
class PosetTest {

	@Test
	void chainComplexOfAllCovers() throws Exception {
		// Two ranks of two with all four covers: the chains form a square.
		Poset poset = new Poset(2, 4, 10, new Random(1));
		assertEquals(new SimplicialComplex(4, new String[] {"02", "03", "12", "13"}), poset.getChainComplex());
		assertTrue(poset.isRanked());
		assertFalse(poset.hasIrreducible());
	}

	@Test
	void unreachedTopElementIsItsOwnMaximalChain() throws Exception {
		// Element 4 lies in the top rank and covers nothing: {4} is a maximal chain.
		Poset poset = new Poset(2, 5, 2, new Random(2));
		assertEquals(new SimplicialComplex(5, new String[] {"4", "1", "02", "03"}), poset.getChainComplex());
		assertFalse(poset.isRanked());
	}

	@Test
	void fewCoversLeaveIrreducibleAndUnrankedElements() throws Exception {
		Poset poset = new Poset(3, 6, 1, new Random(1));
		assertFalse(poset.isRanked());
		assertTrue(poset.hasIrreducible());
		assertThrows(Exception.class, () -> new Poset(1, 4, 1, null));
		assertThrows(Exception.class, () -> new Poset(3, 5, 1, null));
	}
}
