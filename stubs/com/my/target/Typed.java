// Plain stand-in for the ad library's interface of items that name their type.
package com.my.target;

public interface Typed {
    String getType();
}
