/*
 * A fixed-size grid of byte cells, mostly used as a 0/1 flag map, that can be printed row by row
 * for inspection. Every accessor indexes the row array first, so callers pass x then y even though
 * storage is y then x.
 */
package app.matrix;

/**
 * Cells are addressed as get(x, y) but stored as bytes[y][x], so rows come first in the array.
 */
public final class ByteMatrix {
    public final int width;
    public final int height;
    /**
     * a 2D array of cell values, i.e. [row][column] y/x not x/y
     */
    public final byte[][] bytes;

    public ByteMatrix(int width, int height) {
        // Java zero-fills the array, so a new matrix prints as rows of " 0".
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        // There is no check beyond Java's own, so x at or beyond width or y at or beyond height
        // throws ArrayIndexOutOfBoundsException.
        return bytes[y][x];
    }

    public void set(int x, int y, int value) {
        // The int is narrowed to a byte, so values outside -128..127 wrap; for example, 256 stores
        // 0.
        bytes[y][x] = (byte) value;
    }

    /** Sets the cell at [ x, y ] to 1 or 0 */
    public void setFlag(int x, int y, boolean flag) {
        bytes[y][x] = (byte) (flag ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell prints as two characters and each row ends in a newline, so a 3x2 matrix
        // prints 12 + 2 = 14 chars.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; y++) {
            byte[] row = bytes[y];
            for (int x = 0; x < width; x++) {
                switch (row[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    // Any value other than 0 or 1 prints as two blanks.
                    default:
                        result.append("  ");
                }
            }
            // Every row, the last one included, ends with a newline.
            result.append('\n');
        }
        return result.toString();
    }
}
