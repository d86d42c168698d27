// Stand-in for the FastStats client that the plugin ships relocated (its service can't be reached here).
package me.ItemCap.libs.faststats.data;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * A named metric whose value is read from its supplier each time it is reported.
 */
public final class Metric {
    private final String name;
    private final Supplier<?> supplier;

    private Metric(String name, Supplier<?> supplier) {
        this.name = name;
        this.supplier = supplier;
    }

    public static Metric number(String name, Supplier<? extends Number> supplier) {
        return new Metric(name, supplier);
    }

    public static Metric stringArray(String name, Supplier<String[]> supplier) {
        return new Metric(name, supplier);
    }

    public String getName() {
        return name;
    }

    public String value() {
        Object value = supplier.get();
        return value instanceof Object[] array ? Arrays.toString(array) : String.valueOf(value);
    }
}
