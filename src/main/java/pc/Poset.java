package pc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Random generation of posets together with the simplicial complex of their maximal chains.
 */
@Copyright
public class Poset {

	// An array of ranks, indexed by rank number with values that specify the number of objects
	// in that rank.
	private int[] ranks;

	// Covering relations stored from lower member to upper members.  The indices of covering
	// relations are defined by numbering the elements of the poset in order of increasing
	// rank, so the first rank has the lowest indices, followed by the second rank and so on.
	private Map<Integer,Set<Integer>> covers = new HashMap<Integer,Set<Integer>>();
	
	// The simplicial complex obtained from the chains in the poset.
	private SimplicialComplex complex;
	
	// False if some element above the lowest rank is not reached by a chain starting in the lowest rank.
	private boolean isRanked = true;

	private Random random;
	
	/**
	 * Creates a random poset with a specified length and exactly the specified cardinality and 
	 * at most the specified number of cover relations.
	 * 
	 * The parameters length and cardinality are required to be at least two and 2*length, respectively.
	 * 
	 * The cardinality is distributed randomly over the ranks, with at least two objects in each rank.
	 * The cover relations are selected randomly over the possible cover relations from an object in
	 * one rank to an object in the next rank up from that rank.
	 * 
	 * The simplicial complex generated from a poset P is the simplicial complex whose vertices
	 * consist of the elements of P and whose maximal simplices are the sets of vertices of the maximal chains of P.
	 * 
	 * @param length of the poset
	 * @param cardinality of the poset
	 * @param relations maximum number of cover relations 
	 * @param random a source of random numbers, or null to use a new one
	 * @throws Exception if length or cardinality is less than required
	 */
	public Poset(int length, int cardinality, int relations, Random random) throws Exception {
		// These bounds guarantee that every rank can hold at least two elements.
		if (length < 2) throw new Exception("A randomly generated poset must have length at least 2");
		if (cardinality < 2*length) throw new Exception("A randomly generated poset must have cardinality at least equal to twice the length");
		this.random = random;
		if (this.random == null) {
			this.random = new Random();
		}
		
		// Determine the rank profile of the poset.	
		this.ranks = new int[length];

		// rankStart[i] is the index of the first element of rank i; rankStart[length] is the
		// cardinality.
		int[] rankStart = new int[length+1];
		int newCard = cardinality;
		for (int i = 0; i < length-1; ++i) {
			// Two elements are reserved for each rank from i upward. Because ranks[i] is at most
			// maxCard+1, every later rank still keeps at least two. nextInt(0) would throw, so
			// zero is handled apart. For example, length 2 and cardinality 7 give maxCard 3, so
			// ranks[0] is 2..4 and the last rank gets 5..3.
			int maxCard = newCard - ( (length-i)*2 );
			if (maxCard == 0) ranks[i] = 2;
			else ranks[i] = 2 + this.random.nextInt(maxCard);
			newCard = newCard - ranks[i];
		}
		// The last rank takes the remainder, which is at least 2.
		ranks[length-1] = newCard;
		
		// These are prefix sums. For example, ranks {2,3} give rankStart {0,2,5}.
		for (int i = 0; i < length; ++i) rankStart[i+1] = rankStart[i]+ranks[i];
		
		// Determine the cover relations
		int[] rels = new int[length-1];
		int possibleRelations = 0;
		for (int i = 0; i < length-1; ++i) {
			// Every pair of elements in adjacent ranks is a possible cover.
			rels[i] = ranks[i] * ranks[i+1];
			possibleRelations += rels[i];
		}
		
		// Each pass of the loop below adds one distinct relation, so asking for more than
		// possibleRelations would never end.
		if (relations > possibleRelations) {
			relations = possibleRelations;
		}
		
		for (int i = 0; i < relations; ++i) {
			// Pick random relations until one is found that is not yet in use.
			boolean needMore = true;
			while (needMore) {
				// r numbers one of the possible pairs. Subtracting rels[j] walks to the pair of
				// ranks that holds it.
				int r = this.random.nextInt(possibleRelations);
				for ( int j = 0; j < length-1; ++j) {
					if (r < rels[j]) {
						// This is the correct pair of ranks to check.
						int lower = rankStart[j] + r % ranks[j];
						int upper = rankStart[j+1] + r / ranks[j];
						Set<Integer> coveringSet = covers.get(lower);
						if (coveringSet == null || ! coveringSet.contains(upper)) {
							// This is a new, unused relation.
							if (coveringSet == null) {
								coveringSet = new HashSet<Integer>();
								covers.put(lower, coveringSet);
							}
							coveringSet.add(upper);
							needMore = false;
						}
						// The loop breaks whether or not the relation was new. An existing
						// relation leaves needMore set, so a fresh r is drawn.
						break;
					} else {
						r -= rels[j];
					}
				}
			}
		}
		
		// Determine all maximal chains of the poset, each as the set of its elements.
		Set<Integer> maxChains = new HashSet<Integer>(); // The maximal chains.  Each one is represented as the bit set of the elements in it.
		Set<Integer> done = new HashSet<Integer>();
		// Starting points are taken rank by rank from every rank, the top rank included. Every element
		// reached upward from a start is marked done.
		for (int i = 0; i < length; ++i) {
		  for (int j = 0; j < rankStart[i+1]; ++j) {
		    if (! done.contains (j)) {
		    	// All lowest-rank elements are done after the first pass, so a start found later
		    	// lies above the lowest rank.
		    	if (i > 0) this.isRanked = false;
		        addMaxChains(j, 0, done, maxChains);
		    }
		  }
		}
		int[] chains = new int[maxChains.size()];
		int k = 0;
		for (int i : maxChains) {
			chains[k++] = i;
		}
		
		// Create the simplicial complex obtained from the maximal chains.
		this.complex = new SimplicialComplex(rankStart[length], chains);
		
	}
	
