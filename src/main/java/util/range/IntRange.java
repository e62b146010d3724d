/*
 * Inclusive integer range with step 1 that is empty whenever first exceeds last; all empty ranges
 * compare equal and hash to -1.
 */
package util.range;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }


    @Override
    public boolean equals(Object other) {
        return (other instanceof IntRange) && (isEmpty() && ((IntRange) other).isEmpty() ||
                this.first == ((IntRange) other).first && last == ((IntRange) other).last);
    }

    @Override
    public int hashCode() {
        // Example: 2..5 hashes to 31 * 2 + 5 = 67.
        return isEmpty() ? -1 : 31 * first + last;
    }

    @Override
    public boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public String toString() {
        return this.first + ".." + this.last;
    }

    /**
     * 1..0 is empty because 1 > 0.
     */
    public static final IntRange EMPTY = new IntRange(1, 0);
}
