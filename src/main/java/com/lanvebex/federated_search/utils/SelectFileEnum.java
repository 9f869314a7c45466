/*
 * Lists selectable file kinds whose string form is the lower-case constant name, such as
 * "thumbnail_2d".
 */
package com.lanvebex.federated_search.utils;

import java.util.Locale;

public enum SelectFileEnum {
    ICON,
    THUMBNAIL_2D,
    CGR,
    THUMBNAIL_3D,
    VISU_SERVICE_PREP,
    NAVREP_IF_UPTODATE_ELSE_CGR;

    /**
     * Locale.ROOT keeps the lower-case form the same whatever the default locale is.
     */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
