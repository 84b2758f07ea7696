package pc;

import java.util.HashSet;
import java.util.Set;

/**
 * Algorithm for determining whether a simplicial complex is reducible or
 * collapsible.  It can also produce a reduction sequence.  This program 
 * accepts computations that take exponential time and memory.  In particular,
 * we use <em>memoizing</em> to avoid considering essentially the same 
 * simplicial complex repeatedly.<p>
 * 
 * <pre>
 * A simplicial complex is <em>collapsible</em> (or <em>reducible</em>) if
 * it has a peak; otherwise, there is a vertex <em>v</em> of the complex,
 * such that the deletion of <em>v</em> from the complex results in a 
 * collapsible (reducible) complex and the link of <em>v</em> is collapsible 
 * (reducible).</pre><p>
 * 
 * Notably, some authors use
 * <em>reducible</em> to mean any -- not necessarily simplicial --
 * complex that is homotopy equivalent to a point.  We almost always use
 * <em>reducible</em> to avoid confusion with <em>collapsible</em>, 
 * which is well defined.<p>
 */
@Copyright
public class Reducible {


  /** Record of all of the reducible simplicial complexes */
  private Set<SimplicialComplex> reducibles = null;
  
  /** Record of all of the non-reducible simplicial complexes */
  private Set<SimplicialComplex> nonreducibles = null;

  /** Whether retraction must be used with the attempts to reduce */
  private boolean requireRetraction;
  
  
  /**
   * Construct a reducibility checker.<p>
   * 
   * To check whether a simplicial complex is collapsible, create a 
   * reductibility checker with {@code true}.  A simplicial complex is
   * collapsible if the complex has a peak, or there is a vertex that
   * retracts to one of its neighbors, whose deletion results in a
   * collapsible simplicial complex and whose link is collapsible.<p>
   * 
   * To check whether a simplicial complex is reducible, create a 
   * reductibility checker with {@code false}.  A simplicial complex is
   * reducible if it has a peak, or there is
   * a vertex whose deletion results in a reducible simplicial complex
   * and whose link is reducible.<p>
   * 
   * In both cases, we memoize.
   * 
   * @param requireRetraction     require vertex to retract to one of its
   *                              neighbors.
   */
  public Reducible(boolean requireRetraction) {
    this.requireRetraction = requireRetraction;
  }


  /**
   * Determine whether a simplicial complex is reducible.<p>
   * 
   * In each call, new memo tables are created and at the end returned
   * to the garbage collector.<p>
   * 
   * @param complex   a simplicial complex.
   * 
   * @return whether it is collapsible (reducible).
   * 
   * @throws Exception if the simplicial complex is not a simplicial complex 
   *                   or there is an unexpected issue.
   */
  public boolean isReducible(SimplicialComplex complex) throws Exception {
    
    // The memo tables hold the complexes themselves: a link and a deletion can share a vertex set.
    reducibles = new HashSet<SimplicialComplex>();
    nonreducibles = new HashSet<SimplicialComplex>();
    
    boolean b = checkReducibility(complex);
    
    // New tables are made for every top-level call, so results for one complex are never read
    // while checking the next.
    reducibles = null;
    nonreducibles = null;
    return b;
  }


  
  /**
   * Auxiliary method to test for reducibility, using a recursive approach.
   * We use memoizing to improve run time.<p>
   * 
   * <pre>
   * If the length is 0, the simplicial complex is not collapsible.
   * If there is a peak, the simplicial complex is collapsible.
   * Otherwise, if the length is 1, the simplicial complex is not collapsible.
   * If the levels cannot be paired, then the simplicial complex is not collapsible.
   * Otherwise, compute the remove and link for each vertex.  If both of these
   * are reducible, then it is reducible. We use recursion &mdash; and memoize.
   * </pre>
   * 
   * @param complex  a simplicial complex.
   * 
   * @return         whether the simplicial complex is reducible.
   * 
   * @throws Exception if the simplicial complex includes a vertex cannot be
   *                   represented or there is an unexpected issue.
   */
  @SuppressWarnings("null")
  private boolean checkReducibility(SimplicialComplex complex) throws Exception {
    
    // Length 0 means only the empty simplex is present, and that is not reducible.
    int length = complex.getLength();
    if (length < 1) {
      return false;
    }
    
    // A peak makes the complex a cone, which is reducible at once. This test must come before the
    // length-1 test so that a single vertex counts as reducible.
    if (complex.getPeaks() != 0) {
      return true;
    }
    
    // Length 1 with no peak means two or more isolated vertices.
    if (length == 1) {
      return false;
    }
    
    // This is a cheap necessary condition, checked before the memo lookup and before the
    // exponential search below.
    if (!complex.isLevelPairable()) {
      return false;
    }
    
    // The memo lookup is keyed by the maximal simplices of the complex. A hit skips the search.
    Boolean known = check(complex);
    if (known != null) {
      return known.booleanValue();
    }


    int vertexSet = complex.vertices();
    int numVertices = complex.getVertexCapacity();
    for (int v = 0; v < numVertices; v++) {
      
      int j = -1;
      if ((vertexSet & (1 << v)) == 0) {
        continue;
      }
      // For collapsibility, only a vertex that retracts to some other vertex may be deleted. Here
      // j only gates that choice.
      if (requireRetraction) {
        j = complex.isRetractible(v);
        if (j < 0) {
          continue;
        }
      }

      // The deletion is tried before the link, so the link is computed only once the deletion is
      // already reducible.
      if (! checkReducibility(complex.remove(v))) {
        continue;
      }
      
      if (checkReducibility(complex.link(v))) {
        add(complex, true);
        return true;
      }
    }
    // This is recorded only after every present vertex has failed, so a complex is never marked
    // non-reducible in the middle of the search.
    add(complex, false);
    return false;
  }


