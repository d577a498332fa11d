// Plain stand-in for the ad library's ad settings model.
package com.my.target.common.models;

public class AdSettings {
}
