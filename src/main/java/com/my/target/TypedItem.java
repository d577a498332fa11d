/*
 * Base class that stores a type string and returns it unchanged.
 */
package com.my.target;

public abstract class TypedItem implements Typed {
    private final String type;

    public TypedItem(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }
}
