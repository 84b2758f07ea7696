package pc;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Random;

/**
* Analyze randomly generate simplicial complexes, as specified by setting
* the number of vertices and the length of the maximum maximal simplex,
* then verifying whether they are PC &mdash; or collapsible, depending 
* on an option.<p>
*/
@Copyright
public class SimplicialUtility {


  /** The number of vertices in each simplicial complex.
    * Nothing prevents all of the vertices from being used. */
  private int vertexCapacity;


  /** The length of the maximal simplices of the simplicial complexes.
    * All the same length. */
  private int length;


  /** The possible maximal simplices.  All of the same length. */
  private int[] allPossibleMaximalSimplices;


  /** Utility to analyze reducibility. */
  private Reducible reducibleUtility;

  /** Utility to analyze collapsibility. */
  private Reducible collapsibleUtility;
  
  
  /** A random number generator, for use in generating
   * simplicial complexes and for searching for PC
   * simplices.
   */
  private Random rng;
  
  
  /**
   * Construct a {@code SimplicialUtility} using the system standard
   * random number generator.
   * 
   * @param vertices    number of vertices for use in generating simplicial
   *                    complexes.
   * @param length      length of the maximal simplices in the simplicial complex
   *                    
   * @throws Exception if there is a fundamental issue
   */
  public SimplicialUtility(int vertices, int length) throws Exception {
    // null makes the main constructor create a new unseeded Random.
    this(vertices, length, null);
  }


  /**
   * Construct a {@code SimplicialUtility}.
   * 
   * @param vertices    number of vertices for use in generating simplicial
   *                    complexes.
   * @param length      length of the maximal simplices in the simplicial complex
   * @param rng         the random number generator to use; if {@code null},
   *                    then a default random number generator is created.
   * @throws Exception if a fundamental error occurs
   */
  public SimplicialUtility(int vertices, int length, Random rng) throws Exception {
    
    // This is the same bound as in SimplicialComplex, which keeps every vertex bitmask a
    // non-negative int.
    if ((vertices < 1) || (vertices >= 32)) {
      throw new Exception("Invalid number of vertices "
          + vertices + ". It must be between 1 and 31.");
    }
    this.vertexCapacity = vertices;

    // Length 0 is accepted and yields a single possible maximal simplex, the empty set.
    if ((length < 0) || (length > vertices)) {
      throw new Exception("Invalid length " + length
          + ". It must be between 0 and " + vertices);
    }
    this.length = length;
    
    // Initialize the two types of reducibility testing
    reducibleUtility = new Reducible(false);
    // false checks reducibility and true checks collapsibility. isReducible and reduce pick
    // between these by their flag.
    collapsibleUtility = new Reducible(true);
    
    // Use the supplied number generators
    if (rng != null) {
      this.rng = rng;
    } else {
      this.rng = new Random();
    }

    // Build the collection of all possible maximal simplices
    // We need to find the binomial coefficient (vertices C length).
    int numPossibleMaximalSimplices = 1;
    // This computes C(vertices, length) as a running product. Each division is exact, because a
    // product of i+1 consecutive integers is divisible by (i+1)!. For example, C(5,2) runs 1, then
    // 5, then 10.
    for (int i = 0; i < length; i++) {
      numPossibleMaximalSimplices = (numPossibleMaximalSimplices * (vertices - i)) / (i + 1);
    }
    allPossibleMaximalSimplices = new int[numPossibleMaximalSimplices];
    // This fills the array in lexicographic order of the vertex lists. For example, 4 vertices and
    // length 2 give {0,1}, {0,2}, {0,3}, {1,2}, {1,3}, {2,3}.
    constructSimplices(0, 0, 0, 0);
  }

  
  /**
   * Add to the collection of all simplices a vertex subset.  This is the 
   * collection of all possible maximal simplices.<p>
   * 
   * @param subset     a subset of the vertices with {@code size} members.
   * @param size       the size
   * @param v          the smallest vertex that may still be added
   * @param index      the next index of {@link #allPossibleMaximalSimplices}
   *                   to change
   *                   
   * @return the next index.
   */
  private int constructSimplices(int subset, int size, int v, int index) {
    
    // A subset that has reached full size is stored. The returned index lets the next sibling
    // write after it.
    if (length == size) {
      allPossibleMaximalSimplices[index] = subset;
      return ++index;
    }
    // Adding only vertices above the last one generates each subset exactly once. A branch that
    // cannot reach length returns the index unchanged.
    for (int w = v; w < vertexCapacity; w++) {
      index = constructSimplices(subset | (1 << w), size + 1, w + 1, index);
    }
    return index;
  }


  /**
   * Get the number of vertices used in building the simplicial complexes.
   *
   * @return the number that was supplied when this {@code SimplicialUtility} 
   *         was constructed.
   */
  public int getVertexCapacity() {
      return vertexCapacity;
  }


