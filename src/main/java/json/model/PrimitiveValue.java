/*
 * Holds one JSON primitive: a Boolean, String or Number, with the constructors rejecting null. The
 * getters convert between these forms. Equality compares integral numbers by long value, other
 * numbers by double value, and everything else with equals. hashCode follows the same integral or
 * double split.
 */
package json.model;

import app.compat.LazilyParsedNumber;

import java.math.BigInteger;
import java.util.Objects;

public final class PrimitiveValue extends JsonElement {

    public final Object value;

    public PrimitiveValue(Boolean bool) {
        Objects.requireNonNull(bool);
        this.value = bool;
    }

    public PrimitiveValue(String string) {
        Objects.requireNonNull(string);
        this.value = string;
    }

    public PrimitiveValue(Number number) {
        Objects.requireNonNull(number);
        this.value = number;
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count as integral. Float, Double, other
     * Number types and non-numbers give false.
     */
    public static boolean isIntegral(PrimitiveValue primitive) {
        Object value = primitive.value;
        if (value instanceof Number) {
            Number number = (Number) value;
            return number instanceof BigInteger || number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
        }
        return false;
    }

    public boolean getAsBoolean() {
        Object obj = this.value;
        if(obj instanceof Boolean) {
            return (Boolean)obj;
        }
        // Non-Boolean values go through Boolean.parseBoolean, which is case-insensitive: "TRUE"
        // gives true, while "1" or the number 1 gives false.
        return Boolean.parseBoolean(getAsString());
    }

    public Number getAsNumber() {
        Object obj = this.value;
        if(obj instanceof String) {
            // A string is wrapped as a LazilyParsedNumber, which defers numeric parsing to its own
            // methods.
            return new LazilyParsedNumber((String)this.value);
        }
        // A Boolean value makes this cast throw ClassCastException.
        return (Number)obj;
    }

    public String getAsString() {
        Object obj = this.value;
        if(obj instanceof Number) {
            return ((Number)obj).toString();
        }
        else {
            if(obj instanceof Boolean) {
                return ((Boolean)obj).toString();
            }
            return (String)obj;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj != null) {
            if(PrimitiveValue.class != obj.getClass()) {
                return false;
            }
            PrimitiveValue other = (PrimitiveValue)obj;
            if(this.value != null) {
                // Integer 5 and Long 5 are equal here, and a BigInteger is compared by its
                // longValue.
                if(isIntegral(this) && isIntegral(other)) {
                    return getAsNumber().longValue() == other.getAsNumber().longValue();
                }
                Object otherValue = this.value;
                // Mixed numbers compare as doubles, so Integer 5 equals Double 5.0, and NaN counts
                // as equal to NaN, unlike with ==.
                if(otherValue instanceof Number && other.value instanceof Number) {
                    double thisDouble = getAsNumber().doubleValue();
                    double otherDouble = other.getAsNumber().doubleValue();
                    return thisDouble == otherDouble || Double.isNaN(thisDouble) && Double.isNaN(otherDouble);
                }
                // Different kinds compare with equals, so the string "5" is not equal to the
                // number 5.
                return otherValue.equals(other.value);
            }
            if(other.value != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if(this.value == null) {
            return 31;
        }
        long hash;
        if(isIntegral(this)) {
            hash = getAsNumber().longValue();
        }
        else {
            Object value = this.value;
            if(value instanceof Number) {
                hash = Double.doubleToLongBits(getAsNumber().doubleValue());
            }
            else {
                return value.hashCode();
            }
        }
        // Folds the 64-bit value into 32 bits by XOR-ing its high and low halves, e.g. 5 hashes to
        // 5.
        return (int)(hash >>> 32 ^ hash);
    }
}
