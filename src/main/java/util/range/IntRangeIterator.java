package util.range;

import app.util.RangeIteratorBase;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * `step` is the number by which the value is incremented on each step.
 */
public final class IntRangeIterator extends RangeIteratorBase {

    public final int step;
    public final int end;
    public boolean hasRemaining;
    public int nextValue;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        // A positive step needs start <= end, and any other step needs start >= end. An empty
        // progression parks nextValue at end.
        hasRemaining = step > 0 ? start <= end : start >= end;
        nextValue = hasRemaining ? start : end;
    }

    @Override
    public int nextInt() {
        int value = nextValue;
        // Stopping on equality requires end to be reachable from start in whole steps: start 1,
        // end 5, step 2 yields 1, 3, 5. Not adding step once end is reached keeps a range ending
        // at Integer.MAX_VALUE from overflowing.
        if (value == end) {
            if (!hasRemaining) {
                throw new NoSuchElementException();
            }
            hasRemaining = false;
        } else {
            nextValue += step;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return hasRemaining;
    }
}
