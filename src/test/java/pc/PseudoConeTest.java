/*
 * Builds pseudo cone structures on a path and a hollow triangle, either from a precedence order
 * listing every simplex or from a random labeling. It then checks the pairing Gamma, the
 * straightening map str and the text reports. An order that leaves a simplex without a face, or
 * gives one face to two simplices, makes the constructor throw.
 */
package pc;

import static org.junit.jupiter.api.Assertions.*;
import static pc.SimplicialComplexTest.complex;

import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Tests of pseudo cone structures, from a precedence order and at random. */
class PseudoConeTest {

	@Test
	void fromAPrecedenceOrder() throws Exception {
		SimplicialComplex path = complex(4, SimplicialComplexTest.PATH);
		PseudoCone cone = new PseudoCone(path, new String[] {"%", "0", "1", "2", "3", "01", "12", "23"});
		assertTrue(cone.check());
		assertEquals("Pseudo cone with 4 vertices, length 2, 3 maximal simplices, and 8 simplices in all\n"
				+ "{%, 0, 1, 2, 3, 01, 12, 23}\nGamma is 3->% 01->0 12->1 23->2", cone.toString());
		// 1 straightens to 12 plus the straightening of 2, which is 23 plus 3.
		assertEquals(Map.of(6, 1, 12, 1, 8, 1), cone.str(Antichain.toInt("1")));
		// 01 is the image of 0 under Gamma and straightens to itself: 3 with coefficient 1.
		assertEquals(Map.of(3, 1), cone.str(Antichain.toInt("01")));
		// 02 is no simplex of the path, so nothing comes back.
		assertEquals(Map.of(), cone.str(Antichain.toInt("02")));
	}

	@Test
	void anOrderThatIsNoStructureThrows() throws Exception {
		SimplicialComplex path = complex(4, SimplicialComplexTest.PATH);
		// No face of 01 appears.
		assertThrows(Exception.class, () -> new PseudoCone(path, new String[] {"12", "23"}));
		// 01 and 12 both take the face 1.
		assertThrows(Exception.class, () -> new PseudoCone(path, new String[] {"%", "1", "0", "2", "3"}));
		// The triangle's simplices cannot all be paired.
		assertThrows(Exception.class, () -> new PseudoCone(complex(3, SimplicialComplexTest.HOLLOW_TRIANGLE),
				new String[] {"%", "0", "1", "2"}));
	}

	@Test
	void randomLabeling() throws Exception {
		Random random = new Random(5);
		PseudoCone cone;
		int trials = 0;
		// A random labeling need not give a pseudo cone, so labelings are drawn again, at most 300
		// times.
		do {
			cone = new PseudoCone(complex(5, SimplicialComplexTest.PATH), random);
			trials++;
		} while (!(cone.isPC() && cone.check()) && trials < 300);
		assertTrue(cone.isPC() && cone.check());
		assertTrue(cone.hasBijection());
		int[] order = cone.getPrecedence();
		// The path on 4 vertices has 8 simplices counting the empty one, and the order ranks each
		// of them.
		assertEquals(8, order.length);
		assertTrue(cone.toString().startsWith("Pseudo cone with 4 vertices"));

		PseudoCone triangle = new PseudoCone(complex(3, SimplicialComplexTest.HOLLOW_TRIANGLE), random);
		assertFalse(triangle.hasBijection());
		assertFalse(triangle.isPC());
		assertFalse(triangle.check());
		assertTrue(triangle.toString().endsWith("This simplicial complex is not known to be a pseudo cone."));
	}
}
