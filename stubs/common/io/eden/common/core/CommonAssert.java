/*
 * Stand-in for CommonAssert of the maker's common library, which no registry serves: only the two
 * checks this starter calls, each throwing IllegalArgumentException with the given message.
 */
package io.eden.common.core;

import org.springframework.util.Assert;

public final class CommonAssert {

    private CommonAssert() {
    }

    public static void notNull(Object object, String message) {
        Assert.notNull(object, message);
    }

    public static void hasText(String text, String message) {
        Assert.hasText(text, message);
    }
}
