package com.melsavia.gafferscontrol.helpers;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return A binding that holds the text while the condition is true and "" otherwise.
     */
    public static StringExpression optionalStringBinding(BooleanExpression condition, String text) {
        return Bindings.when(condition).then(text).otherwise("");
    }
}
