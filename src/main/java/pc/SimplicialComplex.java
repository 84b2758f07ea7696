package pc;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * A finite simplicial complex. The simplicial complex is described by
 * its vertices (numbered starting at zero) and by a collection of simplices.<p>
 * 
 * The vertices and simplices are represented through an {@link Antichain},
 * rather than as an arbitrary collection.  Subsets of vertices are encoded
 * as integers, one bit per vertex.  The underlying {@link Antichain} is used
 * for many purposes.  We keep the set of maximal simplices as an array of
 * non-negative integers, together with the set of all simplices.  Over the
 * lifetime one simplicial complex, we
 * can assume that this set does not change.  De facto, the encoding 
 * represents an &ldquo;n&rdquo;-dimensional simplex as the power set
 * of a set with &ldquo;n+1&rdquo; elements, encoded as the integer
 * <i>2<sup>n+1</sup> - 1</i>.<p>
 */
@Copyright
public class SimplicialComplex {


  /** Maximal number of vertices in a simplicial complex.  Not all of the 
   * vertices need to be used and some particular vertices might not be used. */
  private int vertexCapacity;
  
  /** The maximal simplices. */
  private int[] maximalSimplices;
  
  /** Records whether {@link #maximalSimplices} is sorted. */
  private transient boolean maximalSimplicesAreSorted = false;

  /** Length of a longest maximal simplex.  */
  private int maxLength = 0;

  /** All of the simplices, including the empty simplex. */
  private Set<Integer> simplices;

  /** Number of simplices, i.e., members of {@link #simplices}. */
  private int simplexCount;


  /** Create a {@code SimplicialComplex} from maximal simplices given as strings.
   * 
   * @param vertexCapacity number of vertices, with vertices numbered 
   *                       starting at 0.
   * @param strings        the maximal simplices given in the 
   *                       Antichain format.  Simplices are represented
   *                       as integers, as explained above.
   *                      
   * @throws Exception if a simplex is not representable as an integer
   */
  public SimplicialComplex(int vertexCapacity, String[] strings) throws Exception {
    
    this.vertexCapacity = vertexCapacity;
    maximalSimplices = new int[strings.length];
    for (int i = 0; i < maximalSimplices.length; i++) {
      maximalSimplices[i] = Antichain.toInt(strings[i]);
    }
    buildSimplicialComplex();
  }


  /**
   * Construct a {@code SimplicialComplex} from its maximal simplices.
   * 
   * @param vertexCapacity number of vertices, with vertices numbered 
   *                       starting at 0.
   * 
   * @param maximal        the maximal simplices.  The array is not
   *                       modified.
   * @throws Exception if a simplex is not representable as an integer
   */
  public SimplicialComplex(int vertexCapacity, int[] maximal) throws Exception {

    this.vertexCapacity = vertexCapacity;
    maximalSimplices = new int[maximal.length];
    // The array is copied so that later sorting by equals or hashCode does not reorder the
    // caller's array.
    System.arraycopy(maximal, 0, maximalSimplices, 0, maximal.length);
    buildSimplicialComplex();
  }