  /**
   * Get the length of the maximal simplices.
   *
   * @return the length.
   */
  public int getLength() {
    return length;
  }


  
  /**
   * Generate a random simplicial complex with a selected number of
   * maximal simplices.  The maximal simplices all have the same length.
   * 
   * @param count        the number of maximal simplices for the
   *                     simplicial complex.  Must be also no more than the 
   *                     binomial coefficient <i>n</i> choose <i>k</i>, 
   *                     where <nobr><i>n</i> = {@link #vertexCapacity}</nobr> and
   *                     <nobr><i>k</i> = {@link #length}.</nobr>
   *                     
   * @return the simplicial complex with the selected number of maximal simplices.
   * 
   * @throws Exception if too few or too many simplices are requested
   */
  public SimplicialComplex nextSimplicialComplex(int count) throws Exception {

    if (count <= 0) {
      throw new Exception("Request for a simplicial complex with "
          + count + " maximal simplices.");
    }
    if (count > allPossibleMaximalSimplices.length) {
      throw new Exception("Request for a simplicial complex with more"
          + " than the maximum possible number of simplices.");
    }
    HashSet<Integer> set = new HashSet<Integer>();
    int t = count;
    // When more than half are wanted, the excluded indices are drawn instead, so at most half are
    // drawn by rejection. For example, 10 possible with count 8 draws 2 indices to leave out.
    if (count > allPossibleMaximalSimplices.length / 2) {
      t = allPossibleMaximalSimplices.length - count;
    }
    for (int i = 0; i < t; i++) {
      // Drawing is retried until an unused index comes up, which keeps all drawn indices distinct.
      while (true) {
        int r = rng.nextInt(allPossibleMaximalSimplices.length);
        if (!set.contains(r)) {
          set.add(r);
          break;
        }
      }
    }
    int[] simplices = new int[count];
    int j = 0;
    // This is the same test as above, so here the set holds excluded indices, and in the other
    // branch it holds the chosen ones.
    if (count > allPossibleMaximalSimplices.length / 2) {
      for (int i = 0; i < allPossibleMaximalSimplices.length; i++) {
        if (!set.contains(i)) {
          simplices[j] = allPossibleMaximalSimplices[i];
          j++;
        }
      }
    } else {
      for (int index : set) {
        simplices[j] = allPossibleMaximalSimplices[index];
        j++;
      }
    }
    // The chosen simplices are distinct and all the same size, so none contains another.
    return new SimplicialComplex(vertexCapacity, simplices);
  }


  /**
   * Check for reducibility or collapsibility of a simplicial complex.
   * The simplicial complex is not modified.
   * 
   * @param sc             a simplicial complex.
   * 
   * @param requireRetract  require that the collapsibility check includes
   *                       retraction of the vertex.
   *                    
   * @return true if the simplicial complex is reducible; false otherwise
   * 
   * @throws Exception if the simplicial complex includes a vertex that cannot be
   *                   represented or there is an unexpected issue.
   */
  public boolean isReducible(SimplicialComplex sc, boolean requireRetract) throws Exception {

    if (!requireRetract) {
      return this.reducibleUtility.isReducible(sc);
    }
    return this.collapsibleUtility.isReducible(sc);
  }


  /**
   * Get a reduction sequence for a simplicial complex.
   * The simplicial complex is not modified.
   * 
   * @param sc             a simplicial complex.
   * 
   * @param requireRetract  require that the collapsibility check includes
   *                       retraction of the vertex.
   *                    
   * @return a reduction sequence if the simplicial complex is reducible,
   *         or null if not
   * 
   * @throws Exception if the simplicial complex includes a vertex that cannot be
   *                   represented or there is an unexpected issue.
   */
  public Reduction reduce(SimplicialComplex sc, boolean requireRetract) throws Exception {

    if (!requireRetract) {
      return this.reducibleUtility.reduce(sc);
    }
    return this.collapsibleUtility.reduce(sc);
  }



  /****************************************************************************
   * 
   * Perform an analysis of a collection of randomly generated simplicial complexes.
   * Results are reported to the standard output stream and written to a log stream, 
   * as requested.
   * 
   * @param maximalSimplices the number of maximal simplices for 
   *                         the simplicial complexes.  It must be a positive integer
   *                         from at least one to the maximum possible based on the
   *                         number of vertices and the length.
   *                         
   * @param maxNumSimplicialComplexes the number of possible simplicial complexes
   *                         to generate and test for the presence of a perfect
   *                         matching.
   *                         
   * @param maxTrialsStart   the initial number of trials to use when checking
   *                         for a perfect matching.
   * 
   * @param stream           the data stream for publishing data regarding
   *                         the results.
   */
  public void analysis(int maximalSimplices, int maxNumSimplicialComplexes,
      int maxTrialsStart, PrintStream stream) {

    StatisticalModule module = new StatisticalModule(this, maxNumSimplicialComplexes, 
        maximalSimplices, maxTrialsStart, rng);
    module.generateComplexes(false);

    module.report(System.out);
    module.recordData(stream);
  }


