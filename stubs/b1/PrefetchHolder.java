// Stand-in for a library internal that this part of the program only names (DispatchRunnable tag 12).
package b1;

public class PrefetchHolder {
    public Owner owner;

    public static class Owner {
        public Engine engine;
    }

    public interface Engine {
        void prefetchDefaultFontManager();
    }
}
