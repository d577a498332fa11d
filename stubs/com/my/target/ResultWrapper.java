// Plain stand-in for the ad library's wrapper of a loaded result.
package com.my.target;

public class ResultWrapper<T> {
}