	/**
	 * Helper method that computes the maximal chains.
	 * 
	 * @param newElement added to the chain
	 * @param chain elements of the chain so far
	 * @param done elements that have been visited
	 * @param maxChains maximal chains found so far
	 */
	private void addMaxChains( int newElement, int chain, Set<Integer> done, Set<Integer> maxChains) {
		// done only selects starting points. The recursion still passes through visited elements,
		// so every chain through them is found.
		done.add(newElement);
		chain = chain | (1 << newElement);
		Set<Integer> coverSet = covers.get(newElement);
		// An element with no upper cover ends the chain. The set drops chains that are found
		// twice.
		if (coverSet == null) {
			maxChains.add(chain);
		} else {
			for (Integer j : coverSet) {
				addMaxChains(j, chain, done, maxChains);
			}
		}
	}
	
	/**
	 * Check to see whether the poset is ranked, that is, every element is reached by a chain starting in the lowest rank.
	 * 
	 * @return true if the order is ranked and otherwise false.
	 */
	public boolean isRanked() {
		return isRanked;
	}
	
	/**
	 * Determine whether the poset contains an element that is irreducible.
	 * 
	 * An element x of a lattice L is (meet)-irreducible if x is the infimum of a finite set S of elements of L only when x is also a member of S.
	 * 
	 * @return true if there exists an irreducible element.
	 */
	public boolean hasIrreducible() {
		// First check for any element that has only one cover.
		for (Integer val : covers.keySet()) {
			// Cover sets are created only when a relation is added, so they are never empty. Size
			// 1 means exactly one upper cover.
			Set<Integer> coverSet = covers.get(val);
			if (coverSet != null && coverSet.size() == 1) {
				// This set must have exactly one integer in it.
				return true;
			}
		}
		
		// Now look for any element that covers exactly one element.
		int vcap = this.getChainComplex().getVertexCapacity();
		// Counts, for each index, how many elements list it as an upper cover. A count of exactly
		// one means a single lower cover.
		for (int i = 0; i < vcap; ++i) {
			int sum = 0;
			for (Integer cover : covers.keySet()) {
				Set<Integer> coverSet = covers.get(cover);
				if (coverSet != null && coverSet.contains(i)) {
					sum += 1;
				}
			}
			if (sum == 1) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The chain complex of this poset.
	 */
	public SimplicialComplex getChainComplex() {
		return this.complex;
	}
	
}
