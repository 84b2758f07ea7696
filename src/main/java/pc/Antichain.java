package pc;

import java.util.Arrays;
import java.util.Set;

/**
 * Antichain is an immutable collection of sets represented as an array of representative integers.
 * Such a collection has the property that neither of a pair of the sets is a subset of the other.
 */
@Copyright
public class Antichain {
	
	// The collection is represented as an array of integers.  Each integer is the bit set of
	// one member set, and the array is kept in ascending numerical order.
	private int[] family;
	
	/**
	 * Constructs an Antichain from a list of sets.
	 * 
	 * Each string represents a set as follows:  0,1,...,9 represent 0,1,...,9,
	 * respectively.  a,b,...,u represent 10,11,...,30, respectively.  v and upper case letters
	 * are invalid and ignored.
	 * 
	 * All non null strings are converted to the value of the bit sequence in least significant bit to most
	 * significant bit.  Null strings are converted to 0, which represents the empty set.
	 * 
	 * @param sets array of strings
	 * @throws Exception when the collection of sets is not an antichain 
	 */
	public Antichain(String[] sets) throws Exception {
		// A null entry becomes 0, the empty set, and an empty array yields an empty antichain.
		family = new int[sets.length];
		for (int i = 0; i < family.length; ++i) {
			family[i] = toInt(sets[i]);
		}
		// Sorting makes the stored order independent of input order, which equals and hashCode
		// rely on.
		Arrays.sort(family);
		if (! isAntichain(family)) {
			throw new Exception("A collection of sets is required to be an antichain, but it is not.");
		}
	}

	/**
	 * Constructs an Antichain from a list of sets represented by integers.
	 * 
	 * The integers represent bit sequences, such as the integers produced by method Antichain.toInt(String).
	 * 
	 * @param sets array of integers
	 * @throws Exception when the collection of sets is not an antichain 
	 */
	public Antichain(int[] sets) throws Exception {
		family = new int[sets.length];
		// The values are copied, so later changes to the caller's array do not affect this
		// instance.
		System.arraycopy(sets, 0, family, 0, sets.length);
		Arrays.sort(family);
		if (! isAntichain(family)) {
			throw new Exception("A collection of sets is required to be an antichain, but it is not.");
		}
	}

