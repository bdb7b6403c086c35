// Stand-in for a library internal that this part of the program only names (CodecOrdering).
package app.support;

public interface ComparatorFactory {
    Object invoke(Object value);
}
