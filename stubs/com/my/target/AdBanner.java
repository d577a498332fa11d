// Plain stand-in for the ad library's banner model; ads are not served here, so it carries no data.
package com.my.target;

public class AdBanner {
}
