package pc;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A pseudo-cone structure on a simplicial complex.
 * 
 * The structure pairs simplices with faces of one lower cardinality:  gamma maps a simplex to
 * its paired face and beta maps the face back to the simplex.  Every simplex of the complex
 * belongs to exactly one pair.  A precedence order on the simplices is used to check that the
 * pairing is consistent.
 */
@Copyright
public class PseudoCone {

	private SimplicialComplex complex;
	private Set<Integer>      simplices;
	private int vertexCapacity;
	private boolean isPseudoCone = false;
	private boolean foundBijection = false;
	private HashMap<Integer,Integer> gamma = null;
	private HashMap<Integer,Integer> beta  = null;
	private int[]              order = null;
	private Map<Integer, Map<Integer, Integer>> straightening = null;
	private Random random;

	/**
	 * Construct an instance from the given simplicial complex, and a precedence order on the simplices.
	 * Each simplex is paired with its face that occurs earliest in the precedence order.
	 * 
	 * @param complex simplicial complex
	 * @param precedence simplices in precedence order, each written as in Antichain.toInt(String)
	 * @throws Exception if the precedence order is not a valid pseudo cone structure
	 */
	public PseudoCone(SimplicialComplex complex, String[] precedence) throws Exception {
		this.complex = complex;
		this.vertexCapacity = this.complex.getVertexCapacity();
		this.simplices = this.complex.getSimplices();
		
		// Store the precedence list
		this.order = new int[precedence.length];
		for ( int i = 0; i < this.order.length; ++i) {
			this.order[i] = Antichain.toInt(precedence[i]);
		}
		
		// Validate the precedence list
		this.beta  = new HashMap<Integer,Integer>();
		this.gamma  = new HashMap<Integer,Integer>();
		// Simplices are taken by decreasing cardinality, from getLength() down to 1, so the empty
		// simplex is never the upper member of a pair.
		for ( int i = this.complex.getLength(); i > 0; --i) {
			for (int simplex : this.simplices) {
				// A simplex already chosen as a paired face (a key of beta) is skipped.
				if (Integer.bitCount(simplex) == i && this.beta.get(simplex) == null) {
					int beta_gamma = -1;
					for ( int j = 0; j < this.vertexCapacity; ++j) {
						int vertexBit = 1 << j;
						if ((simplex & vertexBit) != 0) {
							int face = simplex & ~vertexBit;
							// Keep the face that occurs earliest in the precedence order.
							for ( int k = 0; k < this.order.length && this.order[k] != beta_gamma; ++k) {
								if (this.order[k] == face) {
									beta_gamma = face;
								}
							}
						}
					}
					// No face of this simplex appears in the order.
					if (beta_gamma == -1) {
						throw new Exception("Precedence order is not a valid pseudo cone structure.");
					}
					// gamma maps simplex to face and beta maps face to simplex. A face chosen
					// twice overwrites its beta entry, which the size check below detects.
					this.gamma.put(simplex, beta_gamma);
					this.beta.put(beta_gamma, simplex);
				}
			}
		}
		
		// Check to see whether beta is injective.
		int betaCount = this.beta.keySet().size();
		int gammaCount = this.gamma.keySet().size();
		if (betaCount != gammaCount) {
			throw new Exception("Precedence order is not a valid pseudo cone structure.");
		}

		// Check that the two maps together account for every simplex.
		if (betaCount+gammaCount != this.simplices.size()) {
			throw new Exception("Precedence order is not a valid pseudo cone structure.");
		}

		this.isPseudoCone = true;
		this.foundBijection = true;
	}
	
