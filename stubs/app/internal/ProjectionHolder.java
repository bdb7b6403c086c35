// Stand-in for a library internal that this part of the program only names (StepAdapter, EmitContinuation).
package app.internal;

public class ProjectionHolder {
    public Object value;
}
