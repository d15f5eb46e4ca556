/* Stand-in for the platform's query filter: "=" compares the string forms of both sides; "or" adds alternatives. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class QFilter {

    private final String property;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("Only \"=\" is supported: " + cp);
        }
        this.property = property;
        this.value = value;
    }

    public QFilter or(String property, String cp, Object value) {
        ors.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The property names this filter reads, alternatives included. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        ors.forEach(or -> names.add(or.property));
        return names;
    }

    /** Whether the values that the resolver gives for the property names match. */
    public boolean test(Function<String, Object> resolver) {
        if (String.valueOf(value).equals(String.valueOf(resolver.apply(property)))) {
            return true;
        }
        return ors.stream().anyMatch(or -> or.test(resolver));
    }
}
