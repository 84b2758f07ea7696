package pc;

/**
 * An object to represent a reduction sequence in a reduction tree.<p>
 * 
 * In each instance, a single vertex is removed.  The reduction<p>
 * sequence is contained in a single simplicial complex.
 * 
 */
@Copyright
public class Reduction {

  /** Vertex that is deleted. */
  private int vertex = -1;

  /** Vertex that is used in retraction. */
  private int other = -1;

  /** The complex to be reduced. */
  private SimplicialComplex complex;

  /**  The reduction after the vertex is removed. */
  private Reduction removal = null;

  /** The reduction of the link of the vertex. */
  private Reduction link = null;


  /** Construct a trivial reduction in which there were at most two<br>
   * simplices. 
   *
   * @param complex   the trivial simplicial complex.
   */
  public Reduction(SimplicialComplex complex) {
    // vertex and other stay -1, which marks this node as trivial for reductionSequence and
    // display.
    this.complex = complex;
  }


  /**
   * Construct a recursive reduction.
   * 
   * @param vertex     vertex selected;
   * @param other      other vertex involved in retraction (or {@code -1})
   * @param complex    the simplicial complex.
   * @param removal    the reduction of the complex with the vertex removed;
   *                   must not be {@code null}.
   * @param link       the reduction of the link of the vertex;
   *                   must not be {@code null}.
   */
  public Reduction(int vertex, int other, SimplicialComplex complex, Reduction removal, Reduction link) {
    this.vertex = vertex;
    this.other = other;
    this.complex = complex;
    this.removal = removal;
    this.link = link;
  }


  /** List the vertices in a reduction sequence.  If the complex is not<br>
   * reducible, return {@code "not reducible"}.
   * 
   * @return  a list of vertices
   */
  public String reductionSequence() {

    if (vertex < 0) {
      return "not reducible";
    }
    
    StringBuilder strB = new StringBuilder();
    String begin = "{";
    Reduction R = this;
    // This follows only the removal chain and ignores link reductions. The chain ends at a trivial
    // node, whose vertex -1 is no vertex and is left out, giving for example "{3, 1}".
    while (R != null && R.vertex >= 0) {
      strB.append(begin).append(R.vertex);
      begin = ", ";
      R = R.removal;
    }
    strB.append("}");
    return strB.toString();
  }


  /**
   * Display the tree of reductions, with vertices listed as whole numbers, 
   * with indentation to reveal the level in the tree is reached.<p>
   * 
   * @param strB        a {@code StringBuilder} to record the instructions
   *                    for removal.
   * @param indent      the indentation for this line; subordinate lines
   *                    are indented further.
   * 
   * @return            the builder, for fluent programming.
   */
  public StringBuilder display(StringBuilder strB, String indent) {
    
    if (vertex < 0) {
      strB.append(indent).append("Trivial complex ").append(complex);
      return strB;
    }
    
    // other is -1 when retraction was not required, so the target vertex is printed only for
    // collapsibility.
    if (other >= 0) {
      strB.append(indent).append("Reducing with ").append(vertex)
      .append(" to ").append(other).append(" from ").append(complex);
    } else {
      strB.append(indent).append("Reducing with ").append(vertex)
      .append(" from ").append(complex);
    }
    
    // Each level of the tree adds two spaces. The caller's indent is unchanged, because Strings
    // are immutable.
    indent = indent + "  ";
    
    if (removal == null) {
      strB.append('\n').append(indent).append("Unable to remove the vertex");
    } else {
      strB.append('\n').append(indent).append("Removal of the vertex produced:");
      strB.append('\n');
      removal.display(strB, indent);
    }

    if (link == null) {
      strB.append('\n').append(indent).append("Unable to link the vertex");
    } else {
      strB.append('\n').append(indent).append("Link of the vertex produced:");
      strB.append('\n');
      link.display(strB, indent);
    }

    return strB;
  }


  /** 
   * Display the tree of reduction sequences.<p>
   * 
   * @return            the tree as a string.
   */
  @Override
  public String toString() {
    
    StringBuilder strB = new StringBuilder();
    display(strB, "");
    return strB.toString();
  }
}