  /** Construct a simplicial complex from a collection of maximal simplices.
   *
   * @param vertexCapacity number of vertices, with vertices numbered 
   *        starting at 0.
   * @param antichain      the maximal simplices.  This will be used by the
   *                       constructed simplicial complex and is part of the
   *                       object's state.  This array might be modified 
   *                       and must not be assumed to be the canonical encoding
   *                       for the simplicial complex.
   * @throws Exception if a simplex is not representable as an integer
   */
  public SimplicialComplex(int vertexCapacity, Antichain antichain) throws Exception {
    
    this.vertexCapacity = vertexCapacity;
    
    // No copy is made here, and equals and hashCode sort maximalSimplices in place.
    this.maximalSimplices = antichain.getCollection();
    buildSimplicialComplex();
  }
  
  
  /**
   * Finish defining the simplicial complex by generating all of its simplices.<p>
   * 
   * @throws Exception if the number of vertices is invalid or a simplex is
   *                   not representable as an integer
   */
  private void buildSimplicialComplex() throws Exception {

    // Capping at 31 keeps every vertex bitmask a non-negative int. The bound below is a long, as
    // 1 << 31 would be negative.
    if (vertexCapacity < 1 || vertexCapacity >= 32) {
      throw new Exception("Invalid number of vertices "
          + vertexCapacity + ". It must be between 1 and 31.");
    }
    simplices = new HashSet<Integer>();
    // The empty simplex is always present, so simplexCount is at least 1. A single vertex gives 2.
    simplices.add(0);
    for (int i = 0; i < maximalSimplices.length; i++) {
      int simplex = maximalSimplices[i];
      // This rejects negative masks and any bit at or above vertexCapacity. For example, capacity
      // 3 allows 0 to 7.
      if (simplex < 0 || simplex >= (1L << vertexCapacity)) {
        throw new Exception("The maximal simplex " + simplex
          + " has a vertex that is not representable as one of the "
          + vertexCapacity + " available vertices.");
      }
      // maxLength is the largest cardinality among the maximal simplices. For example, {0,1,2},
      // encoded as 7, gives 3.
      int cardinality = Integer.bitCount(simplex);
      if (maxLength < cardinality) {
        maxLength = cardinality;
      }
      // Starting at vertex 0 adds the simplex together with every subset of it.
      add(simplex, 0);
    }
    simplexCount = simplices.size();
  }

  
  /**
   * Add to the set of simplices, using the vertex set represented by
   * an {@code int}, with restriction that the vertex is at least as large as
   * {@code v}.
   * 
   * @param simplex an {@code int} encoding a set of vertices, which
   *                corresponds to a simplex to be added
   * @param v       the smallest value to be used
   */
  private void add(int simplex, int v) {
    
    // A set already present is not expanded again. Its subsets come from the call that first added
    // it or from another branch, which keeps the work near one visit per simplex.
    if (simplices.contains(simplex)) {
      return;
    }
    simplices.add(simplex);
    
    // Vertices are removed in increasing order, so each subset is reached along one path. For
    // example, starting from 7 the additions are 7, 6, 4, 0, 2, 5, 1, 3.
    for (int u = v; u < vertexCapacity; u++) {
      int w = 1 << u;
      if ((w & simplex) == 0) {
        continue;
      }
      add(simplex & ~w, u + 1);
    }
  }

  /**
   * Get the maximum number of vertices that can be handled for a simplicial
   * complex.  They are not necessarily used.  Vertices are numbered from 
   * 0 to this maximum minus one.
   * 
   * @return the maximum number of vertices.
   */
  public int getVertexCapacity() {
    return vertexCapacity;
  }

  
  /**
   * Find the length of the largest member of {@link #maximalSimplices}.
   * 
   * @return the length
   */
  public int getLength() {
    return maxLength;
  }


  /**
   * Get the maximal simplices.
   * 
   * @return the maximal simplices. The array is not copied.
   */
  public int[] getMaximalSimplices() {
    // Callers share this array, and equals and hashCode may reorder it.
    return maximalSimplices;
  }


  /**
   * Get all of the simplices.  The data structure requires encoded integers.
   * 
   * @return the collection of all of the simplices.
   */
  public Set<Integer> getSimplices() {
    return simplices;
  }


  /** 
   * Get the number of maximal simplices.<p>
   * 
   * @return the number of maximal simplices of this simplicial complex.
   */
  public int getMaxSimplexCardinality() {

    return maximalSimplices.length;
  }


  /**
   * Determine whether a simplicial complex is connected.<p>
   * 
   * @return whether a simplicial complex is connected.
   */
  public boolean isConnected() {

    // This is a working copy in which absorbed simplices are zeroed.
    int[] parts = new int[maximalSimplices.length];
    System.arraycopy(maximalSimplices, 0, parts, 0, maximalSimplices.length);
    
    // A complex with no maximal simplices counts as connected.
    if (parts.length == 0) {
      return true;
    }
    
    // sum grows as the vertex union of the component containing the first maximal simplex. Each
    // pass absorbs every simplex that shares a vertex with it.
    int sum = parts[0];
    parts[0] = 0;
    boolean changed;
    int remaining = parts.length - 1;
    for (;;) {
      changed = false;
      for (int i = 0; i < parts.length; i++) {
        int z = parts[i];
        if (z != 0 && (z & sum) != 0) {
          changed = true;
          sum = sum | z;
          parts[i] = 0;
          remaining--;
        }
      }
      // The complex is connected once every other maximal simplex has been absorbed. A pass with
      // no absorption means the rest never meets this component.
      if (remaining == 0) {
        return true;
      }
      if (!changed) {
        return false;
      }
    }
  }
  
  
  /**
   * Get the cardinality of the simplicial complex.<p>
   *
   * @return the cardinality.
   */
  public int simplexCount() {
    return simplexCount;
  }


