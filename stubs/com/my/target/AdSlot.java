// Plain stand-in for the ad library's slot base type.
package com.my.target;

public class AdSlot {
}
