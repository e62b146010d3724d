package reedsolomon;

/**
 * Polynomial over the given field, stored from the highest-power coefficient down. The constructor
 * keeps the leading coefficient non-zero, except for the zero polynomial, which is exactly {0}.
 */
public final class GenericGFPoly {

	public final GenericGF field;
	public final int[] coefficients;

	
  /**
   * @param field the {@link GenericGF} instance representing the field to use
   * to perform computations
   * @param coefficients coefficients as ints representing elements of GF(size), arranged
   * from most significant (highest-power term) coefficient to least significant
     * @throws IllegalArgumentException if coefficients is empty
   */
  public GenericGFPoly (GenericGF field, int[] coefficients) {
    if (coefficients.length == 0) {
        throw  new IllegalArgumentException ();
    }
	this.field = field;
    int coefficientsLength = coefficients.length;
    // Leading zeros are stripped. For example, {0, 0, 3, 1} becomes {3, 1} and {0, 0, 0} becomes
    // {0}. A single-element array is kept even when it is {0}.
    if (coefficientsLength > 1 && coefficients[0] == 0) {
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == coefficientsLength) {
        this.coefficients = new int[] {0};
      } else {
        this.coefficients = new int[coefficientsLength - firstNonZero];
        System.arraycopy(coefficients,
                         firstNonZero,
                         this.coefficients,
                         0,
                         this.coefficients.length);
      }
    } else {
      // The caller's array is used as-is, with no copy, so later writes to it change this
      // polynomial.
      this.coefficients = coefficients;
    }
  }

  /**
   * @return degree of this polynomial
   */
  public int getDegree() {
    return coefficients.length - 1;
  }

  /**
   * @return true if this polynomial is the monomial "0"
   */
  public boolean isZero() {
    // This relies on the normalisation in the constructor: only the zero polynomial has a leading
    // 0.
    return coefficients [0] == 0;
  }

  /**
   * @return coefficient of x^degree term in this polynomial
   */
  public int getCoefficient(int degree) {
    // Degree 0 is the last element. For {3, 1}, getCoefficient(0) is 1 and getCoefficient(1) is 3.
    // A degree above getDegree() indexes out of bounds.
    return coefficients [coefficients.length - 1 - degree];
  }

  public GenericGFPoly add(GenericGFPoly other) {
    if  (!field.equals (other.field)) {
        throw new IllegalArgumentException ("GenericGFPolys do not have same GenericGF field");
    }
    // The other operand itself is returned, not a copy.
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }

    int [] smallerCoefficients = coefficients;
    int [] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length) {
      int [] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    int [] sumDiff = new int[largerCoefficients.length];
    // Offset that lines up equal powers. With lengths 4 and 2 it is 2, so the lower array's
    // element 0 pairs with the larger array's element 2.
    int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
    // Copy high-order terms only found in higher-degree polynomial's coefficients
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      // addition and subtraction in GF(2^n) are both XOR
      sumDiff[i] = smallerCoefficients[i-lengthDiff] ^ largerCoefficients[i];
    }

    // The constructor normalises again, because equal leading terms cancel under XOR and lower the
    // degree.
    return  new GenericGFPoly (field, sumDiff);
  }

  public GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
    if (degree < 0) {
        throw  new IllegalArgumentException ();
    }
    if (coefficient == 0) {
      // The field's shared zero polynomial is returned.
      return field.zero;
    }
    int size = coefficients.length;
    // The `degree` trailing zeros raise every power by `degree`. For example, {3, 1} times c·x^2
    // gives {3c, c, 0, 0}.
    int [] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(coefficients[i], coefficient);
    }
    return new GenericGFPoly (field, product);
  }


	@Override
	public String toString() {
      StringBuilder result = new StringBuilder(8 * getDegree());
      for (int degree = getDegree(); degree >= 0; degree--) {
        int coefficient = getCoefficient(degree);
        if (coefficient != 0) {
          if (coefficient < 0) {
            result.append(" - ");
            coefficient = -coefficient;
          } else {
            if (result.length() > 0) {
              result.append(" + ");
            }
          }
          if (degree == 0 || coefficient != 1) {
              if (coefficient == 0) {
                throw new IllegalArgumentException ();
              }
              // Non-unit coefficients are printed as a power of a, read from the field's log
              // table.
              int alphaPower = field.logTable [coefficient];
            if (alphaPower == 0) {
              result.append('1');
            } else if (alphaPower == 1) {
              result.append('a');
            } else {
              result.append("a^");
              result.append(alphaPower);
            }
          }
          if (degree != 0) {
            if (degree == 1) {
              result.append('x');
            } else {
              result.append("x^");
              result.append(degree);
            }
          }
        }
      }
      return result.toString();
    }

} // end GenericGFPoly