  /**
   * Determine whether the simplices of a given level are evenly paired
   * with the simplices of the next level.  This is a necessary 
   * &mdash; but not sufficient &mdash; condition for a simplicial 
   * complex to be PC.<p>
   * 
   * In particular, a PC simplicial complex must have
   * a perfect matching.<p>
   *
   * @return whether it is evenly paired.
   */
  public boolean isLevelPairable() {
    
    // count[k] is the number of simplices with k vertices, including the empty simplex at k = 0.
    int[] count = new int[maxLength + 1];
    for (int simplex : simplices) {
      int length = Integer.bitCount(simplex);
      count[length]++;
    }
    
    // This pairs greedily: every simplex of size i is paired upward, and the leftover of size i+1
    // must be paired with the next level. For example, an edge gives 1, 2, 1 and leaves 0, so the
    // result is true. A hollow triangle gives 1, 3, 3 and leaves 1, so the result is false.
    for (int i = 0; i < maxLength; i++) {
      if (count[i] > count[i + 1]) {
        return false;
      }
      count[i + 1] = count[i + 1] - count[i];
    }
    // A complex with only the empty simplex has maxLength 0 and leaves count[0] = 1, so the result
    // is false.
    return (count[maxLength] == 0);
  }


  /**
   * Union of the vertices in the maximal simplices of the simplicial complex.
   * 
   * @return The union of the vertices that participate in any maximal simplex.
   */
  public int vertices() {
    return Antichain.getUnion(maximalSimplices);
  }
  
  
  /**
   * Compute the number of vertices that appear in some simplex.  That is, compute
   * the cardinality of {@link #vertices()}.
   * <p>
   * 
   * @return the actual number of vertices.
   */
  public int actualVertexCount() {
    return Integer.bitCount(vertices());
  }


  /**
   * Get all of the peaks, i.e., the vertices that appear in every
   * maximal simplex.<p>
   * 
   * If there is a peak, then the simplicial complex is PC.
   *
   * @return all of the peaks of the simplicial complex, encoded as a
   *         set of vertices in the same way as {@link #vertices()}.
   *         When the intersection of all maximal simplices is
   *         empty, i.e., there are no peaks, then we return 0.
   */
  public int getPeaks() {
    return Antichain.getIntersection(maximalSimplices);
  }
  
  
  /**
   * Determine whether a simplicial complex is PC.<p>
   * 
   * A simplicial complex that is not connected or whose levels cannot be
   * paired is not PC.  A simplicial complex with a peak is PC.  Otherwise,
   * up to the requested number of randomly generated pseudo cone labelings
   * are tried.<p>
   * 
   * @param maxTrials     maximum number of trials to use
   * @param random        a random number generator
   * 
   * @return <ul>
   *         <li>1, if there is a peak or a trial determined that there is a PCification</li>
   *         <li>0, if the requested number of trials didn't lead to a conclusion</li>
   *         <li>-1, if the simplicial complex is not PC because it is not
   *         connected or its levels cannot be paired.</li>
   *         </ul>
   * 
   * @throws Exception if a fundamental issue or if an illegal simplex is encountered.
   */
  public int isPC(int maxTrials, Random random) throws Exception {

    // Is it connected?
    if (!isConnected()) {
      return -1;
    }

    // Level pairable?
    if (!isLevelPairable()) {
      return -1;
    }
    
    int peaks = getPeaks();

    // If there are peaks, then it is PC.
    if (peaks != 0) {
      return +1;
    }
    
    // Check whether it is PC via the standard pseudo cone labeling.
    
    for (int i = 1; i <= maxTrials; i++) {
      
      // Each trial builds a fresh random labeling. A labeling that reports PC counts only if check
      // also passes.
      PseudoCone labeling = new PseudoCone(this, random);
      if (labeling.isPC()) {
        if (labeling.check()) {
          return +1;
        }
      }
    }
    // 0 means undecided, not proof that the complex is not PC.
    return 0;
  }