	/**
	 * Checks the input array of representatives of sets to determine whether they constitute an antichain.
	 * 
	 * The trivial collection consisting of a single set is defined to be an antichain.
	 * 
	 * @param sets to be checked
	 * @return true if no set is contained in another set of the array, otherwise false
	 * @throws Exception
	 */
	public static boolean isAntichain(int[] sets) throws Exception {
		// With zero or one set the loops never run, so the result is true. Duplicate sets are
		// rejected because their meet equals both. The empty set (0) is rejected next to any other
		// set, since 0 & x is 0.
		for (int i = 0; i < sets.length-1; ++i) {
			for (int j = i+1; j < sets.length; ++j) {
				// A set a is contained in b exactly when a & b == a. For example, 1 ({0}) and 3
				// ({0,1}) have meet 1, so they fail.
				int meet = sets[i] & sets[j];
				if (sets[i] == meet) {
					return false;
				} else if (sets[j] == meet) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Number of sets in the Antichain instance.
	 * 
	 * @return number of sets
	 */
	public int size() {
		return family.length;
	}
	
	/**
	 * A copy of the array of integers representing the sets in the collection.
	 * 
	 * The elements are in ascending numerical order, as stored internally.
	 * 
	 * @return an array of integers representing sets in the collection
	 */
	public int[] getCollection() {
		// A copy is returned, so callers cannot disturb the sorted order.
		int[]  collection = new int[family.length];
		System.arraycopy(family, 0, collection, 0, family.length);
		return collection;
	}
	
	/**
	 * Returns the union of all sets in the collection represented as an integer.
	 * 
	 * @return union of all sets in the collection
	 */
	public int getUnion() {
		// An empty collection gives 0, the empty set.
		int union = 0;
		for (int i : family) {
			union = union | i;
		}
		return union;
	}
	
	/**
	 * Returns the union of all sets in the collection of sets represented in the input as an integer.
	 * 
	 * @return union of all sets in the collection
	 */
	public static int getUnion(int[] sets) {
		int union = 0;
		for (int i : sets) {
			union = union | i;
		}
		return union;
	}
	
	/**
	 * Returns the intersection of all sets in the collection represented as an integer.
	 * 
	 * @return intersection of all sets in the collection
	 */
	public int getIntersection() {
		// -1 has all 32 bits set and is the identity for &, so an empty collection returns -1, not
		// 0.
		int intersection = -1;
		for (int i : family) {
			intersection = intersection & i;
		}
		return intersection;
	}
	
	/**
	 * Returns the intersection of all sets in the collection of sets represented in the input as an integer.
	 * 
	 * @return intersection of all sets in the collection
	 */
	public static int getIntersection(int[] sets) {
		// As in the instance method, an empty array returns -1.
		int intersection = -1;
		for (int i : sets) {
			intersection = intersection & i;
		}
		return intersection;
	}
	
	/**
	 * Returns the Antichain obtained by applying the given permutation to every set of this instance.
	 * 
	 * The permutation assigns 0 to perm[0], 1 to perm[1], ..., n-1 to perm[n-1].
	 * Elements n and above are left unchanged.
	 * 
	 * @param perm permutation of 0,1,...,n-1 with n at most 32
	 * @return the permuted Antichain
	 * @throws Exception if permutation is invalid
	 */
	public Antichain permute(int[] perm) throws Exception {
		// Java uses only the low five bits of a shift distance, so more than 32 entries could not
		// be told apart.
		if (perm == null || perm.length > 32) {
			throw new Exception("Invalid permutation");
		}

        // Check that the argument defines a permutation
        int image = 0;
        for (int i : perm) {
            // A repeated image is rejected here, which together with the full-mask check below
            // makes perm a bijection on 0..n-1.
            if ((image & (1 << i)) != 0) {
                throw new Exception("Invalid permutation");
            } else {
                image = image | (1 << i);
            }
        }
        // For n = 32, (1 << 32) is 1 in Java, so -1 gives the full mask instead. For n = 3 the
        // mask is 7.
        int fullImage = perm.length == 32 ? -1 : (1 << perm.length) - 1;
        if (image != fullImage) {
            throw new Exception("Invalid permutation");
        }
        
        // Compute the permuted values
        int[] newFamily = new int[family.length];
		for (int v = 0; v < family.length; ++v) {
			int value = family[v];
			int newValue = 0;
			for ( int i = 0; i < perm.length; ++i) {
				// Bit i moves to bit perm[i]. With perm {1,0}, the set {0} (1) becomes {1} (2).
				if ((value & (1 << i)) != 0) {
					newValue = newValue | (1 << perm[i]);
				}
			}
			// Bits n through 31 are copied unchanged.
			for ( int i = perm.length; i < 32; ++i) {
				if ((value & (1 << i)) != 0) {
					newValue = newValue | (1 << i);
				}
			}
			newFamily[v] = newValue;
		}
		
		// Since permutation preserves containment, the permuted result is guaranteed to be an antichain
		return new Antichain(newFamily);
	}
	
	/**
	 * Returns the sets obtained by applying the given permutation to every set represented by the first argument.
	 * 
	 * The permutation assigns 0 to perm[0], 1 to perm[1], ..., n-1 to perm[n-1].
	 * Elements n and above are left unchanged.
	 * 
	 * @param sets integer representations of the sets to permute
	 * @param perm permutation of 0,1,...,n-1 with n at most 32
	 * @return integer representations of the permuted sets
	 * @throws Exception if permutation is invalid
	 */
	public static int[] permute(int[] sets, int[] perm) throws Exception {
		if (perm == null || perm.length > 32) {
			throw new Exception("Invalid permutation");
		}

        // Check that the argument defines a permutation
        int image = 0;
        for (int i : perm) {
            if ((image & (1 << i)) != 0) {
                throw new Exception("Invalid permutation");
            } else {
                image = image | (1 << i);
            }
        }
        int fullImage = perm.length == 32 ? -1 : (1 << perm.length) - 1;
        if (image != fullImage) {
            throw new Exception("Invalid permutation");
        }
        
        // Compute the permuted values
        int[] newSets = new int[sets.length];
		for (int v = 0; v < sets.length; ++v) {
			int value = sets[v];
			int newValue = 0;
			for ( int i = 0; i < perm.length; ++i) {
				if ((value & (1 << i)) != 0) {
					newValue = newValue | (1 << perm[i]);
				}
			}
			for ( int i = perm.length; i < 32; ++i) {
				if ((value & (1 << i)) != 0) {
					newValue = newValue | (1 << i);
				}
			}
			newSets[v] = newValue;
		}
		
		// The result keeps the input order and is not checked for the antichain property.
		return newSets;
	}
	
	/**
	 * Determines whether this Antichain is equal to another Antichain.
	 * 
	 * Two Antichains are equal if they consist of exactly the same sets.
	 * 
	 * @param other Antichain to compare
	 * @return true if the compared Antichains are equal, otherwise false.
	 */
	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false.
		if(! (other instanceof Antichain))
			return false;
		
		return Arrays.equals(((Antichain)other).family, family);
	}

	/**
	 * Hash code of the sorted array of sets, consistent with equals.
	 * 
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(family);
	}
	
    /**
     * Creates an integer representation of a set in which the digits represent members of the set.
     * Characters other than 0-9 and a-u are ignored.
     * @param str string of digits and letters
     * @return integer representation of a set
     */
    public static int toInt(String str) {
    	// Repeated characters set the same bit. Letters stop at 'u', which keeps results within
    	// bits 0..30. For example, "13a" sets bits 1, 3 and 10, giving 1034.
    	if (str == null || str.length() == 0) return 0;
        int val = 0;
        for ( int i = 0; i < str.length(); ++i) {
        	char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                val = val | (1 << (c - '0'));
            }
            else if (c >= 'a' && c <= 'u') {
            	val = val | (1 << (c - 'a' + 10));
            }
        }
        return val;
    }
    
    /**
     * Creates a string representation of a set representing the members appearing in the set.
     * The empty set is represented as "%", members 0 to 9 are represented by the digits
     * "0" to "9" and members 10 to 30 by the letters "a" to "u".
     *  
     * @param val integer representation of a set.
     * @return string of digits and letters in increasing order of the members.
     */
    public static String toString(int val) {
    	// The empty set prints as "%", which toInt does not read back as a member.
    	if (val == 0) return "%";
    	// Bits 0..30 are examined, so at most 31 characters are written.
    	char[] buf = new char[31];
    	int bufi = 0;
    	for (int i = 0; i < 31; ++i) {
    		int mask = 1 << i;
    		if ((val & mask) != 0) {
    			if (i < 10) {
    				buf[bufi++] = (char)('0' + i);
    			} else {
    				buf[bufi++] = (char)('a' + (i - 10));
    			}
    		}
    	}
    	
    	return new String(buf, 0, bufi);
    }
    
    /**
     * Appends the sets of the given collection to the buffer, enclosed in braces and separated by commas.
     */
    public static StringBuilder display(Set<Integer> intset, StringBuilder buf) {
        // Entries appear in the iteration order of the given Set.
        String pre = "{";
        int i = 0;
        for (Integer val : intset) {
                buf.append(pre).append(Antichain.toString(val));
                pre = ", ";
                ++i;
        }
        // A count of zero means nothing has been appended, so "{}" is written.
        if (i == 0) {
                buf.append("{}");
        } else {
                buf.append("}");
        }
        return buf;
    }
}
