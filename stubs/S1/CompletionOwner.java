// Stand-in for a library internal that this part of the program only names (CallbackAdapter kind 1).
package S1;

public interface CompletionOwner {
    void setValue(Object value);
}