  /**
   * Permute the vertices of a simplicial complex.<p>
   * 
   * @param perm       a permutation of the vertices.
   * 
   * @return the simplicial complex obtained using this permutation,
   *         or {@code null} if the permutation is unusable.
   */
  public SimplicialComplex permute(int[] perm) {

    // perm must cover every vertex slot, so its length must equal vertexCapacity.
    if (perm == null || perm.length != vertexCapacity) {
      return null;
    }

    int[] permuted;
    try {
      permuted = Antichain.permute(maximalSimplices, perm);
      return new SimplicialComplex(vertexCapacity, permuted);
    } catch (Exception e) {
      // Shouldn't happen
    }
    return null;
  }

  
  /**
   * Compute the link of a vertex.<p>
   * 
   * @param v        the vertex
   * 
   * @return the link of the simplicial complex
   * 
   * @throws Exception if there is a fundamental problem
   */
  public SimplicialComplex link(int v) throws Exception {

    // v must be below vertexCapacity, because Java's 1 << v uses v modulo 32.
    int vBit = 1 << v;

    int[] linkSimplices = new int[maximalSimplices.length];
    int numLinkSimplices = 0;
    for (int simplex : maximalSimplices) {
      // The maximal simplices containing v, with v removed, stay an antichain: if one lay inside
      // another, the originals would be nested too. If v is absent, the link holds only the empty
      // simplex.
      if ((simplex & vBit) != 0) {
        linkSimplices[numLinkSimplices] = simplex & ~vBit;
        numLinkSimplices++;
      }
    }
    int[] copyLinkSimplices = new int[numLinkSimplices];
    System.arraycopy(linkSimplices, 0, copyLinkSimplices, 0, numLinkSimplices);
    return new SimplicialComplex(vertexCapacity, copyLinkSimplices);
  }


  /**
   * Compute the deletion of a vertex.<p>
   *
   * @param v        the vertex
   *
   * @return the deletion of the vertex from the simplicial complex
   * 
   * @throws Exception if there is a fundamental issue
   */
  public SimplicialComplex remove(int v) throws Exception {

    int vBit = 1 << v;

    // Retain the simplices that don't contain v.
    int[] removedSimplices = new int[maximalSimplices.length];
    int numRemovedSimplices = 0;
    for (int simplex : maximalSimplices) {
      if ((simplex & vBit) == 0) {
        removedSimplices[numRemovedSimplices] = simplex;
        numRemovedSimplices++;
      }
    }

    // Now include those that contain v, with v removed, unless
    // the result lies in one of the retained simplices.
    int preDelete = numRemovedSimplices;
    // Only the first preDelete entries, the simplices without v, are tested. Two faces A-v and B-v
    // of maximal simplices containing v can never be nested.
    for (int simplex : maximalSimplices) {
      if ((simplex & vBit) != 0) {
        int sub = simplex & ~vBit; // sub deleted
        boolean add = true;
        for (int j = 0; j < preDelete; j++) {
          // sub is dropped when it lies inside a kept simplex. For example, deleting 0 from {0,1}
          // and {1,2} leaves {1} inside {1,2}, so only {1,2} remains.
          if ((sub & removedSimplices[j]) == sub) {
            add = false;
            break;
          }
        }
        if (add) {
          // it is a maximal simplex not in the preDelete
          removedSimplices[numRemovedSimplices] = sub;
          numRemovedSimplices++;
        }
      }
    }
    int[] copyRemovedSimplices = new int[numRemovedSimplices];
    System.arraycopy(removedSimplices, 0, copyRemovedSimplices, 0, numRemovedSimplices);

    // The same vertexCapacity is kept, so bit positions still name the same vertices.
    return new SimplicialComplex(vertexCapacity, copyRemovedSimplices);
  }



  /** 
   * Look for a vertex whose link and deletion are both PC.
   * 
   * @param maxTrials   the maximum trials allowed for these tests
   * 
   * @param rng         the random number generator
   *                        
   * @return        <ul>
   *                <li>index of a vertex whose link and whose deletion
   *                are both PC</li>
   *                <li>-1 if for every vertex the link or the deletion
   *                is not PC</li>
   *                <li>-2 otherwise, i.e., we can't determine PC from it.
   *                </ul>
   *               
   * @throws Exception if there is a fundamental issue or if an illegal
   *                   simplex is encountered.
   */
  public int getLinkReduction(int maxTrials, Random rng) throws Exception {

    int vertexSet = vertices();

    // This stays true only if every present vertex has its link or its deletion ruled out with -1.
    // With no vertices at all, the result is also -1.
    boolean onlyPeculiar = true;
    for (int w = 0; w < vertexCapacity; w++) {

      if ((vertexSet & (1 << w)) != 0) {
        // Check whether the link of w is PC
        int linkPC = link(w).isPC(maxTrials, rng);

        // do same for the deletion of w
        int deletionPC = remove(w).isPC(maxTrials, rng);

        // if both the link and the deletion are PC, then this vertex works
        if ((linkPC == 1) && (deletionPC == 1)) {
          return w;
        }

        // if neither the link nor the deletion is ruled out (-1), then
        // not every vertex is peculiar.
        if (linkPC != -1 && deletionPC != -1) {
          onlyPeculiar = false;
        }
      }
    }
    // A 0 from either test leaves that vertex undecided, which yields -2 unless some vertex
    // succeeds.
    if (onlyPeculiar) {
      return -1;
    }
    return -2;
  }
  
  
  
