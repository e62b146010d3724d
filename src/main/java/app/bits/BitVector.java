/*
 * Packs a growable sequence of bits into an int array, low bit first within each 32-bit word, with
 * numBits counting the valid bits. addBit is the single write path: appendBits and appendAll first
 * grow the array once for the whole run, then feed bits through it one at a time. appendBits takes
 * the low count bits of a value, most significant first. clone copies the backing array, so the
 * copy can change without touching the original.
 */
package app.bits;

import java.util.Arrays;

public final class BitVector implements Cloneable {
    public int numBits;
    public int[] bits;

    public BitVector() {
        this.numBits = 0;
        this.bits = new int[1];
    }

    public void addBit(boolean bit) {
        ensureCapacity(this.numBits + 1);
        if (bit) {
            // Bit i lives in word i/32 at position i%32, so bit 37 sets bit 5 of bits[1]. Only 1
            // bits are written, and 0 bits rely on new words starting at zero.
            bits[numBits / 32] |= 1 << (numBits & 31);
        }
        this.numBits++;
    }

    public void appendAll(BitVector other) {
        int count = other.numBits;
        ensureCapacity(this.numBits + count);
        for (int index = 0; index < count; index++) {
            addBit(other.getBit(index));
        }
    }

    public void appendBits(int value, int count) {
        if (count < 0 || count > 32) {
            throw new IllegalArgumentException("Num bits must be between 0 and 32");
        }
        ensureCapacity(this.numBits + count);
        while (count > 0) {
            // Reads from the high end of the count bits: value 5 with count 3 appends 1, 0, 1.
            addBit(((value >> (count - 1)) & 1) == 1);
            count--;
        }
    }

    @Override
    public Object clone() {
        return new BitVector(this.bits.clone(), this.numBits);
    }

    public final void ensureCapacity(int size) {
        if (size > bits.length * 32) {
            // Rounds up to whole words, so size 33 gives 2 ints. Old words are copied over so bits
            // already appended keep their places.
            int[] grown = new int[(size + 31) / 32];
            System.arraycopy(bits, 0, grown, 0, bits.length);
            this.bits = grown;
        }
    }

    public boolean getBit(int index) {
        return ((1 << (index & 31)) & this.bits[index / 32]) != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BitVector)) {
            return false;
        }
        BitVector other = (BitVector) obj;
        return this.numBits == other.numBits && Arrays.equals(this.bits, other.bits);
    }

    public int getByteLength() {
        return (this.numBits + 7) / 8;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bits) + (this.numBits * 31);
    }

    @Override
    public String toString() {
        int size = this.numBits;
        StringBuilder builder = new StringBuilder(size + 1 + (size / 8));
        for (int index = 0; index < this.numBits; index++) {
            // A space opens each group of eight, including the first, so ten bits print as "
            // XX..X.X. .X".
            if ((index & 7) == 0) {
                builder.append(' ');
            }
            builder.append(getBit(index) ? 'X' : '.');
        }
        return builder.toString();
    }

    public BitVector(int[] bits, int numBits) {
        this.bits = bits;
        this.numBits = numBits;
    }
}
