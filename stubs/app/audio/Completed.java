// Stand-in for a library internal that this part of the program only names (StepAdapter).
package app.audio;

public final class Completed {
}