  /**
   * Determine whether the vertex <i>v</i> is retractible to a vertex
   * <i>w</i> different than <i>v</i>, i.e., every simplex containing
   * <i>v</i> remains a simplex when <i>v</i> is replaced by <i>w</i>.
   * The first such vertex is chosen.<p>
   *  
   * @param v       the vertex to retract
   * 
   * @return <ul>
   *         <li>the vertex <i>w</i> to which to retract</li>
   *         <li>-1 if the vertex doesn't appear or there is no such
   *         vertex</li>
   *         </ul>
   */
  public int isRetractible(int v) {
    
    int vBit = 1 << v;
    
    /* We need the vertex in question to appear in the simplicial complex. */
    int vertexSet = vertices();
    // A vertex absent from every maximal simplex cannot retract.
    if ((vertexSet & vBit) == 0) {
      return -1;
    }

    /* Consider all of the other vertices that appear. */
    for (int w = 0; w < vertexCapacity; w++) {
      
      if (w == v) {
        continue;
      }
      
      int wBit = 1 << w;
      if ((vertexSet & wBit) == 0) {
        continue;
      }
      
      boolean retract = true;
      // For example, with maximal simplices {0,1} and {1,2}, vertex 0 retracts to 1, because {0}
      // maps to {1} and {0,1} maps to {1}, and both are simplices. Candidates w are tried in
      // increasing order.
      for (int simplex : simplices) {
        // Check every simplex containing v
        if ((simplex & vBit) != 0) {
          int link = simplex & ~vBit;
          if (!simplices.contains(link | wBit)) {
            retract = false;
            break;
          }
        }
      }
      if (!retract) {
        continue;
      }
      return w;
    }
    return -1;
  }


  /**
   * Return {@code true} if the two simplicial complexes have the same
   * maximal simplices.  Note that the definition does <em>not</em> correct for
   * potentially permuting the vertices to get the identical results.<p>
   * 
   * Simplices are represented as integers; simplicial complexes are
   * the sum of the simplices.
   * 
   * @param o the other object
   * 
   * @return whether these two simplicial complexes are &ldquo;equal.&rdquo;
   */
  @Override
  public boolean equals(Object o) {

    if (!(o instanceof SimplicialComplex)) {
      return false;
    }
    SimplicialComplex other = (SimplicialComplex) o;

    // Sorting in place makes equality independent of listing order. It reorders the arrays of both
    // objects, which may be shared with callers.
    if (!maximalSimplicesAreSorted) {
      Arrays.sort(maximalSimplices);
      maximalSimplicesAreSorted = true;
    }
    if (!other.maximalSimplicesAreSorted) {
      Arrays.sort(other.maximalSimplices);
      other.maximalSimplicesAreSorted = true;
    }
    return Arrays.equals(maximalSimplices, other.maximalSimplices);
  }
  
  
  /**
   * Return a hash code for a simplicial complex, which is computed from the
   * maximal simplices, each multiplied by a prime number,
   * and exclusive or-ed.<p>
   * 
   * We sort {@link #maximalSimplices} to
   * ensure that the hashcode is the same for even for a different but
   * equivalent list of maximal simplices, i.e., than one returning
   * {@code true} in {@link Object#equals(Object)}.
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    
    if (!maximalSimplicesAreSorted) {
      Arrays.sort(maximalSimplices);
      maximalSimplicesAreSorted = true;
    }
    int hash = 0;
    for (int simplex : maximalSimplices) {
      // XOR is order-independent, so equal sets of maximal simplices give equal hashes.
      hash = hash ^ (simplex * 92177);
    }
    return hash;
  }


  /**
   * Write the simplicial complex to a string.<p>
   * 
   * @return a string describing this simplicial complex.
   */
  @Override
  public String toString() {
    
    int numVertices = actualVertexCount();
    StringBuilder strB = new StringBuilder();
    strB.append("Simplicial complex with ").append(numVertices).append(" vertices, ");
    strB.append("length ").append(maxLength).append(", ");
    strB.append(maximalSimplices.length).append(" maximal simplices, and ");
    strB.append(simplices.size()).append(" simplices in all");
    strB.append("\nSimplices ");
    Antichain.display(simplices, strB);

    return strB.toString();
  }
  
}