  /** Return a default value for the initial maximum trials per complex.
     * It is computed based on experience, using the formula
     * 45*(1.75^n), multiplied by 20 for each length from 4 upward.
     * 
     * @param nMax  Largest possible number of maximal simplices
     * @return 45 * 1.75^nMax, times 20 for each length from 4 up to {@link #length}
     */
    public int defaultInitialMaxTrialsPerComplex(int nMax) {

      // Empirical formula: 45*(1.75^nMax), then 20 times for each length from 4 upward.

      int t = (int) (45.0 * Math.pow(1.75, nMax));
      // For example, nMax 4 and length 5 give 45 * 1.75^4 = 422 after truncation, then 422 * 20 *
      // 20 = 168800.
      for (int k = 4; k <= length; k++) {
        t = t * 20;
      }
      return t;
    }



  /**************************************************************************
   * Main program.<p>
   * 
   * @param args   an array of {@link String} constructed from the 
   *               command line arguments
   * @throws Exception if an error occurs
   */
  public static void main(String... args) throws Exception {

    // With fewer than three arguments, only the usage text is printed.
    if (args.length < 3) {
      System.out.println("Welcome to the Lakeside Institute Pseudo Cone Facility\n");
      System.out.println("This program randomly looks for pseudo cones.");
      System.out.println("It does this by randomly generating simplicial complexes.");
      System.out.println("For each simplicial complex, it randomly tries to find");
      System.out.println("a matching of the Hasse diagram of the simplicial complex.");
      System.out.println("Simplicial complexes are generated by randomly selecting");
      System.out.println("a set of maximal simplices, all of the same length.\n");

      System.out.println("The following are the command-line arguments:");

      System.out.println("1. The number of (potential) vertices in each simplicial complex.");
      System.out.println("   A particular simplicial complex might not use all of the");
      System.out.println("   potential vertices.  Vertices are numbered starting at 0.");
      System.out.println("2. The length of the maximial simplices of a simplicial complex.");
      System.out.println("   The length is the number of vertices in a simplex,");
      System.out.println("   i.e., one more than the dimension.");
      System.out.println("3. The number of maximal simplices in each simplicial complex.");
      System.out.println("4. Optional initial number of trials per simplicial complex.");
      System.out.println("   If not specified, a default value is used.  The number is");
      System.out.println("   adjusted for every 1000 generated simplicial complexes.");
      System.out.println("5. Optional number of simplicial complexes to generate randomly.");
      System.out.println("   The default is 10,000.");
      System.out.println("6. Optional name of a comma-delimited file where results are written.");
      System.out.println("   If not specified, a default name is used.");
      System.out.println("7. Optional seed for the random number generator.  Specifying the");
      System.out.println("   seed will ensure that the results are the same from one run to");
      System.out.println("   the next when the command-line arguments are the same.  This is");
      System.out.println("   primarily useful when one is debugging.");
      return;
    }
    
    // Establish the parameters.
    
    int vertices = Integer.parseInt(args[0]);
    int length = Integer.parseInt(args[1]);
    int maximalSimplices = Integer.parseInt(args[2]);
    
    int maxTrialsStart = 0;
    if (args.length >= 4) {
      maxTrialsStart = Integer.parseInt(args[3]);
    } 
    
    int maxNumSimplicialComplexes;
    if (args.length >= 5) {
      maxNumSimplicialComplexes = Integer.parseInt(args[4]);
    } else {
      maxNumSimplicialComplexes = 10000;
    }

    PrintStream logstream;
    if (args.length >= 6) {
      // The file is opened in append mode, so repeated runs add rows instead of replacing the
      // file.
      logstream = new PrintStream(new FileOutputStream(args[5], true));
    } else {
      // The default name encodes the parameters. For example, 6 vertices, length 3 and 4 maximal
      // simplices give pc.6.3.4.csv.
      logstream = new PrintStream(new FileOutputStream("pc." + vertices + "." + length + "."
          + maximalSimplices + ".csv", true));
    }

    Random rng;
    if (args.length >= 7) {
      // A fixed seed makes generation repeatable across runs.
      rng = new Random(Integer.parseInt(args[6]));
    } else {
      rng = new Random();
    }

    // Create a utility for generating simplicial complexes and testing pseudo coning of them.
    SimplicialUtility utility = new SimplicialUtility(vertices, length, rng);

    // Perform an analysis with the selected parameters
    utility.analysis(maximalSimplices, maxNumSimplicialComplexes, maxTrialsStart, 
        logstream);
  }

}