	/**
	 * Construct a pseudo-cone from a simplicial complex and random numbers.
	 * 
	 * The constructed pseudo-cone is not necessarily a pseudo-cone structure on the simplicial complex.
	 * 
	 * @param complex simplicial complex
	 * @param random a source of random numbers, or null to use a new one
	 */
	public PseudoCone(SimplicialComplex complex, Random random) throws Exception {
		this.complex = complex;
		this.random = random;
		if (this.random == null) {
			this.random = new Random();
		}
		
		this.vertexCapacity = this.complex.getVertexCapacity();
		this.simplices = this.complex.getSimplices();
	
		// On failure order stays null and both flags stay false.
		if (! constructBijection()) {
			this.isPseudoCone = false;
			return;
		}
		this.foundBijection = true;
		
		// Construct a partial order that contains enough precedence relations to classify the PC structure.
		TopSort partialOrder = new TopSort();
		// The vertices present in the complex must follow in order, each before the next present one
		int present = this.complex.vertices(), prior = 0;
		for (int i = 0; i < this.vertexCapacity; ++i) {
			if ((present & (1 << i)) == 0) continue;
			if (prior != 0) partialOrder.addConstraint(prior, 1 << i);
			prior = 1 << i;
		}
		// The face paired with each simplex must precede the other faces of that simplex.
		for (int simplex : this.simplices) {
			// Every simplex is added, including unconstrained ones. check() requires the order to
			// hold as many entries as there are simplices.
			partialOrder.addObject(simplex);
			Integer simplexGamma = gamma.get(simplex);
			if (simplexGamma != null) {
				for (int vertexIndex = 0; vertexIndex < this.vertexCapacity; ++vertexIndex) {
					if ((simplex & (1 << vertexIndex)) != 0) {
						int base = simplex  & ~ (1 << vertexIndex);
						if (base != simplexGamma)
							partialOrder.addConstraint(simplexGamma, base);
					}
				}
			}
		}
		
		// Without a sorted order the instance is not a pseudo cone, although foundBijection stays
		// true.
		if (! partialOrder.sort()) {
			this.isPseudoCone = false;
			return;
		}
		
		this.order = partialOrder.getSortedArray();
		if (this.order == null || this.order.length == 0) {
			this.isPseudoCone = false;
			return;
		}
		this.isPseudoCone = true;
	}
	
	/**
	 * order is set whenever isPC() is true. The copy keeps callers from changing it.
	 */
	public int[] getPrecedence() {
		int[] returnOrder = new int[this.order.length];
		System.arraycopy(this.order, 0, returnOrder, 0, this.order.length);
		return returnOrder;
	}
	
	/**
	 * Performs a randomized search to construct a bijection between faces and the simplices they are paired with.
	 * 
	 * Simplices are processed by increasing cardinality.  For each cardinality, the simplices that are
	 * not yet paired are processed in random order, and each is paired with a randomly selected
	 * unpaired simplex that has exactly one more vertex.
	 * 
	 * @return true if every simplex was paired, and otherwise false.
	 */
	private boolean constructBijection() {
		this.gamma = new HashMap<Integer,Integer>();
		this.beta  = new HashMap<Integer,Integer>();
		
		// perm can hold every simplex of one cardinality. A simplex has at most vertexCapacity
		// one-vertex extensions, so succ is large enough.
		int[] perm = new int[this.simplices.size()];
		int[] succ = new int[this.vertexCapacity];
		
		// Cardinalities run from 0 to getLength()-1. Simplices of the top cardinality only ever
		// appear as successors.
		for (int i = 0; i < this.complex.getLength(); ++i) {
			int perm_i = 0; // Number of such simplices.
			for (int simplex : this.simplices) {
				// A simplex already taken as a successor at the previous cardinality is skipped.
				if (Integer.bitCount(simplex) == i && this.gamma.get(simplex) == null) {
					perm[perm_i] = simplex;
					perm_i += 1;
				}
			}
			// Randomize the items in this order
			for (int j = 0; j < perm_i-1; ++j) {
				int pi = random.nextInt(perm_i-j);
				int ti = perm[j];
				perm[j] = perm[j+pi];
				perm[j+pi] = ti;
			}
			// Pair each simplex with an unpaired successor
			for (int k = 0; k < perm_i; ++k) {
				// Find the unpaired successors of this simplex
				int simplex = perm[k];
				int succ_i = 0;
				for (int l = 0; l < this.vertexCapacity; ++l) {
					if ((simplex & (1 << l)) == 0) {
						int successor = simplex | (1 << l);
						if (this.simplices.contains(successor) && this.gamma.get(successor) == null) {
							succ[succ_i] = successor;
							succ_i += 1;
						}
					}
				}
				// A single unmatched simplex ends the search, with no retry.
				if (succ_i == 0) {
					// Not a pseudo cone
					return false;
				}
				// Marking the successor in gamma keeps it from being chosen again and makes it
				// skipped at the next cardinality.
				int beta_gamma = succ[random.nextInt(succ_i)];
				this.beta.put(simplex, beta_gamma);
				this.gamma.put(beta_gamma, simplex);
			}
		}
		
		// Check to see whether beta is injective.
		int betaCount = this.beta.keySet().size();
		int gammaCount = this.gamma.keySet().size();
		if (betaCount != gammaCount) {
			return false;
		}

		// Check that the two maps together account for every simplex.
		if (betaCount+gammaCount != this.simplices.size()) {
			return false;
		}

		return true;
	}
	
