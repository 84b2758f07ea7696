/*
 * Checks how vertex sets are coded as bits, where each character of a string names one vertex bit,
 * and checks the antichain rule that no member contains another. It also covers renaming vertices
 * by a permutation array. Sets round-trip between strings, ints and brace-wrapped displays, and
 * the permute cases pin down that vertices beyond the array keep their place.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Tests of sets written as strings and ints and of antichains. */
class AntichainTest {

	@Test
	void setsAsStringsAndInts() {
		// Vertices 1, 3 and a (10) give 2 + 8 + 1024 = 1034.
		assertEquals(1034, Antichain.toInt("13a"));
		// Only bit 30 results, so v and X add no bit here.
		assertEquals(1 << 30, Antichain.toInt("uvX"));
		assertEquals(0, Antichain.toInt(null));
		assertEquals("13a", Antichain.toString(1034));
		assertEquals("%", Antichain.toString(0));
		assertEquals("{%, 13a}", Antichain.display(new LinkedHashSet<>(List.of(0, 1034)), new StringBuilder()).toString());
		assertEquals("{}", Antichain.display(new LinkedHashSet<Integer>(), new StringBuilder()).toString());
	}

	@Test
	void antichainRuleAndCollection() throws Exception {
		assertTrue(Antichain.isAntichain(new int[] {3, 5, 6}));
		assertFalse(Antichain.isAntichain(new int[] {1, 3}));
		assertFalse(Antichain.isAntichain(new int[] {3, 3}));
		assertThrows(Exception.class, () -> new Antichain(new String[] {"12", "1"}));
		// 0 is the empty set, which lies inside 4, so the pair is no antichain.
		assertThrows(Exception.class, () -> new Antichain(new int[] {0, 4}));
		Antichain a = new Antichain(new String[] {"12", "01", "02"});
		assertEquals(3, a.size());
		// The strings 12, 01 and 02 become 6, 3 and 5 and come back sorted.
		assertArrayEquals(new int[] {3, 5, 6}, a.getCollection());
		assertEquals(7, a.getUnion());
		assertEquals(0, a.getIntersection());
		assertEquals(3, Antichain.getUnion(new int[] {1, 2}));
		assertEquals(2, Antichain.getIntersection(new int[] {3, 6}));
	}

	@Test
	void permuteAndEquality() throws Exception {
		Antichain a = new Antichain(new String[] {"01", "3"});
		Antichain p = a.permute(new int[] {2, 0, 1});
		assertEquals(new Antichain(new String[] {"3", "02"}), p);
		assertEquals(new Antichain(new int[] {8, 5}).hashCode(), p.hashCode());
		assertNotEquals(a, p);
		// 3 = {0,1} maps to {1,2} = 6, while 8 is vertex 3, beyond the array, and stays put.
		assertArrayEquals(new int[] {6, 8}, Antichain.permute(new int[] {3, 8}, new int[] {1, 2, 0}));
		for (int[] bad : new int[][] {{0, 0}, {0, 2}, null}) {
			assertThrows(Exception.class, () -> a.permute(bad));
			assertThrows(Exception.class, () -> Antichain.permute(new int[] {1}, bad));
		}
	}
}
