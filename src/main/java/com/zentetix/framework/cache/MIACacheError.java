/*
 * Wraps a status Code whose constants carry HTTP-style numbers and converts between the enum and
 * its number. The no-argument constructor gives NULL.
 */
package com.zentetix.framework.cache;

public class MIACacheError {
    public enum Code {
        NOT_FOUND(404), UNAVAILABLE(503), NOT_IMPLEMENTED(501), INTERNAL_ERROR(500), OK(200), NULL(999);

        public int code;

        Code(int code) {
            this.code = code;
        }
    }

    private final Code code;


    public MIACacheError() {
        this.code = Code.NULL;
    }

    public MIACacheError(int code) {
        this.code = integerToValue(code);
    }

    public MIACacheError(Code code) {
        this.code = code;
    }

    public int getCodeInteger() {
        return valueToInteger(code);
    }

    public Code getCodeValue() {
        return code;
    }

    public String getCodeString() {
        return code.toString();
    }

    /**
     * Linear search over Code.values(). A number with no constant, such as 418, maps to NULL
     * (999).
     */
    private Code integerToValue(int codeInteger) {
        for (int i = 0; i < Code.values().length; i++) {
            if (Code.values()[i].code == codeInteger) {
                return Code.values()[i];
            }
        }

        return Code.NULL;
    }

    /**
     * Returns the number of any constant; only a null argument falls through to 999.
     */
    private int valueToInteger(Code codeValue) {
        for (int i = 0; i < Code.values().length; i++) {
            if (Code.values()[i] == codeValue) {
                return Code.values()[i].code;
            }
        }

        return Code.NULL.code;
    }

    @Override
    public String toString() {
        // Example: a NOT_FOUND error prints "NOT_FOUND : NOT_FOUND(404)".
        return getCodeValue() + " : " + getCodeString() + "(" + getCodeInteger() + ")";
    }
}