  /**
   * Find a reduction sequence for a simplicial complex.
   * 
   * @param complex a simplicial complex.
   * 
   * @return the reduction sequence
   * 
   * @throws Exception if the simplicial complex includes a vertex that cannot be
   *                   represented or there is an unexpected issue.
   */
  public Reduction reduce(SimplicialComplex complex) throws Exception {

    reducibles = new HashSet<SimplicialComplex>();
    nonreducibles = new HashSet<SimplicialComplex>();
    
    Reduction R = findReduction(complex);
    
    reducibles = null;
    nonreducibles = null;
    return R;
  }



  /**
   * Auxiliary method to search for a reduction sequence for a simplicial complex.
   * 
   * @param complex  a simplicial complex.
   * 
   * @return         reduction sequence, or {@code null} if none exists.
   * 
   * @throws Exception if the simplicial complex includes a vertex cannot be
   *                   represented or there is an unexpected issue.
   */
  @SuppressWarnings("null")
  private Reduction findReduction(SimplicialComplex complex) throws Exception {

    int numSimplices = complex.simplexCount();

    // Fewer than two simplices cannot be reduced; exactly two form a trivial reduction
    if (numSimplices < 2) {
      return null;
    }
    if (numSimplices == 2) {
      return new Reduction(complex);
    }


    // At this point, the simplicial complex has more than two simplices

    if (complex.getLength() < 1) {
      return null;
    }
    
    if (!complex.isLevelPairable()) {
      return null;
    }
    
    // A memoized true is not enough here, because a sequence must still be built. Only a known
    // failure ends the search early.
    Boolean known = check(complex);
    if (known != null && known == false) {
      return null;
    }

    
    int vertexSet = complex.vertices();
    int numVertices = complex.getVertexCapacity();
    for (int v = 0; v < numVertices; v++) {

      int j;
      if ((vertexSet & (1 << v)) == 0) {
        continue;
      }

      j = -1;
      if (requireRetraction) {
        j = complex.isRetractible(v);
        if (j < 0) {
          continue;
        }
      }

      // Try vertex v; continue if its deletion doesn't result in a reducible simplicial complex.
      
      Reduction removalReduction = findReduction(complex.remove(v));
      if (removalReduction == null) {
        continue;
      }
      
      // continue if its link doesn't result in a reducible simplicial complex.
      
      Reduction linkReduction = findReduction(complex.link(v));
      if (linkReduction == null) {
        continue;
      }
      
      // this vertex v was successful
      this.add(complex, true);
      // j is the vertex that v retracts to, or -1 when retraction is not required.
      return new Reduction(v, j, complex, removalReduction, linkReduction);
    }

    this.add(complex, false);
    return null;
  }


  /**
   * Add a simplicial complex to the appropriate list.
   * 
   * @param complex      a simplicial complex
   * @param reducible    whether to put into the reducible list
   */
  private void add(SimplicialComplex complex, boolean reducible) {
    if (reducible) {
      reducibles.add(complex);
    } else {
      nonreducibles.add(complex);
    }
  }


  /**
   * Check the appropriate list for the a simplicial complex.
   * 
   * @param complex  a simplicial complex
   * 
   * @return        result if known
   */
  private Boolean check(SimplicialComplex complex) {
    if (reducibles.contains(complex)) {
      return Boolean.valueOf(true);
    } else if (nonreducibles.contains(complex)) {
      return Boolean.valueOf(false);
    } else {
      return null;
    }
  }

}
