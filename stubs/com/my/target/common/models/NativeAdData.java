// Plain stand-in for the ad library's native ad data model.
package com.my.target.common.models;

public class NativeAdData {
}
