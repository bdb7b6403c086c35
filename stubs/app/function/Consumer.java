// Stand-in for a library internal that this part of the program only names (StepAdapter).
package app.function;

public interface Consumer {
    void accept(Object value);
}