	/**
	 * Verify that the associated precedence order implies that this instance is a pseudo-cone.
	 * For every paired simplex, no other face of it may precede its paired face.
	 */
	public boolean check() {
		// The assignment records the failure in isPseudoCone. Success leaves isPseudoCone unchanged.
		if (order == null || this.order.length != this.simplices.size()) return this.isPseudoCone = false;
		
		for (int simplex : this.simplices) {
			Integer simplexGamma = gamma.get(simplex);
			if (simplexGamma != null) {
				int simplexG_index = -1;
				for ( int i = 0; i < this.order.length; ++i) {
					if (this.order[i] == simplexGamma) {
						simplexG_index = i;
						break;
					}
				}
				// The paired face must appear in the order.
				if (simplexG_index < 0) return this.isPseudoCone = false;
				for (int vertexIndex = 0; vertexIndex < this.vertexCapacity; ++vertexIndex) {
					if ((simplex & (1 << vertexIndex)) != 0) {
						int base = simplex  & ~ (1 << vertexIndex);
						if (base != simplexGamma) {
							// Check that this face does not precede the paired face
							for ( int k = 0; k < simplexG_index; ++k) {
								if (this.order[k] == base) return this.isPseudoCone = false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Answers whether this instance has been constructed to be a pseudo-cone structure on the given complex.
	 * 
	 * @return true if this instance is a pseudo-cone structure and otherwise false.
	 */
	public boolean isPC() {
		return this.isPseudoCone;
	}

	/**
	 * Answers whether this instance has been constructed to have a bijection between
	 * faces and the simplices they are paired with.
	 * 
	 * @return true if a bijection has been constructed
	 */
	public boolean hasBijection() {
		return this.foundBijection;
	}

	/**
	 * Produce the straightened form of a simplex as a map from simplices to multiplicities.
	 * A simplex in the domain of gamma straightens to itself.  Any other simplex is replaced by
	 * its image under beta together with the straightenings of the other faces of that image.
	 * @param simplex simplex to straighten
	 * @return a map from simplices to their multiplicities, empty if this is not a pseudo cone or the simplex is not in the complex.
	 */
	public Map<Integer, Integer> str(int simplex) {
		// Reuse an earlier straightening of the same simplex
		if (this.straightening == null) {
			// Results are cached per simplex and the cached map itself is returned, so changes
			// made by a caller show up in later calls.
			this.straightening = new HashMap<Integer, Map<Integer, Integer>>();
		} else {
			Map<Integer, Integer> buf = this.straightening.get(simplex);
			if (buf != null) {
				return buf;
			}
		}
		Map<Integer, Integer> mapping = new HashMap<Integer, Integer>();
		// An empty map is returned but not cached.
		if (this.isPseudoCone && this.simplices.contains(simplex)) {
			// Provide a mapping.
			Integer beta_gamma = this.gamma.get(simplex);
			// A simplex that is the upper member of its pair straightens to itself with
			// multiplicity 1.
			if (beta_gamma != null) {
				mapping.put(simplex, 1);
				this.straightening.put(simplex, mapping);
				return mapping;
			}
 			// Compute the value of beta
			beta_gamma = this.beta.get(simplex);
			mapping.put(beta_gamma, 1);
			// Use recursion to compute the straightening map of the other faces of the value of beta.
			for (int j = 0; j < this.vertexCapacity; ++j) {
				int beta_gamma_bit = 1 << j;
				if ((beta_gamma & beta_gamma_bit) != 0) {
					int base = beta_gamma & ~beta_gamma_bit;
					// The given simplex is skipped. The straightenings of the other faces are
					// merged by adding counts. For a pair f->s where s has faces f, g and h, the
					// result is s:1 plus str(g) plus str(h).
					if ( base != simplex) {
						Map<Integer, Integer> beta_gamma_str = this.str(base);
						for (Integer beta_gamma_str_simplex : beta_gamma_str.keySet()) {
							Integer beta_gamma_str_simplex_count = beta_gamma_str.get(beta_gamma_str_simplex);
							Integer simplex_count = mapping.get(beta_gamma_str_simplex);
							if (simplex_count == null) {
								mapping.put(beta_gamma_str_simplex, beta_gamma_str_simplex_count);
							} else {
								mapping.put(beta_gamma_str_simplex, simplex_count + beta_gamma_str_simplex_count);
							}
						}
					}
				}
			}
			this.straightening.put(simplex, mapping);
			return mapping;
		}
		return mapping;
	}
	
	/**
	 * Provides a string representation of the instance.  The string has the following format:
	 * The first line contains the information about the basic properties of the pseudo cone
	 * structure:
	 * (1) Number of vertices
	 * (2) Length
	 * (3) Maximal simplex cardinality
	 * (4) The number of simplices
	 * The second line contains the representative of each simplex enclosed in braces and
	 * separated by commas.
	 * Followed by a third line that contains for each paired face, the simplex paired with it
	 * followed by a right arrow followed by that face, with pairs separated by spaces.
	 * <p>
	 * The strings representing simplices consist of the digits of the positive elements of a sequence
	 * of bits.  In this case, the digits are taken to be 0,1, ..., 9 and then a, b, ..., u.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		if (this.isPseudoCone && gamma != null && order != null) {
			buf.append("Pseudo cone with ").append(this.complex.actualVertexCount());
			buf.append(" vertices, length ").append(this.complex.getLength());
			buf.append(", ").append(this.complex.getMaxSimplexCardinality());
			buf.append(" maximal simplices, and ").append(this.complex.simplexCount());
			buf.append(" simplices in all\n");
			String pre = "{";
			// Simplices are grouped by cardinality from 0 to getLength(), and within a group
			// follow the precedence order.
			for ( int i = 0; i <= this.complex.getLength(); ++i) {
				for ( int j = 0; j < this.order.length; ++j) {
					int value = this.order[j];
					if (Integer.bitCount(value) == i) {
						buf.append(pre).append(Antichain.toString(value));
						pre = ", ";
					}
				}
			}
			buf.append("}\nGamma is");
			for ( int i = 0; i <= this.complex.getLength(); ++i) {
				for ( int j = 0; j < this.order.length; ++j) {
					int value = this.order[j];
					if (Integer.bitCount(value) == i) {
						// beta maps face to simplex, so each pair prints as simplex->face.
						Integer gamma_value = this.beta.get(value);
						if (gamma_value != null) {
							buf.append(" ").append(Antichain.toString(gamma_value));
							buf.append("->").append(Antichain.toString(value));
						}
					}
				}
			}
		} else {
			// Without a verified structure, only the complex itself is printed.
			buf.append(this.complex);
			buf.append("\nThis simplicial complex is not known to be a pseudo cone.");
		}
		return buf.toString();
	}
		
}
