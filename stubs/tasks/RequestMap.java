// Stand-in for a library internal that this part of the program only names (DispatchRunnable tags 2 and 4).
package tasks;

import java.util.HashMap;

public class RequestMap extends HashMap<Object, Request> {
}
