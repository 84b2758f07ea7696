/*
 * Checks that TopSort puts each constraint's first object before its second and may place an
 * unconstrained object anywhere. After a successful sort it accepts no more objects, constraints
 * or sorts. A cycle makes the sort fail with a null array, and objects are still refused after
 * that.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Tests of topological sorting. */
class TopSortTest {

	@Test
	void sortsByConstraints() throws Exception {
		TopSort sort = new TopSort();
		sort.addObject(7);
		sort.addConstraint(3, 2);
		sort.addConstraint(2, 1);
		sort.addConstraint(3, 2);
		assertTrue(sort.toString().startsWith("Sorter with these entities:\n"));
		int[] order = sort.getSortedArray();
		assertEquals(4, order.length);
		// 7 has no constraint, so it is cut from wherever it landed before comparing.
		String sorted = java.util.Arrays.toString(order).replace("7, ", "").replace(", 7", "");
		assertEquals("[3, 2, 1]", sorted);
		assertTrue(sort.toString().startsWith("Sorter sort was called with this reverse order:\n"));
		assertThrows(Exception.class, () -> sort.addObject(4));
		assertThrows(Exception.class, () -> sort.addConstraint(4, 5));
		assertThrows(Exception.class, () -> sort.sort());
	}

	@Test
	void aCycleHasNoSort() throws Exception {
		TopSort sort = new TopSort();
		sort.addConstraint(1, 2);
		sort.addConstraint(2, 1);
		assertFalse(sort.sort());
		assertNull(sort.getSortedArray());
		assertThrows(Exception.class, () -> sort.addObject(3));
	}
}
