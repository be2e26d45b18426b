/* Stand-in for the outside GalleLio reader library (not served): reader settings. */
package com.gallelio;

public class Config {
    public enum AllowedDirection { ONLY_VERTICAL, ONLY_HORIZONTAL, VERTICAL_AND_HORIZONTAL }

    private AllowedDirection allowedDirection = AllowedDirection.ONLY_VERTICAL;

    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        this.allowedDirection = allowedDirection;
        return this;
    }

    public AllowedDirection getAllowedDirection() {
        return allowedDirection;
    }
}
